/*
 * Stores room cloud files in the tb_room_cloudfile table and keeps RoomFileCache, keyed by fileId,
 * in step with it. saveFile updates by rowId or inserts, then replaces the cache entry; deleteFile
 * evicts only when rows were removed. The room and peer list methods run two queries. The first
 * takes files whose state is 300006 or 300012; the second takes all matching files newest first
 * and appends only those not already listed, so those states lead. getFile reads the cache before
 * the table, and countRoomFiles counts with raw SQL.
 */
package org.rennenix.mixun.dao;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.LinkedList;
import java.util.List;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.cache.RoomFileCache;
import org.rennenix.mixun.data.model.FileEntity;
import org.rennenix.mixun.util.Logger;

public class RoomCloudFileDao extends BaseDao {
	
	public static final RoomCloudFileDao INSTANCE = new RoomCloudFileDao();
	protected final static String TAG = RoomCloudFileDao.class.getSimpleName();

	@Override
	public int getCacheSize() {
		return 34;
	}

	@Override
	public int update(ContentValues values, String whereClause, String[] whereArgs) {
		return DatabaseManager.getRoomCloudFileDb().update("tb_room_cloudfile", values, whereClause, whereArgs);
	}

	@Override
	protected int delete(String whereClause, String[] whereArgs) {
		return DatabaseManager.getRoomCloudFileDb().delete("tb_room_cloudfile", whereClause, whereArgs);
	}

	/**
	 * 根据fileId删除文件
	 * 
	 * @param fileId 文件id
	 * @return 删除的行数
	 */
	public int deleteFile(String fileId) {
		// The cache entry is dropped only when the delete removed at least one row.
		int result = delete("fileid = ?", new String[]{fileId});
		if (result > 0) RoomFileCache.getInstance().remove(fileId);
		return result;
	}

	protected FileEntity removeFile(FileEntity file) {
		// Returns the same entity whatever the delete result; a null input returns null.
		if (file == null) return null;
		int result = deleteFile(file.fileId);
		Logger.d(TAG, "删除云文件结果：：："+result);
		return file;
	}

