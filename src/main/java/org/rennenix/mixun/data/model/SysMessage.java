/*
 * A system message row with public fields. fromCursor maps a cursor row to one and shares
 * instances through SysMessageCache, keyed by the row's _id as a boxed long.
 */
package org.rennenix.mixun.data.model;

import android.database.Cursor;

import org.rennenix.mixun.config.ConfigBase;
import org.rennenix.mixun.cache.SysMessageCache;

/**
 * 消息实体
 */
public class SysMessage extends ConfigBase {

	/**
	 * Stays -1 until the row is read; fromCursor sets it to the _id.
	 */
	public long rowId = -1;
	public String peerId = "";// 消息的对端uuid
	public String msg = "";// 消息内容
	public String msgId = "";// 服务器返回的msgid
	public int status = 0;// 消息状态
	public String msgTime = "";// 消息时间
	public boolean unread = true;// 未读
	public int msgType = 1000;// 消息类型
	public String extra = "";// 附加数据

	/**
	 * 构造函数
	 */
	public SysMessage() {
	}

	/**
	 * 自定义构造函数
	 */
	public SysMessage(String peerId, String msg, String msgId, int status, String msgTime, Boolean unread, int msgType, String avatar) {
		this.peerId = peerId;
		this.msg = msg;
		this.msgId = msgId;
		this.status = status;
		this.msgTime = msgTime;
		// unread is unboxed here, so a null value throws NullPointerException.
		this.unread = unread;
		this.msgType = msgType;
		// The avatar argument is stored in extra; fromCursor fills it from the msg_extra column.
		this.extra = avatar;
	}

	public static SysMessage fromCursor(Cursor cursor) {
		SysMessage message = null;
		try {
			Boolean temp = true;
			long messageId = cursor.getLong(cursor.getColumnIndex("_id"));
			// A non-positive _id returns null without touching the cache.
			if (messageId <= 0) {
				return null;
			}

			message = (SysMessage) SysMessageCache.getInstance().get(messageId);

			// A cached instance is returned as is, so the other columns of this cursor row are not
			// read for it.
			if (message != null) {
				return message;
			}

			String peerId = cursor.getString(cursor.getColumnIndex("peerid"));
			String msg = cursor.getString(cursor.getColumnIndex("msg"));
			String msgTime = cursor.getString(cursor.getColumnIndex("msg_time"));
			int status = cursor.getInt(cursor.getColumnIndex("status"));
			int msgType = cursor.getInt(cursor.getColumnIndex("msg_type"));
			// Only 1 in M_unread means unread; any other value reads as false.
			temp = cursor.getInt(cursor.getColumnIndex("M_unread")) == 1;
			String avatar = cursor.getString(cursor.getColumnIndex("msg_extra"));
			String msgId = cursor.getString(cursor.getColumnIndex("server_msgid"));

			message = new SysMessage(peerId, msg, msgId, status, msgTime, temp, msgType, avatar);
			message.rowId = messageId;
			SysMessageCache.getInstance().put(messageId, message);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("[");

		// The hash code shows whether two strings describe one shared cached instance.
		builder.append("hashcode: ").append(hashCode()).append(", ");
		builder.append("_id: ").append(rowId).append(", ");
		builder.append("peerId: ").append(peerId).append(", ");
		builder.append("msgType: ").append(msgType).append(", ");
		builder.append("extra:").append(extra).append(", ");
		builder.append("msgId: ").append(msgId).append(", ");
		builder.append("msg: ").append(msg).append(", ");
		builder.append("status: ").append(status).append(", ");
		builder.append("msgTime: ").append(msgTime).append(", ");
		builder.append("unread: ").append(unread);
		builder.append("]");
		return builder.toString();
	}
}
