/*
 * Persists FileRecord entries in tb_cloud_file of the cloud-file database and mirrors successful
 * saves into FileRecordCache keyed by fileId. BaseDao's save and remove hooks route to
 * saveCloudFile and removeCloudFile, and deleteByFileId drops the cache entry only when rows were
 * removed. listPending builds a single list that starts with files in two given states and then
 * adds every other file, newest first.
 */
package org.rennenix.mixun.dao;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.LinkedList;
import java.util.List;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.cache.FileRecordCache;
import org.rennenix.mixun.data.model.FileRecord;
import org.rennenix.mixun.util.Logger;

/**
 * 云文件数据访问类
 * 
 */
public class CloudFileDao extends BaseDao {
	protected static final String TAG = CloudFileDao.class.getSimpleName();
	public static final CloudFileDao INSTANCE = new CloudFileDao();

	/**
	 * BaseDao passes this value as the first BusMessage argument whenever it posts a change event
	 * for cloud files.
	 */
	@Override
	public int getCacheSize() {
		return 30;
	}

	@Override
	public int update(ContentValues values, String selection, String[] selectionArgs) {
		return DatabaseManager.getCloudFileDb().update("tb_cloud_file", values, selection, selectionArgs);
	}

	@Override
	protected int delete(String selection, String[] selectionArgs) {
		return DatabaseManager.getCloudFileDb().delete("tb_cloud_file", selection, selectionArgs);
	}

	/**
	 * Returns 2 after an update when recordId is positive; 1 after an insert whose row id is not
	 * -1, which is then stored in recordId; and 0 for null input, an insert returning -1 or any
	 * exception.
	 */
	protected int saveCloudFile(FileRecord entity) {
		int result = 0;
		if (entity == null) {
			return result;
		}
		try {
			ContentValues content = new ContentValues();

			content.put("fileid", entity.fileId);
			content.put("file_name", entity.fileName);
			content.put("file_type", entity.fileType);
			content.put("file_size", entity.fileSize);

			content.put("time", entity.comeTime);

			content.put("file_hash", entity.fileHash);
			content.put("file_key", entity.fileKey);
			content.put("file_nonce", entity.fileNonce);

			content.put("peerid", entity.peerId);

			content.put("file_path", entity.filePath);
			content.put("encrypt_file_path", entity.encryptFilePath);
			content.put("complete_size", entity.completeSize);

			content.put("state", entity.status);
			content.put("unread", entity.unread);
			content.put("first", entity.first);
			content.put("extra", entity.extra);

			// An existing row is matched by its _id, so an update can also change the stored
			// fileid.
			if (entity.recordId > 0) {
				update(content, "_id =?", new String[] { entity.recordId + "" });
				result = 2;
			} else {
				long id = insert(content);
				if (id != -1) {
					entity.recordId = id;
					result = 1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = 0;
		}

		// The old cache entry is dropped first because MemoryCache.put keeps existing keys. The
		// entity is cached again only when result is 1 or 2, so a failed save leaves no cache
		// entry for this fileId.
		FileRecordCache.getInstance().remove(entity.fileId);
		if (result > 0) {
			FileRecordCache.getInstance().put(entity.fileId, entity);
		}

		return result;
	}

	@Override
	protected long insert(ContentValues values) {

		return DatabaseManager.getCloudFileDb().insert("tb_cloud_file", null, values);
	}

	@Override
	protected Cursor query2(String[] tables, String selection, String[] selectionArgs, String orderBy) {

		return DatabaseManager.getCloudFileDb().query("tb_cloud_file", tables, selection, selectionArgs, orderBy);
	}

	@Override
	protected Object remove(Object entity) {
		return removeCloudFile((FileRecord) entity);
	}

	@Override
	protected int save(Object entity) {
		return saveCloudFile((FileRecord) entity);
	}

	protected FileRecord removeCloudFile(FileRecord entity) {
		if (entity == null) {
			return null;
		}

		// The row count is only logged, and the entity is returned whether or not a row was
		// deleted.
		int rowCount = deleteByFileId(entity.fileId);

		Logger.debug(TAG, "删除云文件结果：：：" + rowCount);
		return entity;
	}

	public int deleteByFileId(String theFileId) {
		int deleteResult = delete("fileid = ?", new String[] { theFileId });
		if (deleteResult > 0)
			FileRecordCache.getInstance().remove(theFileId);
		return deleteResult;
	}

	/**
	 * A cache hit returns without querying; on a miss the first matching row is read, and null is
	 * returned when no row has this fileId.
	 */
	public FileRecord getByFileId(String fileId) {
		FileRecord item = (FileRecord) FileRecordCache.getInstance().get(fileId);
		if (item == null) {
			Cursor cursor = null;
			try {
				cursor = query2(null, "fileid=?", new String[] { fileId }, null);
				if (cursor != null && cursor.getCount() > 0) {
					item = FileRecord.fromCursor(cursor);
				}

			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return item;
	}

	/**
	 * 先列出状态为 300006、300012 的文件，再按时间倒序列出其余文件
	 */
	public List listPending() {
		// First pass: files whose state is 300006 or 300012, in the order the database returns
		// them.
		Cursor _cursor = null;

		_cursor = query2(null, "state in (?,?) ", new String[] {
				String.valueOf(300006),
				String.valueOf(300012),

		}, null);

		List list = new LinkedList();
		try {
			if (_cursor != null && _cursor.getCount() > 0) {
				do {
					FileRecord item = FileRecord.fromCursor(_cursor);
					list.add(item);
				} while (_cursor.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (_cursor != null) {
				_cursor.close();
			}
		}

		// Second pass over all files, newest first. list.contains relies on FileRecord.equals, so
		// with three files of which one is in state 300012, that one comes first and the other two
		// follow by time.
		Cursor cursor = query2(null, null, null, "time desc");
		try {
			if (cursor != null && cursor.getCount() > 0) {
				do {
					FileRecord item = FileRecord.fromCursor(cursor);

					if (!list.contains(item)) {
						list.add(item);
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}

}
