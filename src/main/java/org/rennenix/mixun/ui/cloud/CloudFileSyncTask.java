/*
 * Pulls the whole cloud file listing from the service on a background thread and decrypts each
 * entry's metadata with the user's password. It merges the result with the activity's current list
 * inside one database transaction. Records already stored keep their fields but get a refreshed
 * name and paths, and unknown uuids become new records. After saving, the pending list is reread
 * from the store and swapped into the adapter on the UI thread, which also stops the
 * pull-to-refresh spinner.
 */
package org.rennenix.mixun.ui.cloud;

import android.os.AsyncTask;
import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.api.StoragePaths;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.FileRecord;
import org.rennenix.mixun.util.FileUtils;
import org.rennenix.mixun.util.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

class CloudFileSyncTask extends AsyncTask<Void, Void, List<FileRecord>> {
	final CloudFileActivity activity;
	
	CloudFileSyncTask(CloudFileActivity activity) {
		this.activity = activity;
	}

	/**
	 * Builds the local path for a decrypted file name, and returns null if canonicalizing fails or
	 * the result leaves the cloud file directory. For example, a name of "../x" resolves outside
	 * the directory and gives null. The separator is appended to basePath so that a sibling
	 * directory whose name merely starts with the same text is also rejected.
	 */
	private static String cloudFilePath(String name) {
		String path = StoragePaths.cloudFileDir + name;
		try {
			String basePath = new File(StoragePaths.cloudFileDir).getCanonicalPath();
			String targetPath = new File(path).getCanonicalPath();
			if (!targetPath.startsWith(basePath + File.separator))
				return null;
		} catch (IOException e) {
			return null;
		}
		return path;
	}
	
