package org.rennenix.mixun.database;

import net.sqlcipher.database.SQLiteDatabase;

import org.rennenix.mixun.util.Logger;

public class RoomCloudFileDatabase extends BaseDatabase {
	private static volatile RoomCloudFileDatabase instance;
	protected static final String logTag = RoomCloudFileDatabase.class.getSimpleName();

	private RoomCloudFileDatabase(String ownerId) {
		super("roomcloudfile", ownerId, null, 1);
		// 立即测试数据库是否可写
		ensureWritable();
		// 关闭数据库
		closeDatabases();
	}

	public static synchronized RoomCloudFileDatabase getInstance(String ownerId) {
		if (instance == null) {
			synchronized (RoomCloudFileDatabase.class) {
				if (instance == null)
					instance = new RoomCloudFileDatabase(ownerId);
			}
		}

		return instance;
	}

	public static synchronized void releaseInstance() {
		if (instance == null)
			return;
		instance.closeDatabases();
		instance = null;
	}

	/**
	 * Called when the database is created for the first time. This is where the creation of tables and the initial population of the tables
	 * should happen.
	 *
	 * @param db The database.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS tb_room_cloudfile ( _id  INTEGER PRIMARY KEY AUTOINCREMENT, roomid TEXT NOT NULL, fileid TEXT NOT NULL, file_name TEXT NOT NULL, file_type TEXT NOT NULL, file_size  INTEGER, time TEXT NOT NULL, file_hash TEXT NOT NULL, file_key TEXT NOT NULL, file_nonce TEXT NOT NULL, peerid TEXT NOT NULL,file_path TEXT NOT NULL,encrypt_file_path TEXT,complete_size INTEGER NOT NULL DEFAULT 0,state INTEGER NOT NULL,unread INTEGER NOT NULL,first INTEGER NOT NULL,extra TEXT ) ";
		db.execSQL(sql);
		Logger.debug(logTag, "table room cloudfile sql:" + sql);
		sql = "CREATE INDEX IF NOT EXISTS icloudfile ON tb_room_cloudfile(roomid,fileid,file_name,file_type,file_size, file_hash, peerid, file_path, unread, first )";
		db.execSQL(sql);
		Logger.debug(logTag, "index room cloudfile sql:" + sql);
	}

	/**
	 * Called when the database needs to be upgraded. There are no schema changes yet.
	 *
	 * @param db The database.
	 * @param oldVersion The old database version.
	 * @param newVersion The new database version.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public SQLiteDatabase getDatabase() {
		ensureWritable();
		return writableDb;
	}

}
