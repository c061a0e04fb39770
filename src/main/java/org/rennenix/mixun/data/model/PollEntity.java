/*
 * Holds one poll row and turns cursor rows into entities. fromCursor checks PollCache by uuid and
 * builds, caches and returns a new entity only on a miss. save writes through the store returned
 * by DatabaseManager.getQuestionStore. equals needs both uuid and roomId to match, while the cache
 * is keyed on uuid alone.
 */
package org.rennenix.mixun.data.model;

import android.database.Cursor;

import org.rennenix.mixun.cache.PollCache;
import org.rennenix.mixun.config.ConfigBase;
import org.rennenix.mixun.config.DatabaseManager;

/**
 * 投票实体，处理cursor
 */
public class PollEntity extends ConfigBase {

	public long rowId = -1;// 数据库中的ID
	public String peerId = "";
	public String roomId = "";
	public String content = "";
	public String uuid = "";
	public String time = "";
	public int maskId = 0;
	public int views = 0;
	public int count = 0;
	public int total = 0;
	public String tag = "";
	public boolean finish = false; // 是否结束
	public boolean unread = true; // 是否未读
	/**
	 * closed and selected are never read from the cursor, so a freshly built entity has both
	 * false.
	 */
	public boolean closed = false; // 是否关闭
	public boolean selected = false; // 导出时是否选中 (不存库)

	/**
	 * rowId stays -1 and closed and selected stay false; fromCursor sets rowId afterwards.
	 */
	public PollEntity(String uuid, String peerId, String roomId, int maskId,
			int views, int count, int total, String tag, String content,
			String time, boolean finish, boolean unread) {
		this.uuid = uuid;
		this.peerId = peerId;
		this.roomId = roomId;
		this.maskId = maskId;
		this.views = views;
		this.count = count;
		this.total = total;
		this.tag = tag;
		this.content = content;
		this.time = time;
		this.finish = finish;
		this.unread = unread;
	}

	public PollEntity() {
	}

	/**
	 * On a cache hit the stored poll is returned without reading other columns. Exceptions are
	 * printed and swallowed, so the result is null when a read fails before construction.
	 */
	public static PollEntity fromCursor(Cursor cursor) {
		PollEntity pollEntity = null;
		String uuid = "";
		try {
			uuid = cursor.getString(cursor
					.getColumnIndex("uuid"));
			pollEntity = (PollEntity) PollCache.getInstance().get(uuid);
			if (pollEntity != null) {
				return pollEntity;
			}

			long rowId = cursor.getLong(cursor.getColumnIndex("_id"));
			String roomId = cursor.getString(cursor
					.getColumnIndex("roomid"));
			String peerId = cursor.getString(cursor
					.getColumnIndex("peerid"));
			int maskId = cursor.getInt(cursor
					.getColumnIndex("maskid"));
			int views = cursor.getInt(cursor
					.getColumnIndex("views"));
			int count = cursor.getInt(cursor
					.getColumnIndex("count"));
			int total = cursor.getInt(cursor
					.getColumnIndex("total"));
			String tag = cursor.getString(cursor
					.getColumnIndex("tag"));
			String content = cursor.getString(cursor
					.getColumnIndex("content"));

			String time = cursor.getString(cursor
					.getColumnIndex("time"));

			int unreadInt = cursor.getInt(cursor
					.getColumnIndex("unread"));
			// finish is true only when the status column holds 1.
			boolean finish = (cursor.getInt(cursor
					.getColumnIndex("status")) == 1);

			pollEntity = new PollEntity(uuid, peerId, roomId, maskId, views,
					count, total, tag, content, time, finish, unreadInt == 0);
			pollEntity.rowId = rowId;
			// Later reads of this uuid return this instance, so changes made through one holder
			// are seen by all.
			PollCache.getInstance().put(uuid, pollEntity);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return pollEntity;
	}

	public boolean save() {
		DatabaseManager.getQuestionStore().saveEntity(this, false);
		return true;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || !(obj instanceof PollEntity))
			return false;
		PollEntity cf = (PollEntity) obj;
		// Both ids must match; for example, the same uuid in two rooms gives two unequal entities.
		return uuid.equals(cf.uuid) && roomId.equals(cf.roomId);
	}

	@Override
	public String toString() {
		String hash = "[hashcode: " + hashCode() + ", ";
		String id = "_id: " + rowId + ", ";
		String uuid = "uuid: " + this.uuid + ", ";
		String peerId = "peerId: " + this.peerId + ", ";
		// roomId is printed under the label extraId, and tag under tid.
		String roomId = "extraId: " + this.roomId + ", ";
		String maskId = "maskId: " + this.maskId + ", ";
		String views = "views: " + this.views + ", ";
		String count = "count: " + this.count + ", ";
		String total = "total: " + this.total + ", ";
		String tid = "tid: " + this.tag + ", ";
		String content = "content: " + this.content + ", ";
		String time = "time: " + this.time + ", ";
		String finish = "finish: " + this.finish + ", ";
		String unread = "unread: " + this.unread + "]";
		return hash + id + uuid + peerId + roomId + maskId + views + count
				+ total + tid + content + time + finish + unread;
	}
}
