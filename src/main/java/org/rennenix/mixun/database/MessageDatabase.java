/*
 * Defines the SQLCipher database named "message" at schema version 5, holding system, one-to-one
 * and room messages, file transfer records and friend requests. One process-wide instance is built
 * by getInstance and dropped by releaseInstance. The constructor opens a writable connection and
 * closes it at once, so a database that cannot be opened for writing fails at construction.
 * onCreate builds the full current layout, while onUpgrade walks older files forward through
 * numbered steps in order.
 */
package org.rennenix.mixun.database;

import net.sqlcipher.database.SQLiteDatabase;

import org.rennenix.mixun.util.Logger;

public class MessageDatabase extends BaseDatabase {
	/**
	 * volatile for the unlocked null check; getInstance is also synchronized on the class, so the
	 * inner block re-enters the same monitor.
	 */
	private static volatile MessageDatabase instance;

	protected static final String logTag = MessageDatabase.class.getSimpleName();

	private MessageDatabase(String ownerId) {
		// Version 5 must match the last step in onUpgrade; raising it needs a new oldVersion < 6
		// step there and the same change in onCreate.
		super("message", ownerId, null, 5);
		// 立即测试数据库是否可写
		ensureWritable();
		// 关闭数据库
		closeDatabases();
	}

	/**
	 * ownerId only matters on the first call after startup or after releaseInstance; later calls
	 * return the existing instance whatever id they pass.
	 */
	public static synchronized MessageDatabase getInstance(String ownerId) {
		if (instance == null) {
			synchronized (MessageDatabase.class) {
				if (instance == null)
					instance = new MessageDatabase(ownerId);
			}
		}
		return instance;
	}

	public static synchronized void releaseInstance() {
		if (instance == null)
			return;
		// Closes both cached connections before clearing the field, so the next getInstance builds
		// a fresh instance that opens the file again.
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
		// Every table is created in its latest layout, with server_msgid, thumb_hash and
		// tb_new_friend already present, so a new file needs no upgrade step; IF NOT EXISTS makes
		// a rerun harmless.
		Logger.info(logTag, "create message database...");
		// tb_sys_message
		String sql = "CREATE TABLE IF NOT EXISTS tb_sys_message ( _id INTEGER PRIMARY KEY AUTOINCREMENT, peerid TEXT NOT NULL, msg TEXT NOT NULL, status INTEGER NOT NULL, msg_time TEXT NOT NULL, M_unread INTEGER NOT NULL, msg_type INTEGER NOT NULL,msg_extra TEXT,server_msgid TEXT)";
		db.execSQL(sql);
		Logger.debug(logTag, "sysmessage sql:" + sql);
		sql = "CREATE INDEX IF NOT EXISTS isysmessage ON tb_sys_message ( peerid,msg,status,msg_time,M_unread,msg_type,msg_extra,server_msgid)";
		db.execSQL(sql);
		Logger.debug(logTag, "sysmessage index sql:" + sql);
		// tb_message
		sql = "CREATE TABLE IF NOT EXISTS tb_message ( _id INTEGER PRIMARY KEY AUTOINCREMENT, peerid TEXT NOT NULL, msg TEXT NOT NULL, msg_extra TEXT NOT NULL DEFAULT '', direction TEXT NOT NULL, status INTEGER NOT NULL, msg_time TEXT NOT NULL, unread INTEGER NOT NULL, msg_type INTEGER NOT NULL, server_msgid TEXT)";
		db.execSQL(sql);
		Logger.debug(logTag, "message sql:" + sql);
		sql = "CREATE INDEX IF NOT EXISTS imsg ON tb_message ( peerid,msg,msg_extra,msg_extra,direction,status,msg_time,unread,msg_type,server_msgid)";
		db.execSQL(sql);
		Logger.debug(logTag, "message index sql:" + sql);
		// tb_room_message
		sql = "CREATE TABLE IF NOT EXISTS tb_room_message (_id  INTEGER PRIMARY KEY AUTOINCREMENT, roomid TEXT NOT NULL, peerid TEXT NOT NULL, maskid INTEGER NOT NULL DEFAULT -1, msg TEXT NOT NULL, msg_extra TEXT NOT NULL DEFAULT '', unread INTEGER NOT NULL DEFAULT 0, direction INTEGER NOT NULL, status INTEGER NOT NULL, msg_time TEXT NOT NULL, msg_type INTEGER NOT NULL, server_msgid TEXT)";
		db.execSQL(sql);
		Logger.debug(logTag, "roommessage sql:" + sql);
		sql = "CREATE INDEX IF NOT EXISTS iroommsg ON tb_room_message(peerid,roomid,msg,msg_extra,direction,status,msg_time,msg_type,unread,maskid,server_msgid)";
		db.execSQL(sql);
		Logger.debug(logTag, "roommessage index sql:" + sql);
		// tb_file_extra
		sql = "CREATE TABLE IF NOT EXISTS tb_file_extra ( _id  INTEGER PRIMARY KEY AUTOINCREMENT, extraid TEXT, peerid TEXT NOT NULL, fileid TEXT NOT NULL, file_name TEXT NOT NULL, file_path TEXT NOT NULL, encrypt_file_path TEXT NOT NULL,file_size INTEGER NOT NULL, complete_size INTEGER NOT NULL, file_hash TEXT NOT NULL, file_key TEXT NOT NULL DEFAULT '', file_nonce TEXT NOT NULL DEFAULT '', file_type TEXT, thumb_hash TEXT, state INTEGER NOT NULL, unread INTEGER NOT NULL, time TEXT NOT NULL, first INTEGER NOT NULL, extra_content TEXT NOT NULL )";
		db.execSQL(sql);
		Logger.debug(logTag, "fileextra sql:" + sql);
		sql = "CREATE INDEX IF NOT EXISTS iextra ON tb_file_extra (extraid, peerid,fileid,file_name, file_path, file_hash, file_key, file_nonce, thumb_hash, state, unread, first, extra_content)";
		db.execSQL(sql);
		Logger.debug(logTag, "fileextra index sql:" + sql);
		// new friend
		sql = "CREATE TABLE IF NOT EXISTS tb_new_friend (_id INTEGER PRIMARY KEY AUTOINCREMENT, peerid TEXT NOT NULL, time TEXT NOT NULL, access INTEGER NOT NULL, iconhash TEXT NOT NULL, msg TEXT NOT NULL)";
		db.execSQL(sql);
		Logger.debug(logTag, "newfriend sql:" + sql);
		sql = "CREATE INDEX IF NOT EXISTS inewfriend ON tb_new_friend ( peerid,time,access,iconhash,msg)";
		db.execSQL(sql);
		Logger.debug(logTag, "newfriend index sql:" + sql);
	}

