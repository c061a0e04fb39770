/*
 * Holds one received file record and turns database cursor rows into entities. fromCursor checks
 * RoomFileCache by the row's fileid and builds, caches and returns a new entity only on a miss, so
 * while cached each fileId maps to one shared object. equals compares fileId alone, matching that
 * cache key, and save passes the entity to RoomCloudFileDao for writing.
 */
package org.rennenix.mixun.data.model;

import android.database.Cursor;

import org.rennenix.mixun.cache.RoomFileCache;
import org.rennenix.mixun.config.ConfigBase;
import org.rennenix.mixun.dao.RoomCloudFileDao;

/**
 * 文件实体，加载对应cursor
 */

public class FileEntity extends ConfigBase {

	/**
	 * Sets the transfer, crypto and flag fields; rowId keeps its default and deleted and hidden
	 * stay false until set directly.
	 */
	public FileEntity(String roomId, String peerId, String fileId,
			String fileName, String fileType, long fileSize, long completeSize,
			String filePath, String encryptFilePath, String comeTime,
			String hash, String fileKey, String nonce, int status,
			boolean unread, boolean first, String extra) {
		this.roomId = roomId;
		this.peerId = peerId;
		this.fileId = fileId;
		this.fileType = fileType;
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.completeSize = completeSize;
		this.filePath = filePath;
		this.encryptFilePath = encryptFilePath;
		this.comeTime = comeTime;

		this.hash = hash;
		this.fileKey = fileKey;
		this.nonce = nonce;

		this.status = status;
		this.unread = unread;
		this.first = first;
		this.extra = extra;
	}

	public FileEntity() {
	}

	/**
	 * Unlike the rowId fields of the other entities it has no initializer, so a new entity reads 0
	 * until fromCursor fills it from _id.
	 */
	public long rowId;// 数据库中的ID
	public String fileId = "";
	public String roomId = "";
	public String fileName = "";
	public String fileType = "";// 文件类型
	public String comeTime = "";// 接收文件的时间
	public long fileSize = 0;// 文件大小
	public String hash = "";
	public String fileKey = "";
	public String nonce = "";
	public String peerId = "";// 发送该文件的peerid
	public String filePath = "";// 原始文件路径
	public String encryptFilePath = "";// 加密文件路径
	public long completeSize = 0;// 文件当前完成大小
	public int status = 0;// 文件传输状态
	public boolean unread = true;// 是否未读
	public boolean first = true;
	public String extra = "";// 文件额外信息
	/**
	 * fromCursor never reads these two flags, so a freshly built entity has both false.
	 */
	public boolean deleted = false;// 文件是否被删除
	public boolean hidden = false;// 文件是否被隐藏

	/**
	 * On a cache hit the stored entity is returned without reading any other column. Exceptions
	 * are printed and swallowed, so the result is null when a read fails before the entity is
	 * built.
	 */
	public static FileEntity fromCursor(Cursor cursor) {
		FileEntity fileEntity = null;
		String fileId = null;
		try {
			fileId = cursor.getString(cursor
					.getColumnIndex("fileid"));
			fileEntity = (FileEntity) RoomFileCache.getInstance().get(
					fileId);
			if (fileEntity != null) {
				return fileEntity;
			}

			long rowId = cursor.getLong(cursor.getColumnIndex("_id"));
			String peerId = cursor.getString(cursor
					.getColumnIndex("peerid"));
			String fileName = cursor.getString(cursor
					.getColumnIndex("file_name"));
			String fileType = cursor.getString(cursor
					.getColumnIndex("file_type"));
			long fileSize = cursor.getLong(cursor
					.getColumnIndex("file_size"));
			// The time column feeds comeTime.
			String comeTime = cursor.getString(cursor
					.getColumnIndex("time"));
			fileId = cursor.getString(cursor
					.getColumnIndex("fileid"));
			String roomId = cursor.getString(cursor
					.getColumnIndex("roomid"));

			// hash, fileKey and nonce come from the file_hash, file_key and file_nonce columns.
			String hash = cursor.getString(cursor
					.getColumnIndex("file_hash"));
			String fileKey = cursor.getString(cursor
					.getColumnIndex("file_key"));
			String nonce = cursor.getString(cursor
					.getColumnIndex("file_nonce"));
			String filePath = cursor.getString(cursor
					.getColumnIndex("file_path"));
			String encryptFilePath = cursor.getString(cursor
					.getColumnIndex("encrypt_file_path"));
			String extra = cursor.getString(cursor
					.getColumnIndex("extra"));

			long completeSize = cursor.getLong(cursor
					.getColumnIndex("complete_size"));

			// The transfer status is kept in the column named state, not status.
			int status = cursor.getInt(cursor
					.getColumnIndex("state"));

			int unreadInt = cursor.getInt(cursor
					.getColumnIndex("unread"));
			int firstInt = cursor.getInt(cursor
					.getColumnIndex("first"));
			// Both flags are true only for a stored 1; 0 or any other value gives false.
			boolean unread = (unreadInt == 1);
			boolean first = (firstInt == 1);

			fileEntity = new FileEntity(roomId, peerId, fileId, fileName,
					fileType, fileSize, completeSize, filePath, encryptFilePath,
					comeTime, hash, fileKey, nonce, status, unread, first,
					extra);
			fileEntity.rowId = rowId;
			// Later lookups of this fileId return this instance, so field changes made by one
			// holder are seen by all.
			RoomFileCache.getInstance().put(fileId, fileEntity);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileEntity;
	}

	public boolean save() {
		RoomCloudFileDao fileDao = RoomCloudFileDao.INSTANCE;
		fileDao.saveEntity(this, false);
		// True is returned whenever saveEntity returns without throwing; its outcome is not
		// checked.
		return true;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || !(obj instanceof FileEntity))
			return false;
		FileEntity cf = (FileEntity) obj;
		// Equality rests on fileId only: two entities with the same fileId but different paths or
		// status are equal.
		return fileId.equals(cf.fileId);
	}

	@Override
	public String toString() {
		String hash = "[hashcode: " + hashCode() + ", ";
		String id = "_id: " + rowId + ", ";
		String peerId = "peerId:" + this.peerId + ", ";
		String roomId = "roomid:" + this.roomId + ", ";
		String fileId = "fileId" + this.fileId + ", ";
		String fileName = "fileName: " + this.fileName + ", ";
		String fileType = "fileType: " + this.fileType + ", ";
		String fileSize = "fileSize: " + this.fileSize + ", ";
		String completeSize = "completeSize: " + this.completeSize + ", ";
		String filePath = "filePath: " + this.filePath + ", ";
		String encryptFilePath = "encryptFilePath: " + this.encryptFilePath
				+ ", ";
		String comeTime = "comeTime: " + this.comeTime + ", ";
		String hash1 = "hash: " + this.hash + ", ";
		String fileKey = "fileKey: " + this.fileKey + ", ";
		String nonce = "nonce: " + this.nonce + ", ";

		String status = "status: " + this.status + ", ";
		String unread = "unread: " + this.unread + ", ";
		String first = "first: " + this.first + ", ";
		String extra = "extra: " + this.extra + "]";

		return hash + id + peerId + roomId + fileId + fileName + fileType
				+ fileSize + completeSize + filePath + encryptFilePath
				+ comeTime + hash1 + fileKey + nonce + status + unread
				+ first + extra;
	}
}