	/**
	 * 保存文件
	 * 
	 * @param file
	 *            文件实体
	 * @return 0:失败; 1:插入成功; 2:更新成功
	 */
	protected int saveFile(FileEntity file) {
		int res = 0;
		if (file != null) {
			try {
				ContentValues values = new ContentValues();
				values.put("fileid", file.fileId);
				values.put("roomid", file.roomId);
				values.put("file_name", file.fileName);
				values.put("file_type", file.fileType);
				values.put("file_size", file.fileSize);
				values.put("time", file.comeTime);
				values.put("file_hash", file.hash);
				values.put("file_key", file.fileKey);
				values.put("file_nonce", file.nonce);
				values.put("peerid", file.peerId);
				values.put("file_path", file.filePath);
				values.put("encrypt_file_path", file.encryptFilePath);
				values.put("complete_size", file.completeSize);
				values.put("state", file.status);
				values.put("unread", file.unread);
				values.put("first", file.first);
				values.put("extra", file.extra);

				// A positive rowId selects an update by _id. res becomes 2 whatever row count
				// update returns, because that count is not read.
				if (file.rowId > 0) {
					update(values, "_id =?", new String[] { file.rowId + ""});
					res = 2;
				} else {
					// 不存在此文件，插入文件数据
					file.rowId = insert(values);
					// The new id is stored on the entity, and a non-positive id counts as failure
					// (0).
					res = file.rowId > 0 ? 1 : 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
				res = 0;
			}
			// 刷新缓存中的文件信息
			RoomFileCache.getInstance().remove(file.fileId);
			if (res > 0) RoomFileCache.getInstance().put(file.fileId, file);
		}
		return res;
	}

	@Override
	protected long insert(ContentValues values) {
		return DatabaseManager.getRoomCloudFileDb().insert("tb_room_cloudfile", null, values);
	}

	@Override
	protected Cursor query2(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return DatabaseManager.getRoomCloudFileDb().query("tb_room_cloudfile", projection, selection, selectionArgs, sortOrder);
	}

	@Override
	protected Object remove(Object obj) {
		return removeFile((FileEntity) obj);
	}

	@Override
	protected int save(Object obj) {
		return saveFile((FileEntity) obj);
	}

	/**
	 * 获取房间的文件列表(分页)
	 * 
	 * @param roomId 房间id
	 * @param offset 偏移量
	 * @param limit 限制个数
	 * @return 文件列表
	 */
	public List getRoomFiles(String roomId, int offset, int limit) {
		// Pinned-state files are read only when offset is 0. Example: offset 0 and limit 20 give
		// all pinned files plus up to 20 newest files not already listed, so the first page can
		// exceed limit. Offset 20 returns only the plain page.
		Cursor cursor = offset > 0 ? null : query2(null,
				"roomid =? and state in (?,?) ",
				new String[] { roomId,
						String.valueOf(300006),
						String.valueOf(300012) }, null);
		List recentFiles = new LinkedList();
		try {
			if (cursor != null && cursor.getCount() > 0) {
				// The do-while reads the current row before moving, so it needs the cursor from
				// query2 to be on its first row already.
				do {
					recentFiles.add(FileEntity.fromCursor(cursor));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
		}
		// limit and offset are ints appended to sortOrder to form the SQL tail.
		cursor = query2(null,
				"roomid =?",
				new String[] { roomId },
				"time desc limit " + limit + " offset " + offset);

		try {
			if (cursor != null && cursor.getCount() > 0) {
				FileEntity entity;
				do {
					entity = FileEntity.fromCursor(cursor);
					// contains checks FileEntity equality across the whole list, so a pinned file
					// that also falls in this page appears once, at the front.
					if (!recentFiles.contains(entity)) {
						recentFiles.add(entity);
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
		}
		return recentFiles;
	}

	/**
	 * 获取某个peer的文件列表
	 * 
	 * @param roomId 房间id
	 * @param peerId 传文件的peerId
	 * @return 文件列表
	 */
	public List getPeerFiles(String roomId, String peerId) {
		// Runs the same two passes as getRoomFiles, narrowed to one peer and without paging.
		Cursor cursor = query2(null, 
						"roomid =? and peerid =? and state in (?,?) ", 
						new String[] {roomId, peerId, 
								String.valueOf(300006),
								String.valueOf(300012) }, null);

		List recentFiles = new LinkedList();

		try {
			if (cursor != null && cursor.getCount() > 0) {
				do {
					recentFiles.add(FileEntity.fromCursor(cursor));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
		}
		
		cursor = query2(null,	"roomid =? and peerid =? ", 
						new String[] { roomId, peerId }, "time desc");
		
		try {
			if (cursor != null && cursor.getCount() > 0) {
				FileEntity entity;
				do {
					entity = FileEntity.fromCursor(cursor);
					if (!recentFiles.contains(entity)) {
						recentFiles.add(entity);
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
		}
		return recentFiles;
	}

	/**
	 * 根据fileId获取文件实体
	 * 
	 * @param fileId 文件id
	 * @return FileEntity 对象，不存在时为null
	 */
	public FileEntity getFile(String fileId) {
		// On a cache miss the table is read, and the entity found there is returned without this
		// method caching it.
		FileEntity file = (FileEntity) RoomFileCache.getInstance().get(fileId);
		if (file == null) {
			Cursor cursor = query2(null, "fileid=?", new String[] { fileId }, null);
			try {
				// There is no catch here, unlike in the list methods, so an exception from
				// fromCursor reaches the caller after the cursor is closed.
				if (cursor != null && cursor.getCount() > 0) {
					file = FileEntity.fromCursor(cursor);
				}
			} finally {
				if (cursor != null) cursor.close();
			}
		}
		return file;
	}

	/**
	 * 获取房间的文件列表
	 * 
	 * @param roomId 房间id
	 * @return 文件列表
	 */
	public List listRoomFiles(String roomId) {
		// Works like getRoomFiles without paging: all pinned-state files first, then every other
		// file of the room, newest first.
		Cursor cursor = query2(null,
				"roomid =? and state in (?,?) ",
				new String[] { roomId,
						String.valueOf(300006),
						String.valueOf(300012) }, null);
		List recentFiles = new LinkedList();
		try {
			if (cursor != null && cursor.getCount() > 0) {
				do {
					recentFiles.add(FileEntity.fromCursor(cursor));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
		}
		cursor = query2(null,
				"roomid =?",
				new String[] { roomId }, "time desc");
		try {
			if (cursor != null && cursor.getCount() > 0) {
				FileEntity entity;
				do {
					entity = FileEntity.fromCursor(cursor);
					if (!recentFiles.contains(entity)) {
						recentFiles.add(entity);
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
		}
		return recentFiles;
	}

	/**
	 * 获取房间的文件总数
	 * 
	 * @param roomId 房间id
	 * @return 文件数
	 */
	public int countRoomFiles(String roomId) {
		int count = 0;
		// Counts through a raw query on the underlying database. Rows with a null fileid are not
		// counted, and 0 is returned when no row comes back.
		Cursor cursor = DatabaseManager.getRoomCloudFileDb().getDatabase()
				.rawQuery("SELECT COUNT(fileid) FROM tb_room_cloudfile WHERE roomid=?", new String[] { roomId });
		try {
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				count = cursor.getInt(0);
			}
		} finally {
			if (cursor != null) cursor.close();
		}
		return count;
	}
}
