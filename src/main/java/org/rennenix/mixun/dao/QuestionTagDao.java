/*
 * Persists RoomAlias records in the tb_question_tag table of the content database, with every
 * BaseDao hook (insert, update, delete, query2) pointed at that table. Saving runs save →
 * saveQuestionTag, which updates the row when the object already carries a positive rowId and
 * otherwise inserts it and writes the new rowId back into the object. Removal runs remove →
 * deleteQuestionTag, which deletes by _id when a rowId is known and by the roomid/name pair
 * otherwise. Room listings and existence checks read cursors from query2 and close them before
 * returning.
 */
package org.rennenix.mixun.dao;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.RoomAlias;

public class QuestionTagDao extends BaseDao {
	protected static final String TAG = QuestionTagDao.class.getSimpleName();

	public static final QuestionTagDao instance = new QuestionTagDao();

	@Override
	public int getCacheSize() {
		return 24;
	}

	/**
	 * Deletes the row whose _id equals id and returns the number of rows deleted;
	 * deleteQuestionTag uses it for objects that already have a rowId.
	 */
	public int countById(long id) {
		return delete("_id =?", new String[]{String.valueOf(id)});
	}

	@Override
	public int update(ContentValues values, String selection, String[] selectionArgs) {
		return DatabaseManager.getContentDb().update("tb_question_tag", values, selection, selectionArgs);
	}

	@Override
	public int delete(String selection, String[] selectionArgs) {
		return DatabaseManager.getContentDb().delete("tb_question_tag", selection, selectionArgs);
	}

	protected int saveQuestionTag(RoomAlias obj) {
		int result = 0;
		try {
			// A null object returns 0 without touching the database.
			if (obj == null) return result;
			ContentValues values = new ContentValues();
			values.put("roomid", obj.roomId);
			values.put("name", obj.name);
			// A positive rowId means the object came from the table, so its row is updated in
			// place; 2 is returned whatever update reports, even when no row matched.
			if (obj.rowId > 0) {
				update(values, "_id =?", new String[]{String.valueOf(obj.rowId)});
				result = 2;
			} else {
				long rowId = insert(values);
				// -1 is SQLiteDatabase's insert failure value; obj.rowId is left as it was, so a
				// later save takes the insert branch again.
				if (rowId == -1) return 0;
				obj.rowId = rowId;
				result = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected long insert(ContentValues values) {
		return DatabaseManager.getContentDb().insert("tb_question_tag", null, values);
	}

	@Override
	protected Cursor query2(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return DatabaseManager.getContentDb().query("tb_question_tag", projection, selection, selectionArgs, sortOrder);
	}

	public List listByRoom(String roomId) {
		Cursor c = query2(null, "roomid" + "=?", new String[]{roomId}, null);
		List tags = new ArrayList();
		try {
			// The getCount check guards the do-while, which reads the current row before the first
			// moveToNext, so it depends on the cursor from query2 already sitting on the first
			// row.
			if (c != null && c.getCount() > 0) do {
				RoomAlias tag = RoomAlias.fromCursor(c);
				tags.add(tag);
			} while (c.moveToNext());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return tags;
	}

	public boolean existsTag(String roomId, String name) {
		// Only the row count matters; the finally block still closes the cursor when the method
		// returns true from inside the try.
		Cursor c = query2(null, "roomid" + "=? AND " + "name" + "=?", new String[]{roomId, name}, null);
		try {
			if (c != null && c.getCount() > 0) {
				return true;
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return false;
	}


	@Override
	protected int save(Object o) {
		return saveQuestionTag((RoomAlias)o);
	}

	@Override
	protected Object remove(Object o) {
		return deleteQuestionTag((RoomAlias) o);
	}

	public int deleteByRoomName(String roomId, String name) {
		return delete("roomid" + "=? AND " + "name" + "=?", new String[]{roomId, name});
	}

	protected RoomAlias deleteQuestionTag(RoomAlias obj) {
		if (obj == null) return null;
		// Without a rowId the fallback deletes every row with this roomid and name, not just one.
		if (obj.rowId > 0) {
			countById(obj.rowId);
		} else {
			deleteByRoomName(obj.roomId, obj.name);
		}
		return obj;
	}

	public void clearAll() {
		// A null selection with no arguments deletes every row in tb_question_tag.
		delete(null, new String[]{});
	}

	public boolean hasTag(RoomAlias tag) {
		// tag must be non-null, since its fields are read directly.
		return existsTag(tag.roomId, tag.name);
	}
}
