/*
 * Keeps one process-wide object for the encrypted cloud-file store, whose single table records
 * each transfer's identity, key material, paths, byte progress and read state. getInstance builds
 * the object on the first call, and the constructor runs ensureWritable and then closeDatabases.
 * release closes it and drops the reference, so a later getInstance builds a new one.
 */
package org.rennenix.mixun.database;

import net.sqlcipher.database.SQLiteDatabase;

import org.rennenix.mixun.util.Logger;

public class CloudFileDatabase extends BaseDatabase {

	private static volatile CloudFileDatabase instance;
	protected static final String TAG = CloudFileDatabase.class
			.getSimpleName();

	private CloudFileDatabase(String path) {
		super("cloudfile", path, null, 1);
		ensureWritable();
		closeDatabases();
	}

	/**
	 * The path given on the first call is kept. Later calls return the existing object and ignore
	 * their argument until release runs.
	 */
	public static synchronized CloudFileDatabase getInstance(String path) {
		if (instance == null) {
			synchronized (CloudFileDatabase.class) {
				if (instance == null) {
					instance = new CloudFileDatabase(path);
				}
			}
		}
		return instance;
	}
	
	public static synchronized void release(){
		if(instance != null){
			instance.closeDatabases();
			instance = null;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// complete_size defaults to 0, so a new row starts with no bytes counted. file_size,
		// encrypt_file_path and extra may be null, and every other column must be supplied on
		// insert.
		String sql = "CREATE TABLE IF NOT EXISTS tb_cloud_file ( _id  INTEGER PRIMARY KEY AUTOINCREMENT, fileid TEXT NOT NULL, file_name TEXT NOT NULL, file_type TEXT NOT NULL, file_size  INTEGER, time TEXT NOT NULL, file_hash TEXT NOT NULL, file_key TEXT NOT NULL, file_nonce TEXT NOT NULL, peerid TEXT NOT NULL,file_path TEXT NOT NULL,encrypt_file_path TEXT,complete_size INTEGER NOT NULL DEFAULT 0,state INTEGER NOT NULL,unread INTEGER NOT NULL,first INTEGER NOT NULL,extra TEXT ) ";
		db.execSQL(sql);
		Logger.log(TAG, "table cloudfile sql:" + sql);

		// The composite index leads with fileid, so SQLite can use it for lookups that filter on
		// fileid or on a leftmost run of these columns.
		sql = "CREATE INDEX IF NOT EXISTS icloudfile ON tb_cloud_file(fileid,file_name,file_type,file_size, file_hash, peerid, file_path, unread, first )";
		db.execSQL(sql);
		Logger.log(TAG, "index cloudfile sql:" + sql);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * ensureWritable runs on every call before writableDb is returned, because the constructor
	 * ends with closeDatabases.
	 */
	public SQLiteDatabase getDatabase() {
		ensureWritable();
		return writableDb;
	}

}
