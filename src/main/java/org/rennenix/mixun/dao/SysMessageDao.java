/*
 * Stores SysMessage rows in tb_sys_message of the message database and keeps one Conversation for
 * peer "1" and the SysMessageCache in step with them. saveSysMessage loads or creates that
 * conversation, raises its unread count for new unread messages, copies the message time and text
 * into it and saves it with saveAndNotify, then updates or inserts the message row and replaces
 * the cache entry keyed by rowId. Deletion removes the row by _id and evicts the cache entry,
 * while paging and counting read the whole table without any filter.
 */
package org.rennenix.mixun.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.LinkedList;
import java.util.List;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.cache.SysMessageCache;
import org.rennenix.mixun.data.model.Conversation;
import org.rennenix.mixun.data.model.SysMessage;
import org.rennenix.mixun.util.Logger;

public class SysMessageDao extends BaseDao {
	protected static final String TAG = SysMessageDao.class.getSimpleName();

	public static final SysMessageDao instance = new SysMessageDao();

	@Override
	public int getCacheSize() {
		return 16;
	}

	/**
	 * Deletes the row with this _id and returns the number of rows deleted; deleteSysMessage uses
	 * it.
	 */
	public int countById(long id) {
		return delete("_id =?", new String[]{String.valueOf(id)});
	}

	@Override
	public int update(ContentValues values, String selection, String[] selectionArgs) {
		return DatabaseManager.getMessageDb().update("tb_sys_message", values, selection, selectionArgs);
	}

	@Override
	protected int delete(String selection, String[] selectionArgs) {
		return DatabaseManager.getMessageDb().delete("tb_sys_message", selection, selectionArgs);
	}

	/**
	 * insert or update in sqlite database
	 * 
	 * @return 0 saving failed; 1 inserted; 2 updated
	 */
	protected int saveSysMessage(SysMessage message) {
		int result = 0;
		if (message == null) {
			return result;
		}

		// The lookup is repeated under the class lock. If it still finds nothing, a Conversation
		// with peerId "1" and type 1 is built in memory only, and it reaches the store through
		// saveAndNotify below.
		Conversation log = DatabaseManager.getSessionStore().findByPeer("1");
		if (log == null) {
			synchronized (SysMessageDao.class) {
				log = DatabaseManager.getSessionStore().findByPeer("1");
				if (log == null) {
					Logger.i(TAG, "create session admin bean...");
					log = new Conversation();
					log.peerId = "1";
					log.type = 1;
				}
			}
		}

		// Only a new message (negative rowId) that is unread raises the conversation's unread
		// count; rowId 0 is inserted without raising it.
		if (message.rowId < 0 && message.unread == true) {
			log.unreadCount += 1;
		}

		// The conversation is updated and saved before the row write, so it carries this message's
		// time and text even if the write then fails.
		log.lastTime = message.msgTime;
		log.recentMsg = message.msg;
		DatabaseManager.getSessionStore().saveAndNotify(log);

		try {
			ContentValues values = new ContentValues();

			values.put("peerid", message.peerId);
			values.put("msg", message.msg);
			values.put("status", message.status);
			values.put("msg_time", message.msgTime);
			// The boolean goes into the M_unread column as is, unlike RoomMessageDao, which stores
			// 1 or 0 in unread.
			values.put("M_unread", message.unread);
			values.put("msg_type", message.msgType);
			values.put("msg_extra", message.extra);
			values.put("server_msgid", message.msgId);
			if (message.rowId > 0) {
				// update
				update(values, "_id=?", new String[]{String.valueOf(message.rowId)});
				result = 2;
			} else {
				// insert
				long rowId = insert(values);
				message.rowId = rowId;
				result = 1;
			}

		} catch (Exception e) {
			e.printStackTrace();
			// An exception returns the result value reached so far and leaves the cache untouched.
			return result;
		}

		// update cache
		SysMessageCache.getInstance().remove(message.rowId);
		SysMessageCache.getInstance().put(message.rowId, message);

		return result;
	}

	@Override
	protected long insert(ContentValues values) {
		return DatabaseManager.getMessageDb().insert("tb_sys_message", null, values);
	}

	@Override
	protected Cursor query2(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return DatabaseManager.getMessageDb().query("tb_sys_message", projection, selection, selectionArgs, sortOrder);
	}

	@Override
	protected Object remove(Object o) {
		return deleteSysMessage((SysMessage)o);
	}

	public List getSysMessagesPage(int p, int s) {
		// p is the row offset and s the row count; p=0, s=20 gives "0,20", the first 20 system
		// messages by ascending msg_time.
		String limit = p + "," + s;
		Cursor c = DatabaseManager.getMessageDb().query("tb_sys_message", null, null, null, "msg_time asc", limit);
		List list = new LinkedList();
		try {
			if (c != null && c.getCount() > 0) do {
				SysMessage entity = SysMessage.fromCursor(c);
				list.add(entity);
			} while (c.moveToNext());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	public int deleteAll() {
		// A null selection deletes every row in tb_sys_message.
		return delete(null, null);
	}

	public int countTable() {
		// A null where makes countRows count every row in the table.
		return countRows("tb_sys_message", null, null);
	}

	@Override
	protected int save(Object o) {
		return saveSysMessage((SysMessage)o);
	}

	protected SysMessage deleteSysMessage(SysMessage obj) {
		if (obj == null) return null;
		// The row is deleted by rowId and its cache entry evicted; no conversation unread count is
		// changed here.
		countById(obj.rowId);
		SysMessageCache.getInstance().remove(obj.rowId);
		return obj;
	}

	private int countRows(String tableName, String where, String[] whereArgs) {
		// The table name and where clause are concatenated into the SQL and values are bound from
		// whereArgs; an empty where counts all rows.
		String rawSql = "SELECT COUNT(*) AS total FROM " + tableName;
		if (!TextUtils.isEmpty(where)) {
			rawSql += " WHERE " + where;
		}
		int rows = 0;
		Cursor c = DatabaseManager.getMessageDb().rawQuery(rawSql, whereArgs);
		rows = c.getInt(c.getColumnIndex("total"));
		c.close();
		return rows;
	}

}
