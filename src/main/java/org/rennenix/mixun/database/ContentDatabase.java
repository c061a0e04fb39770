/*
 * Provides a lazily built singleton for the encrypted content store, which holds room notices,
 * questions, answers and question tags. Construction calls ensureWritable and then closeDatabases.
 * release closes the databases and clears the instance, so the next getInstance builds a new
 * object on the path it receives. All tables and indexes use IF NOT EXISTS, so running onCreate
 * again leaves existing data in place.
 */
package org.rennenix.mixun.database;

import net.sqlcipher.database.SQLiteDatabase;

import org.rennenix.mixun.util.Logger;

public class ContentDatabase extends BaseDatabase {
	private static volatile ContentDatabase instance;
	protected static final String TAG = ContentDatabase.class.getSimpleName();

	private ContentDatabase(String path) {
		super("content", path, null, 1);
		ensureWritable();
		closeDatabases();
	}

	/**
	 * The first path passed is kept until release runs.
	 */
	public static synchronized ContentDatabase getInstance(String path) {
		if (instance == null) {
			synchronized (ContentDatabase.class) {
				if (instance == null) {
					instance = new ContentDatabase(path);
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
		Logger.d(TAG, "create content database...");
		// peerid and maskid default to the empty string and praise_count to 0. praise, unread and
		// status have no default and must be given on insert.
		String sql = "CREATE TABLE IF NOT EXISTS tb_notice (_id  INTEGER PRIMARY KEY AUTOINCREMENT, peerid TEXT NOT NULL DEFAULT '', roomid TEXT NOT NULL, content TEXT NOT NULL, uuid TEXT NOT NULL, status INTEGER NOT NULL, unread INTEGER NOT NULL, time TEXT NOT NULL,praise INTEGER NOT NULL,praise_count INTEGER NOT NULL DEFAULT 0,maskid TEXT NOT NULL DEFAULT '')";
		db.execSQL(sql);
		Logger.log(TAG, "table notice sql:" + sql);

		sql = "CREATE INDEX IF NOT EXISTS inotice ON tb_notice ( peerid,roomid,content,status,time,unread,uuid,praise,praise_count,maskid)";
		db.execSQL(sql);
		Logger.log(TAG, "index notice sql:" + sql);

		// maskid is declared INTEGER here and in tb_answer but TEXT in tb_notice, so values bound
		// here take integer affinity. views, count and total start at 0.
		sql = "CREATE TABLE IF NOT EXISTS tb_question (_id  INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT NOT NULL, peerid TEXT NOT NULL, roomid TEXT NOT NULL, maskid INTEGER NOT NULL, views INTEGER NOT NULL DEFAULT 0, count INTEGER NOT NULL DEFAULT 0, total INTEGER NOT NULL DEFAULT 0, tag TEXT NOT NULL, content TEXT NOT NULL, status INTEGER NOT NULL, unread INTEGER NOT NULL, time TEXT NOT NULL )";
		db.execSQL(sql);
		Logger.log(TAG, "table question sql:" + sql);

		sql = "CREATE INDEX IF NOT EXISTS iquestion ON tb_question ( uuid,peerid,roomid,maskid,views,count,total,tag,content,status,unread,time)";
		db.execSQL(sql);
		Logger.log(TAG, "index question sql:" + sql);

		// Unlike tb_question, none of the counters here has a default, so every insert must set
		// praise, count and best along with qid.
		sql = "CREATE TABLE IF NOT EXISTS tb_answer (_id  INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT NOT NULL, peerid TEXT NOT NULL, roomid TEXT NOT NULL, maskid INTEGER NOT NULL, content TEXT NOT NULL, qid TEXT NOT NULL, unread INTEGER NOT NULL, time TEXT NOT NULL, praise INTEGER NOT NULL, count INTEGER NOT NULL, best INTEGER NOT NULL )";
		db.execSQL(sql);
		Logger.log(TAG, "table answer sql:" + sql);

		sql = "CREATE INDEX IF NOT EXISTS ianswer ON tb_answer ( uuid,peerid,roomid,maskid,content,qid,unread,time,praise,count,best)";
		db.execSQL(sql);
		Logger.log(TAG, "index answer sql:" + sql);

		// name is not UNIQUE, so one roomid can hold the same tag name more than once.
		sql = "CREATE TABLE IF NOT EXISTS tb_question_tag (_id INTEGER PRIMARY KEY AUTOINCREMENT, roomid TEXT NOT NULL, name TEXT NOT NULL)";
		db.execSQL(sql);
		Logger.log(TAG, "table tag sql:" + sql);

		// Leading with roomid lets SQLite use this index to list the tags of one room.
		sql = "CREATE INDEX IF NOT EXISTS itag ON tb_question_tag ( roomid,name)";
		db.execSQL(sql);
		Logger.log(TAG, "index tag sql:" + sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
