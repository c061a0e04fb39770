/*
 * Models a cloud file entry with its size, hashes, key material, local and encrypted paths and
 * transfer status, and maps database rows onto shared instances. fromCursor reads fileid and
 * returns the FileRecordCache entry if one exists. Otherwise it builds the record from all
 * columns, copies _id into recordId and caches it under fileId. save and delete forward to
 * CloudFileDao, and equality follows fileId, the same key the cache uses.
 */
package org.rennenix.mixun.data.model;

import android.database.Cursor;

import org.rennenix.mixun.config.ConfigBase;
import org.rennenix.mixun.data.cache.FileRecordCache;
import org.rennenix.mixun.dao.CloudFileDao;

public class FileRecord extends ConfigBase {
    /**
     * Has no explicit default, so it is 0 on constructed records until fromCursor sets it from
     * _id.
     */
    public long recordId;
    public String fileId = "";
    public String fileName = "";
    public String fileType = "";
    public String comeTime = "";
    public long fileSize = 0;
    public String fileHash = "";
    public String fileKey = "";
    public String fileNonce = "";

    public String peerId = "";
    public String filePath = "";
    public String encryptFilePath = "";
    public long completeSize = 0;
    public int status = 0;
    public boolean unread = true;
    public boolean first = true;
    public String extra = "";

    /**
     * pendingSync and cancelled start as false, and fromCursor neither reads nor sets them.
     */
    public boolean pendingSync = false;
    public boolean cancelled = false;

    /**
     * The comingTime argument is stored as comeTime; recordId, pendingSync and cancelled are left
     * untouched.
     */
    public FileRecord(String peerId, String fileId, String fileName,
                      String fileType, long fileSize, long completeSize, String filePath, String encryptFilePath, String comingTime,
                      String fileHash, String fileKey, String fileNonce, int status, boolean unread, boolean first, String extra) {
        this.peerId = peerId;
        this.fileId = fileId;
        this.fileName = fileName;
        this.fileType = fileType;
        this.fileSize = fileSize;
        this.completeSize = completeSize;
        this.filePath = filePath;
        this.encryptFilePath = encryptFilePath;
        this.comeTime = comingTime;
        this.fileHash = fileHash;
        this.fileKey = fileKey;
        this.fileNonce = fileNonce;
        this.status = status;
        this.unread = unread;
        this.first = first;
        this.extra = extra;
    }

    public FileRecord() {
    }

    public static FileRecord fromCursor(Cursor dbCursor) {
        FileRecord fileRecord = null;
        try {
            String fileId = dbCursor.getString(dbCursor.getColumnIndex("fileid"));
            // On a hit the shared cached object is returned at once, so fields changed on it in
            // memory, such as completeSize or status, take precedence over the row.
            fileRecord = (FileRecord) FileRecordCache.getInstance().get(fileId);
            if (fileRecord != null) {
                return fileRecord;
            }
            long recordId = dbCursor.getLong(dbCursor.getColumnIndex("_id"));
            String peerId = dbCursor.getString(dbCursor.getColumnIndex("peerid"));
            String fileName = dbCursor.getString(dbCursor.getColumnIndex("file_name"));
            String fileType = dbCursor.getString(dbCursor.getColumnIndex("file_type"));
            long fileSize = dbCursor.getLong(dbCursor.getColumnIndex("file_size"));
            String date = dbCursor.getString(dbCursor.getColumnIndex("time"));
            fileId = dbCursor.getString(dbCursor.getColumnIndex("fileid"));

            String fileHash = dbCursor.getString(dbCursor.getColumnIndex("file_hash"));
            String fileKey = dbCursor.getString(dbCursor.getColumnIndex("file_key"));
            String fileNonce = dbCursor.getString(dbCursor.getColumnIndex("file_nonce"));

            String filePath = dbCursor.getString(dbCursor.getColumnIndex("file_path"));
            String encryptfilePath = dbCursor.getString(dbCursor.getColumnIndex("encrypt_file_path"));
            String extra = dbCursor.getString(dbCursor.getColumnIndex("extra"));

            long completeSize = dbCursor.getLong(dbCursor.getColumnIndex("complete_size"));
            // The state column fills the status field through the constructor.
            int state = dbCursor.getInt(dbCursor.getColumnIndex("state"));

            // Only a stored 1 makes unread or first true; 0 or any other value gives false.
            boolean unread = dbCursor.getInt(dbCursor.getColumnIndex("unread")) == 1 ? true : false;
            boolean first = dbCursor.getInt(dbCursor.getColumnIndex("first")) == 1 ? true : false;

            fileRecord = new FileRecord(peerId, fileId, fileName,
                    fileType, fileSize, completeSize, filePath, encryptfilePath, date,
                    fileHash, fileKey, fileNonce, state, unread, first, extra);

            fileRecord.recordId = recordId;

            // The record is cached only after recordId is set, so cache hits carry the database
            // id.
            FileRecordCache.getInstance().put(fileId, fileRecord);
        } catch (Exception e) {
            // Any failure is printed and, if it came before construction, null is returned.
            e.printStackTrace();
        }

        return fileRecord;
    }

    //保存本地数据库
    public boolean save() {
        // Returns true whatever saveEntity does; the DAO's outcome is not passed back.
        CloudFileDao.INSTANCE.saveEntity(this, false);
        return true;
    }

    //删除本地数据库
    public boolean delete() {
        // Same as save: removal is delegated and true is returned in every case.
        CloudFileDao.INSTANCE.removeEntity(this, false);
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof FileRecord))
            return false;
        FileRecord f = (FileRecord) obj;
        // Two records are equal when fileId matches, whatever their path, size or status; a null
        // fileId on this object makes the call throw.
        return this.fileId.equals(f.fileId);
    }

    @Override
    public String toString() {
        return new StringBuilder().append("[").append("hashcode: ").append(hashCode()).append(", ")
                .append("_id: ").append(recordId).append(", ")
                .append("peerId").append(peerId).append(", ")
                .append("fileId").append(fileId).append(", ")
                .append("fileName: ").append(fileName).append(", ")
                .append("fileType: ").append(fileType).append(", ")
                .append("fileSize: ").append(fileSize).append(", ")
                .append("completeSize: ").append(completeSize).append(", ")
                .append("filePath: ").append(filePath).append(", ")
                .append("encryptFilePath: ").append(encryptFilePath).append(", ")
                .append("comeTime: ").append(comeTime).append(", ")
                .append("hash: ").append(fileHash).append(", ")
                .append("fileKey: ").append(fileKey).append(", ")
                .append("nonce: ").append(fileNonce).append(", ")
                .append("status: ").append(status).append(", ")
                .append("unread: ").append(unread).append(", ")
                .append("first: ").append(first).append(", ")
                .append("extra: ").append(extra).append("]").toString();
    }
}
