/*
 * Stores chat MessageEntity rows in tb_room_message of the message database and keeps the owning
 * RoomEntity and ProfileCache in step with them. saveMessage sets the room's updateTime and unread
 * count, writes the row (update for a positive rowId, insert otherwise), replaces the ProfileCache
 * entry keyed by rowId and, for messages whose direction is not "center", refreshes the room's
 * preview text and saves it through saveAndNotify. deleteMessage undoes the unread count, deletes
 * the row and evicts the cache entry. Reads go through query2, queryRows or direct paged queries
 * that close their cursors, and updateRoomLastMessage rebuilds a room's preview from
 * getLatestMessage.
 */
package org.rennenix.mixun.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.LinkedList;
import java.util.List;

import net.sqlcipher.database.SQLiteException;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.cache.ProfileCache;
import org.rennenix.mixun.data.model.MessageEntity;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.util.Logger;

public class RoomMessageDao extends BaseDao {
	protected static final String TAG = RoomMessageDao.class.getSimpleName();

	public static final RoomMessageDao instance = new RoomMessageDao();

	@Override
	public int getCacheSize() {
		return 18;
	}

	/**
	 * Deletes the row with this _id and returns the number of rows deleted; deleteMessage relies
	 * on it for the actual removal.
	 */
	public int countById(long id) {
		return delete("_id =?", new String[]{String.valueOf(id)});
	}

	@Override
	protected int update(ContentValues values, String selection, String[] selectionArgs) {
		return DatabaseManager.getMessageDb().update("tb_room_message", values, selection, selectionArgs);
	}

	@Override
	protected int delete(String selection, String[] selectionArgs) {
		return DatabaseManager.getMessageDb().delete("tb_room_message", selection, selectionArgs);
	}

