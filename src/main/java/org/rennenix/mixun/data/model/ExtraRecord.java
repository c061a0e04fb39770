/*
 * Describes a file attached to a message: local and encrypted paths, hashes, key material and
 * transfer progress, loaded from database rows. fromCursor reads fileid first and returns the
 * FileCache entry when one exists. Otherwise it reads every column, builds the record through the
 * long constructor, sets recordId from _id and caches it under fileId. save and delete forward to
 * FileExtraDao, and isGroup classifies the record from extraId. The two path helpers join user
 * directories from Preferences with encryptFilePath and a hash.
 */
package org.rennenix.mixun.data.model;

import android.database.Cursor;

import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.config.ConfigBase;
import org.rennenix.mixun.cache.FileCache;
import org.rennenix.mixun.dao.FileExtraDao;

public class ExtraRecord extends ConfigBase {
    /**
     * Remains -1 for records made by the constructors; fromCursor fills it with the row's _id.
     */
    public long recordId = -1;
    public String extraId = "";
    public String peerId = "";
    public String fileId = "";
    public String fileName = "";
    public String filePath = "";
    public String fileType = "";
    public String encryptFilePath = "";
    public String fileHash = "";
    public String thumbHash = "";
    public String fileKey = "";
    public String fileNonce = "";

    public String content = "";
    public String date = "";
    public boolean unread;
    public boolean first = true;
    public boolean selected = false;
    /**
     * fullSize comes from the file_size column and completeSize from complete_size; both default
     * to 0 and are read as longs, so sizes past the int range fit.
     */
    public long fullSize = 0;
    public long completeSize = 0;
    /**
     * Defaults to -1 until the constructor or fromCursor sets it from the state column.
     */
    public int state = -1;
    public boolean deleteSource = false;// 发送后删除源文件

    /**
     * Sets both sizes and every hash and key, but leaves recordId, selected and deleteSource at
     * their defaults.
     */
    public ExtraRecord(String peerId, String extraId, boolean unread,
                       String content, String fileId, String fileName, String filePath, String encryptFilePath, long fullSize,
                       long completeSize, int state, String date, boolean first, String fileHash,
                       String fileKey, String fileNonce, String fileType, String thumbHash) {
        this.peerId = peerId;
        this.extraId = extraId;
        this.unread = unread;

        this.content = content;
        this.fileId = fileId;
        this.fileName = fileName;
        this.filePath = filePath;
        this.fullSize = fullSize;

        this.encryptFilePath = encryptFilePath;
        this.completeSize = completeSize;
        this.state = state;
        this.date = date;
        this.first = first;

        this.fileHash = fileHash;
        this.fileKey = fileKey;
        this.fileNonce = fileNonce;
        this.fileType = fileType;
        this.thumbHash = thumbHash;
    }

    public ExtraRecord() {
    }

    public static ExtraRecord fromCursor(Cursor dbCursor) {
        ExtraRecord extraRecord = null;
        try {
            String fileId = dbCursor.getString(dbCursor.getColumnIndex("fileid"));
            // A cached record is returned without reading further columns, so its fields reflect
            // whatever was set on that shared object, not the row being read.
            extraRecord = (ExtraRecord) FileCache.getInstance().get(fileId);
            if (extraRecord != null) {
                return extraRecord;
            }
            long recordId = dbCursor.getLong(dbCursor.getColumnIndex("_id"));
            String extraid = dbCursor.getString(dbCursor.getColumnIndex("extraid"));
            String extra = dbCursor.getString(dbCursor.getColumnIndex("extra_content"));
            String fileName = dbCursor.getString(dbCursor.getColumnIndex("file_name"));
            String filePath = dbCursor.getString(dbCursor.getColumnIndex("file_path"));
            String peerid = dbCursor.getString(dbCursor.getColumnIndex("peerid"));
            long fullSize = dbCursor.getLong(dbCursor.getColumnIndex("file_size"));
            long completeSize = dbCursor.getLong(dbCursor.getColumnIndex("complete_size"));
            int state = dbCursor.getInt(dbCursor.getColumnIndex("state"));
            String date = dbCursor.getString(dbCursor.getColumnIndex("time"));
            String fileHash = dbCursor.getString(dbCursor.getColumnIndex("file_hash"));
            String fileKey = dbCursor.getString(dbCursor.getColumnIndex("file_key"));
            String fileNonce = dbCursor.getString(dbCursor.getColumnIndex("file_nonce"));
            String fileType = dbCursor.getString(dbCursor.getColumnIndex("file_type"));
            String thumbHash = dbCursor.getString(dbCursor.getColumnIndex("thumb_hash"));
            String encryptFilePath = dbCursor.getString(dbCursor.getColumnIndex("encrypt_file_path"));

            // first and unread are stored as ints; only 1 maps to true.
            int firstInt = dbCursor.getInt(dbCursor.getColumnIndex("first"));
            boolean unread = dbCursor.getInt(dbCursor.getColumnIndex("unread")) == 1 ? true : false;
            extraRecord = new ExtraRecord(peerid, extraid, unread, extra,
                    fileId, fileName, filePath, encryptFilePath, fullSize,
                    completeSize, state, date, firstInt == 1, fileHash, fileKey, fileNonce, fileType, thumbHash);

            extraRecord.recordId = recordId;

            // Caching happens only after recordId is set, so later hits carry the database id.
            FileCache.getInstance().put(fileId, extraRecord);
        } catch (Exception e) {
            // Failures are printed; null comes back if the exception came before the record was
            // built.
            e.printStackTrace();
        }

        return extraRecord;
    }

    //保存本地数据库
    public boolean save() {
        // The outcome of saveEntity is not checked; true is returned in every case.
        FileExtraDao.INSTANCE.saveEntity(this, false);
        return true;
    }

    //删除本地数据库
    public boolean delete() {
        // Removal is delegated the same way and also returns true in every case.
        FileExtraDao.INSTANCE.removeEntity(this, false);
        return true;
    }

    public boolean isGroup() {
        // A record counts as a group one when extraId holds a hyphen anywhere: "abc-1" gives true,
        // "abc1" gives false.
        return extraId.contains("-");
    }

    public String getFileDirPath() {
        // The directory string and encryptFilePath are joined with no separator added; only
        // thumbHash is preceded by "/".
        return Preferences.getUserIndexDir() + encryptFilePath + "/" + thumbHash;
    }

    public String getThumbPath() {
        // Built the same way as getFileDirPath, but from the image directory and fileHash.
        return Preferences.getUserImageDir() + encryptFilePath + "/" + fileHash;
    }
    @Override
    public String toString() {
        return new StringBuilder().append("[").append("hashcode: ").append(hashCode()).append(", ")
        .append("_id: ").append(recordId).append(", ")
        .append("fileId: ").append(fileId).append(", ")
        .append("fileName: ").append(fileName).append(", ")
        .append("filePath: ").append(filePath).append(", ")
        .append("fullSize: ").append(fullSize).append(", ")
        .append("completeSize: ").append(completeSize).append(", ")
        .append("content: ").append(content).append(", ")
        .append("unread: ").append(unread).append(", ")
        .append("peerId: ").append(peerId).append(", ")
        .append("extraId: ").append(extraId).append(", ")
        .append("state: ").append(state).append(", ")
        .append("date: ").append(date).append(", ")
        .append("first: ").append(first).append(", ")
        .append("fileKey: ").append(fileKey).append(", ")
        .append("fileNonce: ").append(fileNonce).append(", ")
        .append("fileType: ").append(fileType).append(", ")
        .append("thumbHash: ").append(thumbHash).append("]").toString();
    }
}
