package org.rennenix.mixun.dao;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.cache.SessionCache;
import org.rennenix.mixun.data.model.Conversation;
import org.rennenix.mixun.util.Logger;

public class SessionDao extends BaseDao {
	protected static final String TAG = SessionDao.class.getSimpleName();

	public static final SessionDao instance = new SessionDao();

	@Override
	public int getCacheSize() {
		return 13;
	}

	@Override
	protected int update(ContentValues values, String selection, String[] selectionArgs) {
		return DatabaseManager.getPeerDb().update("tb_session", values, selection, selectionArgs);
	}

	@Override
	protected int delete(String selection, String[] selectionArgs) {
		return DatabaseManager.getPeerDb().delete("tb_session", selection, selectionArgs);
	}

	/**
	 *
	 * @param bean can be null
	 * @return 0 saving failed; 1 inserted; 2 updated
	 */
	protected int saveSession(Conversation bean) {
		int result = 0;
		if (bean == null) {
			return result;
		}
		try {

			ContentValues values = new ContentValues();
			values.put("peerid", bean.peerId);
			values.put("last_time", bean.lastTime);
			values.put("unread_count", bean.unreadCount);
			values.put("recent_msg", bean.recentMsg);
			values.put("type", bean.type);

			if (bean.rowId > 0) {
				// update
				update(values, "peerid" + "=?", new String[]{bean.peerId});
				result = 2;
			} else {
				// insert
				synchronized (SessionDao.class) {
					// filter duplicate
					Cursor c = query2(null, "peerid" + "=?", new String[]{bean.peerId}, null);
					try {
						if (c != null && c.getCount() > 0) {
							Logger.e(TAG, "exist this record, update data...");
							bean.rowId = c.getLong(c.getColumnIndex("_id"));
							update(values, "peerid" + " =?", new String[]{bean.peerId});
							result = 2;
						} else {
							Logger.d(TAG, "not exist this record, insert data...");
							long rowId = insert(values);
							if (rowId == -1) return 0;
							bean.rowId = rowId;
							result = 1;
						}
					} finally {
						if (c != null) {
							c.close();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		// update cache
		SessionCache.getInstance().remove(bean.peerId);
		SessionCache.getInstance().put(bean.peerId, bean);
		return result;
	}

	@Override
	protected long insert(ContentValues values) {
		return DatabaseManager.getPeerDb().insert("tb_session", null, values);
	}

	@Override
	protected Cursor query2(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor targetC = DatabaseManager.getPeerDb().query("tb_session", projection, selection, selectionArgs, sortOrder);
		if (targetC != null) {
			targetC.moveToFirst();
		}
		return targetC;
	}

	@Override
	protected Object remove(Object o) {
		return deleteSession((Conversation)o);
	}

	/**
	 * 根据联系人或群Id获得相应的参数
	 */
	public Conversation findByPeer(String peerId) {
		Conversation bean = (Conversation) SessionCache.getInstance().get(peerId);
		if (bean == null) {
			// read from db
			Cursor c = query2(null, "peerid" + " =?", new String[]{peerId}, null);
			if (c != null && c.moveToFirst()) {
				bean = Conversation.fromCursor(c);
			}
			c.close();
		}
		return bean;
	}

	@Override
	protected int save(Object o) {
		return saveSession((Conversation)o);
	}

	/**
	 * delete session by peerId
	 */
	public int deleteByPeer(String peerId) {
		int code = delete("peerid" + " = ?", new String[]{peerId});
		if (code > 0) {
			SessionCache.getInstance().remove(peerId);
		}
		return code;
	}

	/**
	 * 获得会话列表
	 *
	 * @return 会话列表
	 */
	public List listSessions() {
		Cursor c = query2(null, null, null, "last_time" + " desc");
		List list = new ArrayList();
		try {
			if (c != null && c.getCount() > 0) do {
				Conversation conv = Conversation.fromCursor(c);
				if (!list.contains(conv)) {
					list.add(conv);
				}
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

	protected Conversation deleteSession(Conversation bean) {
		if (bean == null) return null;
		deleteByPeer(bean.peerId);
		return bean;
	}

	public int clearUnread(String peerId) {
		ContentValues values = new ContentValues();
		values.put("unread_count", "0");
		int row = update(values, "peerid" + " = ?", new String[]{peerId});
		if (row > 0) {
			Conversation bean = (Conversation) SessionCache.getInstance().get(peerId);
			if (bean != null) {
				bean.unreadCount = 0;
			}
		}
		return row;
	}

	public void clearAll() {
		delete(null, null);
	}

	public int countUnreadSessions() {
		int count = 0;
		Cursor c = query2(null, "unread_count" + " > ?", new String[]{"0"}, null);
		if (c != null) {
			try {
				count = c.getCount();
			} finally {
				c.close();
			}
		}
		return count;
	}
}
