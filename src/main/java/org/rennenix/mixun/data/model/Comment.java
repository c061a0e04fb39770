/*
 * Models a comment and loads it from database rows through a cache keyed by uuid. fromCursor reads
 * uuid first and returns the CommentCache entry when one exists. Otherwise it maps the row's
 * columns onto the constructor, sets recordId from _id and stores the new object under its uuid.
 * save passes the object to the answer store from DatabaseManager, equals compares uuid together
 * with extraId, and toString dumps every field.
 */
package org.rennenix.mixun.data.model;

import android.database.Cursor;

import org.rennenix.mixun.config.ConfigBase;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.cache.CommentCache;

public class Comment extends ConfigBase {
    public long recordId = -1;
    public String extraId = "";
    public String peerId = ""; //评论发表者
    public String content = "";   //评论内容
    public String uuid = ""; //每条评论的唯一ID
    public String time = "";
    public String qid = "";
    public int maskId = 0;
    public boolean praise = false;
    public int count = 0;
    public boolean unread = true;
    public boolean best = false;

    /**
     * Arguments map by position, not by name: senderid becomes peerId, roomId becomes extraId and
     * type becomes maskId; recordId keeps -1.
     */
    public Comment(String uuid, String senderid, String roomId,
                   int type, String content, String qid, String time, boolean praise, int count, boolean unread, boolean best) {
        this.uuid = uuid;
        peerId = senderid;
        extraId = roomId;
        maskId = type;
        this.content = content;
        this.qid = qid;
        this.time = time;
        this.praise = praise;
        this.count = count;
        this.unread = unread;
        this.best = best;
    }

    public Comment() {
    }

    public static Comment fromCursor(Cursor dbCursor) {

        Comment comment = null;
        try {
            String uuid = dbCursor.getString(dbCursor.getColumnIndex("uuid"));
            // A cache hit skips reading the other columns, so one shared instance backs every row
            // with that uuid.
            comment = (Comment) CommentCache.getInstance().get(uuid);
            if (comment != null) {
                return comment;
            }

            // The _id, like every column below, is read only on a cache miss.
            long id = dbCursor.getLong(dbCursor.getColumnIndex("_id"));
            String extraid = dbCursor.getString(dbCursor.getColumnIndex("roomid"));
            String peerid = dbCursor.getString(dbCursor.getColumnIndex("peerid"));
            int type = dbCursor.getInt(dbCursor.getColumnIndex("maskid"));
            String content = dbCursor.getString(dbCursor.getColumnIndex("content"));

            String time = dbCursor.getString(dbCursor.getColumnIndex("time"));
            String qid = dbCursor.getString(dbCursor.getColumnIndex("qid"));
            int unread = dbCursor.getInt(dbCursor.getColumnIndex("unread"));
            int praise = dbCursor.getInt(dbCursor.getColumnIndex("praise"));
            int count = dbCursor.getInt(dbCursor.getColumnIndex("count"));
            int best = dbCursor.getInt(dbCursor.getColumnIndex("best"));

            // The int columns become booleans here rather than in the constructor; praise and best
            // are true only when their column holds 1.
            comment = new Comment(uuid, peerid, extraid, type, content, qid, time, praise == 1, count, unread == 0, best == 1);
            comment.recordId = id;
            // Caching comes after recordId is set, so later hits carry the database id.
            CommentCache.getInstance().put(uuid, comment);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return comment;
    }

    public boolean save() {
        // The store's result is ignored, so true is returned whatever saveEntity does.
        DatabaseManager.getAnswerStore().saveEntity(this, false);
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (!(obj instanceof Comment)) return false;
        Comment f = (Comment) obj;
        // Two comments are equal only when both uuid and extraId match, so the same uuid under
        // different extraId values stays distinct; a null uuid or extraId on this object makes the
        // call throw.
        return (this.uuid.equals(f.uuid) && this.extraId.equals(f.extraId));
    }

    @Override
    public String toString() {
        return new StringBuilder().append("[").append("hashcode: ").append(hashCode()).append(", ")
        .append("_id: ").append(recordId).append(", ")
                .append("uuid: ").append(uuid).append(", ")
                .append("peerId: ").append(peerId).append(", ")
                .append("extraId: ").append(extraId).append(", ")
                .append("maskId: ").append(maskId).append(", ")
                .append("content: ").append(content).append(", ")
                .append("qid: ").append(qid).append(", ")
                .append("time: ").append(time).append(", ")
                .append("praise: ").append(praise).append(", ")
                .append("count: ").append(count).append(", ")
                .append("unread: ").append(unread).append(", ")
                .append("best: ").append(best).append("]").toString();
    }
}
