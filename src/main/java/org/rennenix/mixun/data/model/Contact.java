/*
 * Represents a contact and works out the pinyin used to sort and group it by initial letter. The
 * constructor computes pinyin from the nickname and falls back to the remark. fromCursor returns
 * the MessageCache entry for the row's peerid when one exists. Otherwise it builds the contact and
 * then overwrites that computed pinyin with the stored column. Call updateFirstLetter once pinyin
 * is final to set firstPinyin, which stays null until then; equality rests on peerId alone.
 */
package org.rennenix.mixun.data.model;

import android.database.Cursor;
import android.text.TextUtils;

import org.rennenix.mixun.config.ConfigBase;
import org.rennenix.mixun.cache.MessageCache;
import org.rennenix.mixun.util.PinyinUtil;

public class Contact extends ConfigBase {
    /**
     * Null until updateFirstLetter runs; afterwards it holds one uppercase letter from A to Z, or
     * "#".
     */
    public String firstPinyin;
    public long recordId = -1;
    public String peerId = "";
    public String userName = "";
    public String pinyin = "";
    public String phone = "";
    public String updateTime = "";
    public String remark = "";
    public String headHash = "";
    public boolean isFriend = false;
    public String alias = "";
    public boolean online = false;
    public String signature = "";
    public boolean isManager = false;

    public Contact() {
    }

    public Contact(String userId, String nickName, String remarkName, String headhash, String phone, String updatetime, boolean isFriend) {
        this.peerId = userId;
        this.userName = nickName;
        this.remark = remarkName;
        this.phone = phone;
        this.updateTime = updatetime;
        this.headHash = headhash;
        // TextUtils.isEmpty treats both null and "" as empty, so when the nickname yields no
        // pinyin the remark's pinyin is used instead.
        this.pinyin = toPinyin(userName);
        if (TextUtils.isEmpty(pinyin)) {
            this.pinyin = toPinyin(remark);
        }
        this.isFriend = isFriend;
    }

    public static Contact fromCursor(Cursor dbCursor) {

        Contact contact = null;
        try {
            String peerId = dbCursor.getString(dbCursor.getColumnIndex("peerid"));
            // On a hit the cached contact is returned unchanged; the remaining columns, including
            // any stored pinyin, are not read.
            contact = (Contact) MessageCache.getInstance().get(peerId);
            if (contact != null) {
                return contact;
            }
            String nickName = dbCursor.getString(dbCursor.getColumnIndex("peer_name"));
            String remarkName = dbCursor.getString(dbCursor.getColumnIndex("peer_remark"));
            String pinyin = dbCursor.getString(dbCursor.getColumnIndex("pinyin"));
            String updatetime = dbCursor.getString(dbCursor.getColumnIndex("update_time"));
            String phone = dbCursor.getString(dbCursor.getColumnIndex("phone"));
            String headhash = dbCursor.getString(dbCursor.getColumnIndex("head_hash"));
            boolean isFriend = dbCursor.getInt(dbCursor.getColumnIndex("friend")) == 1;
            contact = new Contact(peerId, nickName, remarkName, headhash, phone, updatetime, isFriend);
            contact.recordId = dbCursor.getInt(dbCursor.getColumnIndex("_id"));
            // The stored pinyin replaces the one the constructor derived, even when the stored
            // value is empty.
            contact.pinyin = pinyin;
            // Cached by peerId, the same field equals compares, so one instance stands for each
            // peer.
            MessageCache.getInstance().put(peerId, contact);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contact;
    }

    public String toPinyin(String unicodeStr) {
        String pinyin = PinyinUtil.toPinyin(unicodeStr);
        return pinyin;
    }

    /**
     * Examples: pinyin "zhang" gives "Z", "123abc" gives "#" because '1' is not a letter, and ""
     * gives "#" directly without calling substring.
     */
    public void updateFirstLetter() {
        if ("".equals(pinyin)) {
            firstPinyin = "#";
            return;
        }
        String pinyinLetter = pinyin.substring(0, 1).toUpperCase();

        if (pinyinLetter.matches("[A-Z]")) {
            firstPinyin = pinyinLetter;
        } else {
            firstPinyin = "#";
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof Contact))
            return false;
        Contact f = (Contact) obj;
        // Only peerId decides equality, matching the MessageCache key used in fromCursor.
        return this.peerId.equals(f.peerId);
    }

    @Override
    public String toString() {
        return new StringBuilder().append("[").append("hashcode: ").append(hashCode()).append(", ")
        .append("_id: ").append(recordId).append(", ")
        .append("peerId: ").append(peerId).append(", ")
        .append("userName: ").append(userName).append(", ")
        .append("pinyin: ").append(pinyin).append(", ")
        .append("firstpinyin: ").append(firstPinyin).append("]")
        .append("phone: ").append(phone).append(", ")
        .append("updateTime: ").append(updateTime).append(", ")
        .append("remark: ").append(remark).append(", ")
        .append("headHash: ").append(headHash).append(", ")
        .append("isFriend: ").append(isFriend).append(", ")
        .append("online: ").append(online).append(", ")
        .append("isManager: ").append(isManager).append("]").toString();
    }
}
