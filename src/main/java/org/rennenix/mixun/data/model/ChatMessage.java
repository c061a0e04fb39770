/*
 * Holds one chat message row and turns database cursor rows into shared instances. fromCursor
 * reads the row's _id first and looks it up in the RecentCache singleton. If the row was seen
 * before, it returns the same object and does not read the other columns again. On a miss it
 * builds the message from the columns, copies _id into recordId and caches it under that id. save
 * hands the object to MessageDao, and toString lists the fields for logging.
 */
package org.rennenix.mixun.data.model;

import android.database.Cursor;

import org.rennenix.mixun.config.ConfigBase;
import org.rennenix.mixun.cache.RecentCache;
import org.rennenix.mixun.dao.MessageDao;

public class ChatMessage extends ConfigBase {

    /**
     * Stays -1 on objects from the constructors; fromCursor sets it to the row's _id, which is
     * also the cache key.
     */
    public long recordId = -1;
    public String peerId = "";
    public String msg = "";
    public String direction = "";
    public String time = "";
    public boolean unread = true;
    public int status = 0;
    public int msgType = 100000;
    public String extraId = "";
    public int retryCount = 0;
    public String msgId = "";


    /**
     * Fills every field except recordId and retryCount, which keep their defaults; msgId comes
     * third, before extraId, unlike the field order.
     */
    public ChatMessage(String peerId, String msg, String msgId,
                       String extraId, String direction, int status, String time, boolean unread, int msgType) {
        this.peerId = peerId;
        this.msg = msg;
        this.extraId = extraId;
        this.direction = direction;
        this.status = status;
        this.time = time;
        this.msgId = msgId;
        this.msgType = msgType;
        this.unread = unread;
    }

    public ChatMessage() {
    }

    public static ChatMessage fromCursor(Cursor dbCursor) {

        ChatMessage chatObj = null;
        try {
            long id = dbCursor.getLong(dbCursor.getColumnIndex("_id"));
            // A hit returns the cached instance as is, so changes a caller made to it are seen by
            // every later read of that _id.
            chatObj = (ChatMessage) RecentCache.getInstance().get(id);
            if (chatObj != null) {
                return chatObj;
            }
            String peerid = dbCursor.getString(dbCursor.getColumnIndex("peerid"));
            String msg = dbCursor.getString(dbCursor.getColumnIndex("msg"));
            String direction = dbCursor.getString(dbCursor.getColumnIndex("direction"));
            String date = dbCursor.getString(dbCursor.getColumnIndex("msg_time"));
            String extra = dbCursor.getString(dbCursor.getColumnIndex("msg_extra"));
            int state = dbCursor.getInt(dbCursor.getColumnIndex("status"));
            int type = dbCursor.getInt(dbCursor.getColumnIndex("msg_type"));
            // Only a stored 1 counts as unread; 0 or any other value gives false.
            boolean unread = dbCursor.getInt(dbCursor.getColumnIndex("unread")) == 1;
            String serMsgid = dbCursor.getString(dbCursor.getColumnIndex("server_msgid"));
            chatObj = new ChatMessage(peerid, msg, serMsgid,
                    extra, direction, state, date, unread, type);
            chatObj.recordId = id;
            RecentCache.getInstance().put(id, chatObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chatObj;
    }

    public boolean save() {
        // The result of saveEntity is not checked, so this returns true in every case.
        MessageDao.INSTANCE.saveEntity(this, false);
        return true;
    }
    @Override
    public String toString() {
        return new StringBuilder().append("[").append("hashcode: ").append(hashCode()).append(", ")
        .append("_id: ").append(recordId).append(", ")
                .append("peerId: ").append(peerId).append(", ")
                .append("direction: ").append(direction).append(", ")
                .append("unread: ").append(unread).append(", ")
                .append("extraId: ").append(extraId).append(", ")
                .append("status: ").append(status).append(", ")
                .append("type: ").append(msgType).append(", ")
                .append("time: ").append(time).append(", ")
        .append("msgId: ").append(msgId).append(", ")
                .append("msg: ").append(msg).append("]").toString();
    }
}
