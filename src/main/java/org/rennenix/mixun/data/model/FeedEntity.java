/*
 * Holds one feed row read from the local database and turns cursor rows into entities. fromCursor
 * looks up the row's uuid in FeedCache first and builds, caches and returns a new entity only on a
 * miss. While the entry stays cached, later reads of that uuid get the same shared object,
 * whatever the row now holds. save hands the entity to NoticeDao for writing.
 */
package org.rennenix.mixun.data.model;

import android.database.Cursor;

import org.rennenix.mixun.cache.FeedCache;
import org.rennenix.mixun.config.ConfigBase;
import org.rennenix.mixun.dao.NoticeDao;

/**
 * 通知实体，负责处理cursor
 */

public class FeedEntity extends ConfigBase {
	/**
	 * Fills every field except rowId, which stays -1 until a caller such as fromCursor sets it
	 * from the _id column.
	 */
	public FeedEntity(String peerId, String roomId, String content,
			String uuid, String time, int status, boolean unread, int praise,
			int praiseCount, String maskId, boolean stale) {
		this.peerId = peerId;
		this.roomId = roomId;
		this.content = content;
		this.status = status;
		this.unread = unread;
		this.uuid = uuid;
		this.time = time;
		this.praise = praise;
		this.praiseCount = praiseCount;
		this.maskId = maskId;
		this.stale = stale;
	}

	public FeedEntity() {
	}

	public long rowId = -1;// 数据库中的ID
	public String peerId = "";
	public String roomId = "";// 房间Id
	public String content = "";// 通知的内容
	public int status = -1;// 状态
	public boolean unread = true;// 是否未读
	/**
	 * Set only through the full constructor; fromCursor always passes false and reads no column
	 * for it.
	 */
	public boolean stale = false;
	public String uuid = "";
	public String time = "";
	public int praise = 0; // 点赞的状态
	public int praiseCount = 0; // 点赞的数量
	public String maskId = "";

	/**
	 * Shared default instance carrying the field defaults, for example rowId -1 and unread true.
	 */
	public static final FeedEntity INSTANCE = new FeedEntity();

	/**
	 * On a cache hit the stored entity is returned without reading the rest of the row. Any
	 * exception is printed and swallowed, so the result is null when a read fails before the
	 * entity is built.
	 */
	public static FeedEntity fromCursor(Cursor cursor) {
		FeedEntity feedEntity = null;
		String uuid = "";
		try {
			uuid = cursor.getString(cursor.getColumnIndex("uuid"));
			feedEntity = (FeedEntity) FeedCache.getInstance().get(uuid);
			if (feedEntity != null) {
				return feedEntity;
			}

			long rowId = cursor.getLong(cursor.getColumnIndex("_id"));
			String peerId = cursor.getString(cursor.getColumnIndex("peerid"));
			String roomId = cursor.getString(cursor.getColumnIndex("roomid"));
			String content = cursor.getString(cursor.getColumnIndex("content"));

			uuid = cursor.getString(cursor.getColumnIndex("uuid"));
			String time = cursor.getString(cursor.getColumnIndex("time"));

			int status = cursor.getInt(cursor.getColumnIndex("status"));
			int unreadInt = cursor.getInt(cursor.getColumnIndex("unread"));
			// The unread column maps inversely here: a stored 0 gives unread true, and any other
			// value, such as 1, gives false.
			boolean unread = (unreadInt == 0);
			int praise = cursor.getInt(cursor.getColumnIndex("praise"));
			int praiseCount = cursor.getInt(cursor.getColumnIndex("praise_count"));
			String maskId = cursor.getString(cursor.getColumnIndex("maskid"));
			feedEntity = new FeedEntity(peerId, roomId, content, uuid, time,
					status, unread, praise, praiseCount, maskId, false);
			feedEntity.rowId = rowId;
			// After this put, later calls for the same uuid return this very object, so changes
			// made through one holder are seen by all.
			FeedCache.getInstance().put(uuid, feedEntity);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return feedEntity;
	}

	public boolean save() {
		NoticeDao noticeDao = NoticeDao.INSTANCE;
		// The result of saveEntity is not checked; true comes back whenever the call returns
		// without throwing.
		noticeDao.saveEntity(this, false);
		return true;
	}

	@Override
	public String toString() {
		String hash = "[hashcode: " + hashCode() + ", ";
		String id = "_id: " + rowId + ", ";
		String peerId = "peerId: " + this.peerId + ", ";
		String roomId = "extraId: " + this.roomId + ", ";
		String maskId = "maskId: " + this.maskId + ", ";
		String content = "content: " + this.content + ", ";
		String uuid = "uuid: " + this.uuid + ", ";
		String status = "status: " + this.status + ", ";
		String praise = "praise: " + this.praise + ", ";
		String praiseCount = "praiseCount: " + this.praiseCount + ", ";
		String time = "time: " + this.time + ", ";
		String unread = "unread: " + this.unread + "]";
		return hash + id + peerId + roomId +maskId + content + uuid + status + praise
				+ praiseCount + time+ unread;
	}
}