	/**
	 *
	 * @param message
	 * @return 0 = failed, 1=insert, 2=update
	 */
	protected int saveMessage(MessageEntity message) {
		int result = 0;
		// Messages without a roomId are rejected with 0 before any room or database work.
		if (message == null || TextUtils.isEmpty(message.roomId)) {
			return result;
		}

		// The room must already exist in the room store; otherwise nothing is written and 0 is
		// returned.
		RoomEntity room = DatabaseManager.getRoomStore().getRoom(message.roomId);
		if (room == null) {
			return result;
		}

		// Room fields change in memory first; if the row write below fails, the method returns
		// before saveAndNotify, so these changes are never saved through this call.
		room.updateTime = message.msgTime;

		// Only a new message (negative rowId) that is unread bumps the count; a rowId of exactly 0
		// still goes to the insert branch but does not increment it.
		if (message.rowId < 0 && message.unread == true) {
			room.unreadCount += 1;
		}

		try {

			ContentValues values = new ContentValues();

			values.put("peerid", message.peerId);
			values.put("msg", message.msg);
			values.put("msg_extra", message.extra);
			values.put("direction", message.direction);
			values.put("status", message.status);
			values.put("msg_time", message.msgTime);
			values.put("roomid", message.roomId);
			values.put("msg_type", message.msgType);
			values.put("maskid", message.maskId);
			// The boolean is stored as 1 or 0, which is what countUnreadByRoom and markRoomRead
			// match against with the string "1".
			values.put("unread", message.unread ? 1 : 0);
			values.put("server_msgid", message.serverMsgId);

			if (message.rowId > 0) {
				// update
				update(values, "_id=?", new String[]{String.valueOf(message.rowId)});
				result = 2;
			} else {
				// insert
				long rowId = insert(values);
				// A failed insert returns 0 before the cache and the room preview are touched.
				if (rowId == -1) return 0;
				message.rowId = rowId;
				result = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = 0;
			return result;
		}

		// update cache
		ProfileCache.getInstance().remove(message.rowId);
		// Removing first and then putting leaves this exact instance in the cache under its rowId,
		// both for inserts and updates.
		ProfileCache.getInstance().put(message.rowId, message);

		if (!"center".equals(message.direction)) {
			// system (center) messages leave the room's recent message text unchanged
			switch (message.msgType) {
			case 100002:
				room.recentMsg = "[语音]";
				break;
			case 100004:
				room.recentMsg = "[图片]";
				break;
			case 100001:
				room.recentMsg = "[文件]";
				break;
			default:
				room.recentMsg = message.msg;
				break;
			}
			DatabaseManager.getRoomStore().saveAndNotify(room);
		}

		return result;
	}

	@Override
	protected long insert(ContentValues values) {
		return DatabaseManager.getMessageDb().insert("tb_room_message", null, values);
	}

	public Cursor queryRows(boolean distinct, String[] projection, String querySelection, String[] querySelectionArgs, String sortOrder) {
		return DatabaseManager.getMessageDb().queryDistinct(distinct, "tb_room_message", projection, querySelection, querySelectionArgs, sortOrder);
	}

	@Override
	protected Cursor query2(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return DatabaseManager.getMessageDb().query("tb_room_message", projection, selection, selectionArgs, sortOrder);
	}

	@Override
	protected Object remove(Object o) {
		return deleteMessage((MessageEntity)o);
	}

	public List getMessagesPage(String roomId, int p, int s) {
		// p is the row offset and s the row count; for example p=20, s=10 gives "20,10", the 21st
		// to 30th messages of the room by ascending msg_time.
		String limit = p + "," + s; // limit format should be "part1,part2"
		Cursor c = DatabaseManager.getMessageDb().query("tb_room_message", null, "roomid = ? ", new String[]{roomId}, "msg_time asc", limit);
		List list = new LinkedList();
		try {
			if (c != null && c.getCount() > 0) do {
				MessageEntity entity = MessageEntity.fromCursor(c);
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

	/**
	 * NOTE: 从所有历史消息中读取后续消息到内存的list中.
	 */
	public List getMessagesFrom(String roomId, long _id) {
		// Reads every message of the room in ascending time and walks forward until the row with
		// this _id, then collects that row and all later ones. If no row matches, the loop stops
		// past the last row and the list comes back empty.
		Cursor c = query2(null, "roomid = ? ", new String[]{roomId}, "msg_time asc");
		List list = new LinkedList();
		try {
			if (c != null && c.getCount() > 0) {

				Logger.d(TAG, "cursor.getCount = " + c.getCount());

				// Reading before any move assumes the cursor returned by query2 already sits on
				// the first row.
				long curId = c.getLong(c.getColumnIndex("_id"));
				while (curId != _id) {
					if (c.moveToNext()) {
						curId = c.getLong(c.getColumnIndex("_id"));
					} else {
						break;
					}
				}
				if (!c.isAfterLast()) do {
					MessageEntity entity = MessageEntity.fromCursor(c);
					list.add(entity);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	public MessageEntity findByExtra(String extra) {
		MessageEntity entity = null;
		// Returns the first row with this msg_extra, or null when there is none.
		Cursor c = query2(null, "msg_extra=?", new String[]{extra}, null);
		try {
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				entity = MessageEntity.fromCursor(c);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return entity;
	}

	/**
	 * 相同房间、类型、附加信息
	 */
	public MessageEntity findByRoomTypeExtra(String roomId, String extra, int type) {
		MessageEntity entity = null;
		// Returns one matching row, or null when none matches the room, type and extra.
		Cursor c = query2(null, "roomid=? AND msg_type=? AND msg_extra=?", new String[]{roomId, String.valueOf(type), extra}, null);
		try {
			if (c != null && c.getCount() > 0) {
				entity = MessageEntity.fromCursor(c);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return entity;
	}

	/**
	 * 相同房间、时间、类型、消息内容
	 */
	public MessageEntity findByRoomTimeMsg(String roomId, String time, String msg) {
		MessageEntity e = null;
		String sql = "roomid=? AND msg_time=? AND msg_type=? AND msg=?";
		// Matching is restricted to msg_type 100000, and time is compared as the string the caller
		// passes.
		Cursor c = query2(null, sql, new String[]{roomId, time, String.valueOf(100000), msg}, null);
		try {
			if (c != null && c.getCount() > 0) {
				e = MessageEntity.fromCursor(c);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return e;
	}

	/**
	 * 根据房间最后一条消息更新房间的最近消息文本
	 */
	public void updateRoomLastMessage(RoomEntity room, MessageEntity entity) {
		// When no in or out message is left, the preview is cleared and the room saved.
		MessageEntity last = getLatestMessage(room.roomId);
		if (last == null) {
			room.recentMsg = "";
			DatabaseManager.getRoomStore().saveRoom(room);
			return;
		}
		// When entity is itself the latest message (same rowId), the room is left untouched;
		// otherwise the preview is rebuilt from the latest row with the same labels as saveMessage
		// and saved with saveRoom, which unlike saveMessage does not call saveAndNotify.
		if (entity == null || (entity != null && last.rowId != entity.rowId)) {
			switch (last.msgType) {
			case 100002:
				room.recentMsg = "[语音]";
				break;
			case 100004:
				room.recentMsg = "[图片]";
				break;
			case 100001:
				room.recentMsg = "[文件]";
				break;
			default:
				room.recentMsg = last.msg;
				break;
			}
			DatabaseManager.getRoomStore().saveRoom(room);
		}
	}

	@Override
	protected int save(Object o) {
		return saveMessage((MessageEntity)o);
	}

	protected MessageEntity deleteMessage(MessageEntity entity) {
		if (entity == null) return null;
		// Only an unread message lowers the room's unread count, and only when the room is still
		// in the store.
		if (entity.unread == true) {
			RoomEntity room = DatabaseManager.getRoomStore().getRoom(entity.roomId);
			if (room != null) {
				room.unreadCount -= 1;
				DatabaseManager.getRoomStore().saveRoom(room);
			}
		}
		// The row is deleted by rowId and its ProfileCache entry dropped, so later cache lookups
		// by that rowId miss.
		countById(entity.rowId);
		ProfileCache.getInstance().remove(entity.rowId);
		return entity;
	}

	public int deleteAll() {
		// A null selection deletes every row in tb_room_message.
		return delete(null, null);
	}

	public int countByRoom(String roomId) {
		return countRows("tb_room_message", "roomid=?", new String[]{roomId});
	}

	public int countByExtra(String extra) {
		// Deletes all rows with this msg_extra and returns how many were deleted.
		return delete("msg_extra = ?", new String[]{extra});
	}

	public int countUnreadByRoom(String roomId) {
		return countRows("tb_room_message", "roomid=? AND unread=?", new String[]{roomId, "1"});
	}

	public int deleteByRoom(String roomId) {
		return delete("roomid = ?", new String[]{roomId});
	}

	/**
	 * 返回最后一条非系统消息
	 */
	public MessageEntity getLatestMessage(String roomId) {
		MessageEntity msg = null;
		// Only direction "in" or "out" qualifies, so "center" messages are skipped; ordering by
		// msg_time descending with limit "0, 1" gives the single newest row.
		Cursor c = DatabaseManager.getMessageDb().query("tb_room_message", null, "roomid = ? AND " + "direction IN(?,?)", new String[]{roomId, "in", "out"}, "msg_time desc", "0, 1");
		try {
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				msg = MessageEntity.fromCursor(c);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return msg;
	}

	public int markRoomRead(String roomId) {
		ContentValues values = new ContentValues();
		// Clears unread on this room's unread rows and returns how many rows changed, or -1 if the
		// SQLCipher SQLiteException is thrown.
		values.put("unread", "0");
		String[] args = {roomId, "1"};
		int cols = -1;
		try {
			cols = update(values, "roomid=? AND unread=?", args);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return cols;
	}

	private int countRows(String tableName, String where, String[] whereArgs) {
		// The table name and where clause are concatenated into the SQL and the values are bound
		// from whereArgs; an empty or null where counts the whole table.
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