	/**
	 * Called when the database needs to be upgraded. Applies every schema step between the old and the new version.
	 *
	 * @param db The database.
	 * @param oldVersion The old database version.
	 * @param newVersion The new database version.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A call for the same or a lower version, or with oldVersion below 1, changes nothing.
		if (oldVersion >= newVersion || oldVersion < 1)
			return;

		// Steps are cumulative and ordered: oldVersion 2 skips this block and runs steps 3, 4 and
		// 5, while oldVersion 1 runs all four. Each block must stay guarded, because SQLite
		// rejects an ALTER TABLE that adds a column already present.
		if (oldVersion < 2) {
			Logger.info(logTag, "upgrade message db version to 2...");
			// sys_message, room_message, message get a server_msgid column
			addServerMsgIdColumns(db);
		}

		if (oldVersion < 3) {
			Logger.info(logTag, "upgrade message db version to 3...");
			addThumbHashColumn(db);
		}

		if (oldVersion < 4) {
			Logger.info(logTag, "upgrade message db version to 4...");
			// add tb_new_friend table
			createNewFriendTable(db);
		}

		// Repeats the step 4 table creation: for oldVersion 4 it creates tb_new_friend if absent,
		// and for older files it finds the table already made and IF NOT EXISTS turns it into a
		// no-op.
		if (oldVersion < 5) {
			Logger.info(logTag, "upgrade message db version to 5...");
			// add tb_new_friend table
			createNewFriendTable(db);
		}
	}

	/**
	 * Must stay identical to the tb_new_friend statements in onCreate, so upgraded and newly
	 * created files end with the same layout.
	 */
	protected void createNewFriendTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS tb_new_friend (_id INTEGER PRIMARY KEY AUTOINCREMENT, peerid TEXT NOT NULL, time TEXT NOT NULL, access INTEGER NOT NULL, iconhash TEXT NOT NULL, msg TEXT NOT NULL)";
		db.execSQL(sql);
		Logger.debug(logTag, "newfriend sql:" + sql);
		sql = "CREATE INDEX IF NOT EXISTS inewfriend ON tb_new_friend ( peerid,time,access,iconhash,msg)";
		db.execSQL(sql);
		Logger.debug(logTag, "newfriend index sql:" + sql);
	}

	protected void addThumbHashColumn(SQLiteDatabase db) {
		// tb_file_extra add new column thumb_hash
		Logger.warning(logTag, "TB_FILE_EXTRA add COL_EXTRA_THUMB_HASH column ");
		// The new column is nullable with no default, so rows written before the upgrade read
		// thumb_hash as null.
		db.execSQL("ALTER TABLE tb_file_extra ADD thumb_hash TEXT");
	}

	/**
	 * Alters three tables one after another; if one statement throws, the later ones do not run.
	 * Existing rows read server_msgid as null.
	 */
	protected void addServerMsgIdColumns(SQLiteDatabase db) {
		// tb_sys_message add new column server_msgid
		Logger.warning(logTag, "TB_SYS_MESSAGE add COL_SYS_SERVER_MSGID column ");
		db.execSQL("ALTER TABLE tb_sys_message ADD server_msgid TEXT");

		// tb_message add new column server_msgid
		Logger.warning(logTag, "TB_MESSAGE add COL_MSG_SERVER_MSGID column ");
		db.execSQL("ALTER TABLE tb_message ADD server_msgid TEXT");

		// tb_room_message add new column server_msgid
		Logger.warning(logTag, "TB_ROOM_MESSAGE add COL_ROOM_MSG_SERVER_MSGID column ");
		db.execSQL("ALTER TABLE tb_room_message ADD server_msgid TEXT");
	}
}