	/**
	 * Returns null on any failure (no total, a null listing, a thrown exception), so updateList
	 * leaves the shown list alone; on success it returns the store's pending list rather than
	 * receFile.
	 */
	protected List<FileRecord> syncCloudFiles(Void... params) {
		long startTime = System.currentTimeMillis();
		try {
			JSONObject cloud = AppController.getServiceManager().getFileTotal("cloud");
			if (cloud == null)
				return null;
			// total becomes the upper bound of the listing request, so one call fetches every file
			// from index 0 up to it.
			String total = cloud.getString("total");
			// [0-total]
			JSONObject result = AppController.getServiceManager().listFiles("cloud", "0", total);

			List<FileRecord> receFile = null;
			if (result != null) {
				receFile = new LinkedList<FileRecord>();
				// The password is read once and shared by every decryptField call in this sync.
				String password = Preferences.getInstance().getDecryptedPassword();
				JSONArray array = result.getJSONArray("list");
				Logger.d(CloudFileActivity.TAG, "recovery file count = " + array.length());
				for (int i = 0; i < array.length(); i++) {
					JSONObject filejson = array.getJSONObject(i);
					String uuid = filejson.getString("uuid");
					String filename = filejson.getString("filename");
					String hash = filejson.getString("hash");
					String key = filejson.getString("key");
					String length = filejson.getString("length");
					String from = filejson.getString("from");
					String time = filejson.getString("date");
					String nonce = filejson.getString("nonce");
					Logger.trace(CloudFileActivity.TAG, "cloud filenonce:" + nonce);
					// uuid对应的数据是否存在
					FileRecord bean = DatabaseManager.getCloudFileStore().getByFileId(uuid);
					// A new uuid gets a fresh record. A stored uuid keeps its record and only has
					// its name and paths refreshed. Decryption in that second branch sits outside
					// the per-entry try, so a failure there reaches the outer catch and the whole
					// sync returns null.
					if (bean == null) {
						bean = new FileRecord();
						bean.fileId = uuid;
						// 解析失败的条目跳过
						try {
							bean.comeTime = time;
							// Each field is decrypted separately with the entry's shared nonce,
							// and the map's "data" entry is what gets stored.
							bean.fileHash = (String) activity.decryptField(nonce, password, hash).get("data");
							String fnString = (String) activity.decryptField(nonce, password, filename).get("data");
							// New entries always Base64-decode the decrypted name, whereas stored
							// entries decode only when isBase64Name says so.
							bean.fileName = new String(Base64.decode(fnString, Base64.DEFAULT));
							String size = (String) activity.decryptField(nonce, password, length).get("data");
							bean.fileSize = Long.valueOf(size);
							bean.fileKey = (String) activity.decryptField(nonce, password, key).get("data");
							// fileNonce is taken from the "nonce" entry of the same kind of key
							// decryption as the line above.
							String fileNonce = (String) activity.decryptField(nonce, password, key).get("nonce");
							bean.fileNonce = fileNonce;
						} catch (Exception e) {
							continue;
						}
						bean.fileType = "file";
						// A name that would leave the cloud directory drops the new entry
						// entirely.
						String path = cloudFilePath(bean.fileName);
						if (path == null)
							continue;
						bean.filePath = path;
						bean.encryptFilePath = FileUtils.cacheFilePath(bean.filePath);
						bean.peerId = from;
						bean.status = 300007;
					} else {
						// 已存在则检查文件名是否一致，不一致时更新
						String fname = (String) activity.decryptField(nonce, password, filename).get("data");
						// 按来源判断是否需要用BASE64解码文件名
						if (CloudFileActivity.isBase64Name(fname)) {
							fname = new String(Base64.decode(fname, Base64.DEFAULT));
						}
						// An unsafe name here leaves the stored name and paths as they were, but
						// the record is still added to the results.
						String path = cloudFilePath(fname);
						if (path != null) {
							if (!bean.fileName.equals(fname)) {
								bean.fileName = fname;
							}
							bean.filePath = path;
							bean.encryptFilePath = FileUtils.cacheFilePath(bean.filePath);
						}
					}
					Logger.d(CloudFileActivity.TAG, "cloudBean  " + i + bean.toString());
					// 加入结果列表
					receFile.add(bean);
				}
			}

			// Null here means the listing itself came back null, so nothing is deleted or saved.
			if (receFile == null)
				return null;
			// 当前列表中不在服务器结果内的文件删除
			SQLiteDatabase db = DatabaseManager.getCloudFileDb().getDatabase();
			// setTransactionSuccessful is reached only when every delete and save returns
			// normally; otherwise endTransaction in finally closes the transaction unmarked and
			// the outer catch returns null.
			db.beginTransaction();
			try {
			// Local files missing from the server result are deleted, except those with status
			// 300003, 300006 or 300050. Those are appended to receFile, so they are saved again
			// and survive. The membership test uses FileRecord's equals.
			for (Iterator<FileRecord> iterator = activity.fileList.iterator(); iterator.hasNext();) {
				FileRecord file = iterator.next();
				if (!receFile.contains(file)) {
					// 处于以下状态的文件保留
					if (file.status != 300003
							&& file.status != 300006
							&& file.status != 300050) {
						file.delete();
						Logger.d(CloudFileActivity.TAG, "delete cloudbean" + file.status + file.toString());
					} else {
						receFile.add(file);
					}
				}
			}
			// 同步到数据库
			for (FileRecord file : receFile)
				file.save();

			db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		long endTime = System.currentTimeMillis();
		Logger.d(CloudFileActivity.TAG, "total time = " + (endTime - startTime) + "ms");
		// The list is reread from the store, so the UI shows what listPending yields after the
		// saves.
		List<FileRecord> list = DatabaseManager.getCloudFileStore().listPending();
		return list;
	}

	protected void updateList(List<FileRecord> list) {
		super.onPostExecute(list);
		// The spinner is stopped before the null check, so a failed sync still ends the refresh
		// animation.
		activity.refreshLayout.setRefreshing(false);
		if (null == list)
			return;
		else {
			activity.fileList.clear();
			activity.fileList.addAll(list);
			activity.adapter.setItems(activity.fileList);
			activity.adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected List<FileRecord> doInBackground(Void... params) {
		return syncCloudFiles(params);
	}

	@Override
	protected void onPostExecute(List<FileRecord> result) {
		updateList(result);
	}

}
