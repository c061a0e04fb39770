/*
 * Persists file attachment records (ExtraRecord) in the tb_file_extra table of the message
 * database and keeps FileCache in step with each save and delete. Saves go through saveFile, which
 * upserts by recordId and then replaces the cache entry. Deletes go through deleteFile, which
 * removes the row and, for images, the files on disk once no other row shares their hashes.
 * Lookups query by file id, hash pair, type or extra id, and findByFileId checks the cache before
 * the database.
 */
package org.rennenix.mixun.dao;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.cache.FileCache;
import org.rennenix.mixun.data.model.ExtraRecord;

public class FileExtraDao extends BaseDao{

	protected static final String TAG = FileExtraDao.class.getSimpleName();
	
	public static final FileExtraDao INSTANCE = new FileExtraDao();
	
	@Override
	public int getCacheSize(){
		return 19;
	}
	
	public int deleteById(long id){
		return delete("_id =?", new String[]{String.valueOf(id)});
	}
	
	@Override
	public int update(ContentValues cv, String selection, String[] selectionArgs){
		return DatabaseManager.getMessageDb().update("tb_file_extra", cv, selection, selectionArgs);
	}
	
	@Override
	public int delete(String where, String[] selectionArgs) {
		return DatabaseManager.getMessageDb().delete("tb_file_extra", where, selectionArgs);
	}
	
	// returns 0 on failure, 1 after insert, 2 after update
	protected int saveFile(ExtraRecord record){
		int result = 0;
		if(record != null){
			try{
				ContentValues cv = new ContentValues();
				cv.put("peerid", record.peerId);
				cv.put("extraid", record.extraId);
				cv.put("fileid", record.fileId);
				cv.put("file_name", record.fileName);
				cv.put("file_path", record.filePath);
				cv.put("encrypt_file_path", record.encryptFilePath);
				cv.put("file_size", record.fullSize);
				cv.put("complete_size", record.completeSize);
				cv.put("file_key", record.fileKey);
				cv.put("file_nonce", record.fileNonce);
				cv.put("file_type", record.fileType);
				cv.put("file_hash", record.fileHash);
				cv.put("thumb_hash", record.thumbHash);
				cv.put("state", record.state);
				cv.put("time", record.date);
				cv.put("unread", record.unread);
				cv.put("first", record.first);
				cv.put("extra_content", record.content);
				if(record.recordId > 0){
					update(cv, "_id = ?", new String[]{String.valueOf(record.recordId)});
					result = 2;
				}else{
					record.recordId = insert(cv);
					// An insert result of -1 returns 0 before the cache is touched, and the
					// record's recordId stays at -1.
					if (record.recordId == -1) return 0;
					result = 1;
				}
			}catch(Exception e){
				e.printStackTrace();
				return 0;
			}
			// Removing before putting leaves the cache holding this record object, including a
			// recordId just assigned by insert. An exception above returns before this point.
			FileCache.getInstance().remove(record.fileId);
			FileCache.getInstance().put(record.fileId, record);
		}
		return result;
	}
	
	@Override
	protected long insert(ContentValues cv){
		return DatabaseManager.getMessageDb().insert("tb_file_extra", null, cv);
	}
	
	@Override
	protected Cursor query2(String[] projection, String selection, String[] selectionArgs, String orderBy){
		return DatabaseManager.getMessageDb().query("tb_file_extra", projection, selection, selectionArgs, orderBy);
	}
	
	@Override
	protected Object remove(Object t){
		return deleteFile((ExtraRecord)t);
	}
	
	/**
	 * Maps the numeric type code to the string stored in file_type, e.g. 100004 becomes "image";
	 * 100001 and any unrecognised code fall back to "file". Rows come back oldest first, and an
	 * exception while reading returns what was collected so far.
	 */
	public List listByType(int fileType){
		String type = "file";
		switch (fileType) {
		case 100002:
			type = "voice";
			break;
		case 100001:
			type = "file";
			break;
		case 100004:
			type = "image";
			break;

		default:
			break;
		}
		Cursor cur = query2(null, "file_type=?", new String[]{type}, "time asc");
		List list = new LinkedList();
		try{
			if(cur != null
					&& cur.getCount() > 0){
				do{
					list.add(ExtraRecord.fromCursor(cur));
				}while(cur.moveToNext());
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cur != null){
				cur.close();
			}
		}
		return list;
	}
	
	/**
	 * A cache hit returns without a query. On a miss the first matching row is read, and null is
	 * returned when none exists.
	 */
	public ExtraRecord findByFileId(String fileId){
		ExtraRecord extra  = (ExtraRecord) FileCache.getInstance().get(fileId);
		if(extra == null){
			Cursor cur = query2(null, "fileid=?", new String[]{fileId}, null);
			try{
				if(cur != null
						&& cur.getCount() > 0){
					extra = ExtraRecord.fromCursor(cur);
				}
			}finally{
				if(cur != null){
					cur.close();
				}
			}
		}
		return extra;
	}
	
	/**
	 * Both hashes must match; when several rows share them, only the first is returned.
	 */
	public ExtraRecord findByHash(String thumbHash, String fileHash){
		Cursor cur = query2(null, "thumb_hash=? AND file_hash=?", new String[]{thumbHash, fileHash}, null);
		ExtraRecord extra = null;
		try{
			if(cur != null
					&& cur.getCount() > 0){
				cur.moveToFirst();
				extra = ExtraRecord.fromCursor(cur);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cur != null){
				cur.close();
			}
		}
		return extra;
	}
	
	@Override
	protected int save(Object t){
		return saveFile((ExtraRecord)t);
	}
	
	/**
	 * Image records with this extraId are deleted one at a time through their own delete call. A
	 * single statement then removes every row with the extraId, so non-image rows are removed only
	 * by that bulk delete, whose count is returned.
	 */
	public int deleteByExtraId(String extraId){
		Cursor cur = query2(null, "extraid=? AND file_type=?", new String[]{extraId, "image"}, null);
		try{
			if(cur != null
					&& cur.getCount() > 0){
				do{
					ExtraRecord extra = ExtraRecord.fromCursor(cur);
					extra.delete();
				}while(cur.moveToNext());
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cur != null){
				cur.close();
			}
		}
		return delete("extraid = ?", new String[]{extraId});
	}
	
	/**
	 * Returns null once a record has been handled, and returns the given null otherwise.
	 */
	protected ExtraRecord deleteFile(ExtraRecord record){
		if(record != null){
			// The row is deleted first so that the hash query below counts only other records. In
			// the other order the count would include this record, and the files would never be
			// removed.
			deleteById(record.recordId);
			if("image".equals(record.fileType)){
				// image files are only removed when no other record shares the same hashes
				Cursor cur = query2(new String[]{"file_hash","thumb_hash"}, "thumb_hash=? AND file_hash=?", new String[]{record.thumbHash, record.fileHash}, null);
				int rows = 0;
				try{
					if(cur != null
							&& cur.getCount() > 0){
						rows = cur.getCount();
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					if(cur != null){
						cur.close();
					}
				}
				// The thumbnail and the full file are each deleted only if they exist as regular
				// files, so directories and missing paths are left alone.
				if(rows == 0){
					File thumb = new File(record.getThumbPath());
					if(thumb.exists()
							&& thumb.isFile()){
						thumb.delete();
					}
					File file = new File(record.getFileDirPath());
					if(file.exists()
							&& file.isFile()){
						file.delete();
					}
				}
			}
			FileCache.getInstance().remove(record.fileId);
			record = null;
		}
		return record;
	}
	
	public void clearAll(){
		delete(null, null);
	}
}
