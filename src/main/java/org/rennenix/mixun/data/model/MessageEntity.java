/*
 * Holds one chat message row and turns cursor rows into entities. Unlike the other entities here,
 * fromCursor keys its cache on the numeric database _id rather than a string id, using
 * ProfileCache. equals compares rowId in the same way. save hands the entity to RoomMessageDao.
 */
package org.rennenix.mixun.data.model;

import android.database.Cursor;

import org.rennenix.mixun.cache.ProfileCache;
import org.rennenix.mixun.config.ConfigBase;
import org.rennenix.mixun.dao.RoomMessageDao;

public class MessageEntity extends ConfigBase {

	public long rowId = -1;// 数据库中的ID
	public String peerId = "";
	public String roomId = "";// 房间Id
	public int maskId = -1;// 用户maskId
	public String msg = "";// msg :消息体
	public String extra = "";
	public String direction = "";// 消息方向
	public int status = -1;// 消息状态
	public String msgTime = "";// 消息发送时间
	public boolean unread = true;// 是否是未读信息
	public int msgType = 100000;// 消息类别
	public int state = 0;
	public String serverMsgId = ""; // 服务器消息id
	public int position; // 列表中的位置 (语音播放动画用, 不存库)

	public MessageEntity() {
	}

	/**
	 * rowId is not a parameter and stays -1 until set after construction; fromCursor sets it from
	 * _id.
	 */
	public MessageEntity(String peerId, String roomId, String msg,
			String serverMsgId, String extra, String direction, int status,
			String msgTime, int msgType, int maskId, boolean unread) {
		this.peerId = peerId;
		this.roomId = roomId;
		this.msg = msg;
		this.serverMsgId = serverMsgId;
		this.extra = extra;
		this.direction = direction;
		this.status = status;
		this.msgTime = msgTime;
		this.msgType = msgType;
		this.maskId = maskId;
		this.unread = unread;
	}

	/**
	 * _id is read first because it is the cache key; on a hit the stored message is returned
	 * unchanged. Exceptions are printed and swallowed, leaving null when a read fails before
	 * construction.
	 */
	public static MessageEntity fromCursor(Cursor cursor) {
		MessageEntity messageEntity = null;
		long rowId = -1;
		try {
			rowId = cursor.getLong(cursor
					.getColumnIndex("_id"));
			messageEntity = (MessageEntity) ProfileCache.getInstance()
					.get(rowId);
			if (messageEntity != null) {
				return messageEntity;
			}
			String peerId = cursor.getString(cursor
					.getColumnIndex("peerid"));
			String roomId = cursor.getString(cursor
					.getColumnIndex("roomid"));
			String msg = cursor.getString(cursor
					.getColumnIndex("msg"));
			String dirction = cursor.getString(cursor
					.getColumnIndex("direction"));
			String msgTime = cursor.getString(cursor
					.getColumnIndex("msg_time"));
			String extra = cursor.getString(cursor
					.getColumnIndex("msg_extra"));

			int status = cursor.getInt(cursor
					.getColumnIndex("status"));
			int msgType = cursor.getInt(cursor
					.getColumnIndex("msg_type"));
			int maskId = cursor.getInt(cursor
					.getColumnIndex("maskid"));
			int isReadInt = cursor.getInt(cursor
					.getColumnIndex("unread"));
			// unread is true only when the column holds 1.
			boolean unread = (isReadInt == 1);
			// server_msgid fills serverMsgId, which toString does not print.
			String smsgId = cursor.getString(cursor
					.getColumnIndex("server_msgid"));

			messageEntity = new MessageEntity(peerId, roomId, msg, smsgId,
					extra, dirction, status, msgTime, msgType, maskId, unread);
			messageEntity.rowId = rowId;
			// Later reads of the same _id return this instance, so edits to it are shared by every
			// holder.
			ProfileCache.getInstance().put(rowId, messageEntity);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return messageEntity;
	}

	public boolean save() {
		RoomMessageDao roomMessageDao = RoomMessageDao.instance;
		roomMessageDao.saveEntity(this, false);
		return true;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || !(obj instanceof MessageEntity))
			return false;
		MessageEntity cf = (MessageEntity) obj;
		// Only rowId is compared, so two unsaved entities both still at the default -1 count as
		// equal.
		return rowId == cf.rowId;
	}

	@Override
	public String toString() {
		String hash = "[hashcode: " + hashCode() + ", ";
		String id = "_id: " + rowId + ", ";
		String peerId = "peerId: " + this.peerId + ", ";
		String roomId = "roomId: " + this.roomId + ", ";
		String maskId = "maskId: " + this.maskId + ", ";
		String msg = "msg: " + this.msg + ", ";
		// extra is printed under the label extraId.
		String extra = "extraId: " + this.extra + ", ";
		String status = "status: " + this.status + ", ";
		String type = "type: " + this.msgType + ", ";
		String time = "time: " + this.msgTime + ", ";
		String direction = "direction: " + this.direction + ", ";
		String unread = "unread: " + this.unread + "]";
		return hash + id + peerId + roomId + maskId + msg + extra + status
				+ type + time + direction + unread;
	}
}
