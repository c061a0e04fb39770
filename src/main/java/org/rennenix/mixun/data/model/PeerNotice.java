/*
 * Stores a notice from a peer with its time, message, icon hash and access flag, and loads it from
 * rows through NewFriendCache. fromCursor returns the cached object for the row's peerid if
 * present. Otherwise it builds one, sets recordId from _id and caches it, so each peerId maps to
 * one shared instance; equals compares peerId alone.
 */
package org.rennenix.mixun.data.model;

import android.database.Cursor;

import org.rennenix.mixun.config.ConfigBase;
import org.rennenix.mixun.cache.NewFriendCache;

public class PeerNotice extends ConfigBase {
    public long recordId = -1;
    public String peerId = "";
    public String time = "";
    public boolean access = false;
    public String msg = "";
    public String iconHash = "";

    public PeerNotice() {
    }

    /**
     * bool is stored as access and headHash as iconHash; recordId keeps -1 here.
     */
    public PeerNotice(String peerId, String timeStr, boolean bool, String noticeMsg, String headHash) {
        this.peerId = peerId;
        this.time = timeStr;
        this.access = bool;
        this.msg = noticeMsg;
        this.iconHash = headHash;
    }

    public static PeerNotice fromCursor(Cursor dbCursor) {
        PeerNotice peerObj = null;
        try {
            String peerId = dbCursor.getString(dbCursor.getColumnIndex("peerid"));
            peerObj = (PeerNotice) NewFriendCache.getInstance().get(peerId);
            if (peerObj != null) {
                return peerObj;
            }

            String timeStr = dbCursor.getString(dbCursor.getColumnIndex("time"));
            String noticeMsg = dbCursor.getString(dbCursor.getColumnIndex("msg"));
            // Only a stored 1 grants access; any other value gives false.
            boolean bool = dbCursor.getInt(dbCursor.getColumnIndex("access")) == 1;
            String headHash = dbCursor.getString(dbCursor.getColumnIndex("iconhash"));
            peerObj = new PeerNotice(peerId, timeStr, bool, noticeMsg, headHash);
            peerObj.recordId = dbCursor.getInt(dbCursor.getColumnIndex("_id"));
            NewFriendCache.getInstance().put(peerId, peerObj);
        } catch (Exception e) {
            // Failures are printed; null is returned if the exception came before the notice was
            // built.
            e.printStackTrace();
        }
        return peerObj;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof PeerNotice))
            return false;
        PeerNotice f = (PeerNotice) obj;
        // Notices from the same peer are equal even when their time or message differ.
        return this.peerId.equals(f.peerId);
    }
}
