/*
 * Models one conversation with a peer, identified by peerId, which is the only field equals
 * compares. fromCursor returns the SessionCache object for the row's peerid when there is one;
 * otherwise it builds a new object from the row and caches it, so rows for the same peer share one
 * object. save writes through SessionDao without posting a change event.
 */
package org.rennenix.mixun.data.model;

import android.database.Cursor;

import org.rennenix.mixun.config.ConfigBase;
import org.rennenix.mixun.cache.SessionCache;
import org.rennenix.mixun.dao.SessionDao;

/**
 * 会话
 */

public class Conversation extends ConfigBase {

	public long rowId;
	public String peerId = "";// 消息的对端uuid
	public String lastTime = "-1";// 最近会话时间
	public String recentMsg = "";// 最近消息内容
	public int type = 0;
	/**
	 * 未读消息数
	 */
	public int unreadCount = 0;

	public Conversation() {
	}

	/**
	 * The first parameter becomes peerId, which is also the key used in SessionCache.
	 */
	public Conversation(String peedId, String lastTime, int unread, String recentMsg, int type) {
		this.peerId = peedId;
		this.lastTime = lastTime;
		this.unreadCount = unread;
		this.recentMsg = recentMsg;
		this.type = type;
	}

	public static Conversation fromCursor(Cursor cursor) {
		Conversation item = null;
		try {

			String peerId = cursor.getString(cursor.getColumnIndex("peerid"));

			item = (Conversation) SessionCache.getInstance().get(peerId);

			// A cached object wins over the row, so newer column values are ignored until the
			// SessionCache entry for this peer is removed.
			if (item != null) {
				return item;
			}

			// getColumnIndex gives -1 for a missing column, which makes the read throw; the catch
			// below then returns null because no item has been built yet.
			long rowid = cursor.getLong(cursor.getColumnIndex("_id"));

			String last = cursor.getString(cursor.getColumnIndex("last_time"));
			int unread = cursor.getInt(cursor.getColumnIndex("unread_count"));
			String recent = cursor.getString(cursor.getColumnIndex("recent_msg"));
			int type = cursor.getInt(cursor.getColumnIndex("type"));
			item = new Conversation(peerId, last, unread, recent, type);

			item.rowId = rowid;

			SessionCache.getInstance().put(peerId, item);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * Always returns true. SessionDao's result code is not checked, and notifyDataChanged is
	 * false, so no bus message is posted.
	 */
	public boolean save() {

		SessionDao.instance.saveEntity(this, false);
		return true;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o != null && o instanceof Conversation) {
			Conversation other = (Conversation) o;
			// Only peerId is compared, so two objects for the same peer are equal even when their
			// counts, times or messages differ.
			if (this.peerId.equals(other.peerId)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {

		StringBuilder builder = new StringBuilder();
		builder.append("[");

		builder.append("hashcode: ").append(hashCode()).append(", ");
		builder.append("_id: ").append(rowId).append(", ");
		builder.append("peerId: ").append(peerId).append(", ");
		builder.append("lastTime: ").append(lastTime).append(", ");
		builder.append("recentMsg: ").append(recentMsg).append(", ");
		builder.append("type: ").append(type).append(", ");
		builder.append("unreadCount: ").append(unreadCount);
		builder.append("]");

		return builder.toString();
	}
}
