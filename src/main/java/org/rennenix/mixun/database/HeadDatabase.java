/*
 * Manages a plain SQLite head database and keeps a downloaded copy of it in step with a remote
 * hash. updateHeadDatabase fetches a JSON descriptor and compares its hash with the one stored in
 * Preferences. When they differ or the file is gone, it calls downloadHeadDatabase and then
 * checkFileHash before saving the new hash. The helper side caches one writable handle in
 * database, opened by openDatabase and released by closeDatabase. The only instance is built
 * through HeadDatabaseHolder.
 */
package org.rennenix.mixun.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.alibaba.sdk.android.oss.util.OSSToolKit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.NoSuchAlgorithmException;

import org.abstractj.kalium.encoders.Encoder;
import org.json.JSONException;
import org.json.JSONObject;

import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.api.StoragePaths;
import org.rennenix.mixun.api.http.ServerAddress;

public class HeadDatabase extends DatabaseHelper {

	protected static final String TAG = HeadDatabase.class.getSimpleName();
	protected SQLiteDatabase database;

	/**
	 * Opening and then closing here means the first getWritableDatabase happens at construction,
	 * and no handle stays cached afterward.
	 */
	HeadDatabase(Context context) {
		super(context, "head", null, 3);
		openDatabase();
		closeDatabase();
	}

	/**
	 * HeadDatabaseHolder is initialised on its first use, so the database is built on the first
	 * call here. The JVM's class-initialisation lock keeps it to one instance.
	 */
	public static HeadDatabase getInstance() {
		return HeadDatabaseHolder.instance;
	}

	/**
	 * 校验hash值是否正确
	 */
	public static boolean checkFileHash(String hash) {
		boolean isMatch = false;
		// The path is headDir with "head" appended and no separator added, so headDir must already
		// end with one.
		File file = new File(StoragePaths.headDir + "head");
		String fileHash;
		try {
			// The file's MD5 is hex-encoded and compared exactly, so the expected hash must match
			// the encoder's letter case. A digest or I/O error leaves the result false.
			fileHash = Encoder.HEX.encode(OSSToolKit.calFileMd5sum(file.getAbsolutePath()));
			Log.d(TAG, "hash==" + hash + ",fileHash==" + fileHash);
			if (hash.equals(fileHash)) {
				isMatch = true;
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return isMatch;
	}

	/**
	 * 下载数据库
	 */
	public static boolean downloadHeadDatabase() {
		boolean isFinish = false;
		Log.v(TAG, "download head database...");
		OSSService ossService = OSSServiceProvider.getService();
		// These are global defaults set on the service, not options for this one download.
		ossService.setGlobalDefaultHostId("oss-cn-beijing.aliyuncs.com");
		ossService.setGlobalDefaultACL(AccessControlList.PUBLIC_READ);
		OSSBucket bucket = ossService.getOssBucket("cdn-bucket");
		bucket.setBucketHostId("oss-cn-beijing.aliyuncs.com");
		OSSFile ossFile = ossService.getOssFile(bucket, "headdb/head");
		try {
			// On any exception the stored head hash is cleared, so the next update sees no local
			// hash and downloads again.
			ossFile.downloadTo(StoragePaths.headDir + "head");
		} catch (OSSException e) {
			e.printStackTrace();
			Preferences.getInstance().clearHeadHash();
			Log.w(TAG, "download failed...");
			return isFinish;
		} catch (Exception e) {
			e.printStackTrace();
			Preferences.getInstance().clearHeadHash();
			Log.w(TAG, "download failed...");
			return isFinish;
		}
		Log.i(TAG, "download finished...");
		return isFinish = true;
	}

	public static JSONObject fetchUpdateInfo() {
		JSONObject jsonObj = null;
		InputStream is = null;
		BufferedReader reader = null;
		try {
			URL url = new URL(ServerAddress.of("https://cdn-bucket.example/headdb%2Fupdate.json"));
			// 打开连接
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setDoInput(true);
			httpURLConnection.connect();
			is = httpURLConnection.getInputStream();
			reader = new BufferedReader(new InputStreamReader(is));
			StringBuffer sb = new StringBuffer();
			String line = null;
			// Lines are joined without their line breaks, which JSON parsing tolerates. Any
			// failure on the way, including bad JSON, returns null.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			// 返回json格式数据
			jsonObj = new JSONObject(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The two streams are closed in separate try blocks, so an error closing one does not
			// skip the other.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return jsonObj;
	}

	/**
	 * 更新数据库
	 */
	public static boolean updateHeadDatabase() {
		boolean isSuccess = false;
		// A null result makes the method return false without touching the local file or the
		// stored hash.
		JSONObject jsonObj = fetchUpdateInfo();
		try {
			String localHash = Preferences.getInstance().getHeadHash();
			Log.v(TAG, "local hash = " + localHash);
			// The directory is created before any download because the target file lives directly
			// inside it.
			File file = new File(StoragePaths.headDir);
			if (!file.exists()) {
				file.mkdirs();
			}
			File headFile = new File(StoragePaths.headDir + "head");
			if (jsonObj != null) {
				// 如果存在更新
				String hash = jsonObj.getString("hash");
				Log.v(TAG, "new head hash = " + hash);
				// Example: a stored hash that is empty or "h0" against a remote "h1" takes this
				// branch. A stored "h1" against a remote "h1" with the file present downloads
				// nothing and only writes "h1" again.
				if (TextUtils.isEmpty(localHash) || !localHash.equals(hash)) {
					// 如果本地hash与配置hash为空或者不相等
					if (headFile.exists()) {
						// 如果文件地址存在，删除该文件
						headFile.delete();
					}
					// Clearing before downloading means an interrupted download or a failed check
					// leaves no stored hash, so the next run retries.
					Preferences.getInstance().clearHeadHash();
					if (!downloadHeadDatabase()) {
						// 如果下载失败
						return isSuccess;
					}
					if (!checkFileHash(hash)) {
						return isSuccess;
					}
				} else {
					// 如果hash值相同，判断文件地址是否存在
					if (localHash.equals(hash) && !headFile.exists()) {
						Preferences.getInstance().clearHeadHash();
						if (!downloadHeadDatabase()) {
							// 如果下载失败
							return isSuccess;
						}
						if (!checkFileHash(hash)) {
							return isSuccess;
						}
					}
				}
				// This is reached only when the file was just verified or already present, so the
				// stored hash is never saved for a failed download.
				Preferences.getInstance().setHeadHash(hash);
				isSuccess = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS tb_head ( _id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT NOT NULL, name TEXT NOT NULL, hash TEXT )");
		Log.d(TAG, "db_head is create...");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only logs the two versions; no schema change is applied.
		Log.v(TAG, "oldVersion = " + oldVersion + ", newVersion = " + newVersion);
	}

	public void openDatabase() {
		// Reuses the cached handle, so repeated calls open at most one until closeDatabase resets
		// the field.
		database = database == null ? getWritableDatabase() : database;
	}

	public SQLiteDatabase getDatabase() {
		openDatabase();
		return database;
	}

	public void closeDatabase() {
		if (database != null) {
			database.close();
			// Nulling the field lets the next openDatabase fetch a fresh handle.
			database = null;
		}
	}
	
}
