/*
 * Persists answers, held as Comment objects, in the tb_answer table of the content database and
 * keeps a CommentCache keyed by uuid in step with saves and deletes. BaseDao's save and remove
 * hooks route to saveAnswer and deleteAnswer, so the insert and update codes 1 and 2 that
 * saveEntity posts come from saveAnswer. Lookups by uuid try the cache first, while the list,
 * page, count and best-answer queries go straight to the database.
 */
package org.rennenix.mixun.dao;

import android.content.ContentValues;
import android.database.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import android.text.TextUtils;

import java.util.LinkedList;
import java.util.List;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.cache.CommentCache;
import org.rennenix.mixun.data.model.Comment;

/**
 * 回答数据访问类
 * 
 */
public class AnswerDao extends BaseDao {
	protected static final String TAG = AnswerDao.class.getSimpleName();
	public static final AnswerDao INSTANCE = new AnswerDao();

	/**
	 * BaseDao passes this value as the first BusMessage argument whenever it posts a change event
	 * for answers.
	 */
	@Override
	public int getCacheSize() {
		return 25;
	}

	@Override
	public int update(ContentValues values, String selection, String[] selectionArgs) {
		return DatabaseManager.getContentDb().update("tb_answer", values, selection, selectionArgs);
	}

	@Override
	public int delete(String selection, String[] selectionArgs) { 
		return DatabaseManager.getContentDb().delete("tb_answer", selection, selectionArgs);
	}

	/**
	 * Returns 0 for a null entity, an empty uuid or any exception; 2 after an update when recordId
	 * is positive; otherwise 1 after an insert, storing the new row id in recordId.
	 */
	protected int saveAnswer(Comment entity) {
		int result = 0;
		if (entity == null || TextUtils.isEmpty(entity.uuid)) {
			return result;
		}
		try {
			ContentValues content = new ContentValues();

			content.put("uuid", entity.uuid);
			content.put("peerid", entity.peerId);

			content.put("roomid", entity.extraId);

			content.put("maskid", entity.maskId);

			content.put("qid", entity.qid);
			content.put("content", entity.content);
			content.put("unread", entity.unread ? 0 : 1);
			content.put("time", entity.time);
			content.put("praise", entity.praise ? 1 : 0);
			content.put("count", entity.count);

			content.put("best", entity.best ? 1 : 0);

			// A positive recordId marks the row as already stored, but the update matches it by
			// uuid rather than by recordId.
			if (entity.recordId > 0) {
				update(content, "uuid=?", new String[] { entity.uuid });
				result = 2;
			} else {
				long id = insert(content);
				entity.recordId = id;
				result = 1;
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = 0;
			return result;
		}
		// Reached only after a successful write. The old entry is dropped first because
		// MemoryCache.put would otherwise keep it, so the cache ends up holding this saved object.
		CommentCache.getInstance().remove(entity.uuid);
		CommentCache.getInstance().put(entity.uuid, entity);

		return result;
	}

	@Override
	protected long insert(ContentValues values) {
		return DatabaseManager.getContentDb().insert("tb_answer", null, values);
	}

	@Override
	protected Cursor query2(String[] tables, String selection, String[] selectionArgs, String orderBy) {
		return DatabaseManager.getContentDb().query("tb_answer", tables, selection, selectionArgs, orderBy);
	}

	/**
	 * Called by BaseDao.removeEntity; the entity must be a Comment or the cast throws.
	 */
	@Override
	protected Object remove(Object entity) {
		return deleteAnswer((Comment) entity);
	}

	@Override
	protected int save(Object entity) {
		return saveAnswer((Comment) entity);
	}

	/**
	 * Deletes by uuid and drops the cache entry whether or not a row was deleted; it returns the
	 * same entity, or null for null input.
	 */
	protected Comment deleteAnswer(Comment entity) {
		if (entity == null) {
			return null;
		}
		deleteByUuid(entity.uuid);

		CommentCache.getInstance().remove(entity.uuid);

		return entity;
	}

	/**
	 * Returns the number of deleted rows and does not touch CommentCache; deleteAnswer handles the
	 * cache for single deletes.
	 */
	public int deleteByUuid(String uuid) {
		return delete("uuid=?", new String[] { uuid });
	}

	/**
	 * 根据问题qid，删除问题下的所有回答
	 */
	public int deleteByQuestion(String qid) {
		// Answers are cached by uuid, not by question, so a deletion that removes any rows clears
		// the whole CommentCache rather than picking out entries; zero rows leaves it alone.
		int deleteResult = delete("qid=?", new String[] { qid });
		if (deleteResult > 0)
			CommentCache.getInstance().clear();
		return deleteResult;
	}

	/**
	 * A cache hit returns without querying; on a miss the first matching row is read, and null is
	 * returned when no row has this uuid.
	 */
	public Comment getByUuid(String uuid) {
		Comment item = (Comment) CommentCache.getInstance().get(uuid);
		if (item == null) {
			Cursor cursor = null;
			try {
				cursor = query2(null, "uuid =?", new String[] { uuid }, null);
				if (cursor != null && cursor.getCount() > 0) {
					item = Comment.fromCursor(cursor);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return item;
	}

	/**
	 * 获取问题下的所有回答列表
	 */
	public List listByQuestion(String qid) {
		// Rows are newest first. An exception while reading is printed and the answers read so far
		// are returned, so the result is never null and is empty when there are none.
		Cursor cursor = query2(null, "qid=?", new String[] { qid }, "time desc");
		List list = new LinkedList();
		try {
			if (cursor != null && cursor.getCount() > 0) {
				do {
					Comment item = Comment.fromCursor(cursor);
					list.add(item);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 分页获取问题下的回答列表
	 */
	public List listByQuestionPage(String qid, int offset, int limit) {
		// Limit and offset are appended to the order-by text; for the third page of 20 this gives
		// "time desc limit 20 offset 40".
		Cursor cursor = DatabaseManager.getContentDb().query("tb_answer", null, "qid=?",
				new String[] { qid }, "time desc" + " limit " + limit + " offset " + offset);
		List list = new LinkedList();
		try {
			if (cursor != null && cursor.getCount() > 0) {
				do {
					Comment item = Comment.fromCursor(cursor);
					list.add(item);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 获取问题下的所有回答数
	 */
	public int countByQuestion(String qid) {
		// Counts with raw SQL on the readable database and returns 0 when the query yields no row.
		int result = 0;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = DatabaseManager.getContentDb().getReadableDatabase();
			cursor = db.rawQuery("SELECT COUNT(uuid) FROM tb_answer WHERE qid=?", new String[] { qid });

			if (cursor != null && cursor.getCount() > 0) {
				// A fresh cursor sits before the first row, so moveToFirst is needed before
				// reading the count column.
				cursor.moveToFirst();
				result = cursor.getInt(0);
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * 获取问题的最优答案
	 */
	public Comment getBestAnswer(String qid) {

		Comment item = null;
		// Rows with best=1 mark the best answer; when several match, only the one read from the
		// cursor is returned, and null when none match.
		Cursor cursor = query2(null, "qid=? AND best=1", new String[] { qid }, null);
		try {
			if (cursor != null && cursor.getCount() > 0) {
				item = Comment.fromCursor(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return item;
	}
}
