/*
 * Provides a lazily built singleton for the encrypted contact store, which holds peers, chat
 * sessions and rooms. The constructor calls ensureWritable and then closeDatabases. getDatabase
 * hands out getWritableDatabase. release calls close before dropping the instance, so the next
 * getInstance rebuilds it on whatever path it is given.
 */
package org.rennenix.mixun.database;

import net.sqlcipher.database.SQLiteDatabase;

import org.rennenix.mixun.util.Logger;

public class ContactDatabase extends BaseDatabase {

	private static volatile ContactDatabase instance;
	protected static final String TAG = ContactDatabase.class.getSimpleName();

	private ContactDatabase(String path) {
		super("contact", path, null, 1);
		ensureWritable();
		closeDatabases();
	}

	/**
	 * Only the first path passed is used until release clears the instance.
	 */
	public static synchronized ContactDatabase getInstance(String path) {
		if (instance == null) {
			synchronized (ContactDatabase.class) {
				if (instance == null) {
					instance = new ContactDatabase(path);
				}
			}
		}
		return instance;
	}

	public static synchronized void release() {
		if (instance != null) {
			instance.close();
			instance = null;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// peerid is UNIQUE, so each peer has at most one row. peer_name defaults to the empty
		// string and friend defaults to 0, while pinyin, phone and head_hash must be given.
		String sql = "CREATE TABLE IF NOT EXISTS tb_peer(_id  INTEGER PRIMARY KEY AUTOINCREMENT, peerid TEXT UNIQUE NOT NULL, peer_name TEXT NOT NULL DEFAULT '', peer_remark TEXT, pinyin TEXT NOT NULL,  phone TEXT NOT NULL, head_hash TEXT NOT NULL, update_time TEXT, friend INTEGER NOT NULL DEFAULT 0)";
		db.execSQL(sql);
		Logger.log(TAG, "db sql:" + sql);

		// index
		sql = "CREATE INDEX IF NOT EXISTS ipeer ON tb_peer (peerid,peer_name,peer_remark,pinyin,phone,head_hash,update_time,friend)";
		db.execSQL(sql);
		Logger.log(TAG, "index sql:" + sql);

		// No column here is UNIQUE, so the schema accepts several session rows for one peerid.
		// recent_msg starts empty, and unread_count and type start at 0.
		sql = "CREATE TABLE IF NOT EXISTS tb_session ( _id  INTEGER PRIMARY KEY AUTOINCREMENT, peerid TEXT NOT NULL, last_time TEXT NOT NULL, recent_msg TEXT NOT NULL DEFAULT '', unread_count INTEGER NOT NULL DEFAULT 0, type INTEGER NOT NULL DEFAULT 0 ) ";
		db.execSQL(sql);
		Logger.log(TAG, "db sql:" + sql);

		sql = "CREATE INDEX IF NOT EXISTS isession ON tb_session ( peerid,last_time,recent_msg,unread_count, type )";
		db.execSQL(sql);
		Logger.log(TAG, "index sql:" + sql);

		// roomid is UNIQUE. tip_status defaults to 1, while allow_change, advance and unread_count
		// default to 0. room_type has no default, so every insert must set it.
		sql = "CREATE TABLE IF NOT EXISTS tb_room(_id  INTEGER PRIMARY KEY AUTOINCREMENT, roomid TEXT UNIQUE NOT NULL, ownerid TEXT NOT NULL, room_name TEXT NOT NULL, pinyin TEXT NOT NULL,  head_hash TEXT, update_time TEXT, recent_msg TEXT , unread_count INTEGER NOT NULL DEFAULT 0, maskid TEXT, tip_status INTEGER NOT NULL DEFAULT 1, allow_change INTEGER NOT NULL DEFAULT 0, advance INTEGER NOT NULL DEFAULT 0, room_type INTEGER NOT NULL, private_key TEXT,public_key TEXT,nonce TEXT)";
		db.execSQL(sql);
		Logger.log(TAG, "db sql:" + sql);

		// index
		sql = "CREATE INDEX IF NOT EXISTS iroom ON tb_room (roomid,ownerid ,room_name,pinyin,head_hash,update_time,recent_msg,tip_status,maskid,allow_change,advance,room_type,private_key,public_key,nonce)";
		db.execSQL(sql);
		Logger.log(TAG, "index sql:" + sql);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Returns the inherited getWritableDatabase result directly rather than a cached field.
	 */
	public SQLiteDatabase getDatabase() {
		return getWritableDatabase();
	}

}
