/*
 * Provides a lazily built singleton for the encrypted config store, a single key/value table.
 * getInstance and release each check the instance again under the class lock. A release followed
 * by getInstance therefore yields a fresh object opened on the new path.
 */
package org.rennenix.mixun.database;

import net.sqlcipher.database.SQLiteDatabase;

import org.rennenix.mixun.util.Logger;

public class ConfigDatabase extends BaseDatabase {

	private static volatile ConfigDatabase instance;
	protected static final String TAG = ConfigDatabase.class.getSimpleName();

	private ConfigDatabase(String path) {
		super("config", path, null, 1);
	}

	public static ConfigDatabase getInstance(String path) {
		if (instance == null) {
			synchronized (ConfigDatabase.class) {
				if (instance == null) {
					instance = new ConfigDatabase(path);
				}
			}
		}
		return instance;
	}

	public static void release() {
		if (instance != null) {
			synchronized (ConfigDatabase.class) {
				if (instance != null) {
					instance.closeDatabases();
					instance = null;
				}
			}
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// key is UNIQUE NOT NULL, so a plain second insert of the same key fails the constraint,
		// while value may be null.
		String sql = "CREATE TABLE IF NOT EXISTS tb_config ( _id  INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT UNIQUE NOT NULL, value TEXT )";
		db.execSQL(sql);
		Logger.log(TAG, "table level sql:" + sql);

		sql = "CREATE INDEX IF NOT EXISTS iconfig ON tb_config(key)";
		db.execSQL(sql);
		Logger.log(TAG, "index level sql:" + sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
