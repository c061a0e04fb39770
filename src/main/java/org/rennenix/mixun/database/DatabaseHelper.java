package org.rennenix.mixun.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.DefaultDatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import org.rennenix.mixun.api.StoragePaths;

import java.io.File;

public abstract class DatabaseHelper {

	private static final String logTag = DatabaseHelper.class.getSimpleName();
	private String dbDirectory = StoragePaths.headDir;// 默认目录
	private final Context context;
	private final String databaseName;
	private final SQLiteDatabase.CursorFactory cursorFactory;
	private final int version;
	private final DatabaseErrorHandler errorHandler;
	private SQLiteDatabase cachedDatabase = null;
	private boolean opening = false;

	/**
	 * Create a helper object to create, open, and/or manage a database. The database is not actually created or opened until one of
	 * {@link #getWritableDatabase} or {@link #getReadableDatabase} is called. A {@link DefaultDatabaseErrorHandler} is used to handle
	 * database corruption.
	 *
	 * @param context to use to open or create the database
	 * @param name of the database file, or null for an in-memory database
	 * @param factory to use for creating cursor objects, or null for the default
	 * @param version number of the database (starting at 1); if the database is older, {@link #onUpgrade} will be used to upgrade the
	 *            database; if the database is newer, {@link #onDowngrade} will be used to downgrade the database
	 */
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		this(context, name, factory, version, new DefaultDatabaseErrorHandler());
	}

	/**
	 * Create a helper object to create, open, and/or manage a database. The database is not actually created or opened until one of
	 * {@link #getWritableDatabase} or {@link #getReadableDatabase} is called.
	 *
	 * <p>
	 * Accepts input param: a concrete instance of {@link DatabaseErrorHandler} to be used to handle corruption when sqlite reports database
	 * corruption.
	 * </p>
	 *
	 * @param context to use to open or create the database
	 * @param name of the database file, or null for an in-memory database
	 * @param factory to use for creating cursor objects, or null for the default
	 * @param version number of the database (starting at 1); if the database is older, {@link #onUpgrade} will be used to upgrade the
	 *            database; if the database is newer, {@link #onDowngrade} will be used to downgrade the database
	 * @param errorHandler the {@link DatabaseErrorHandler} to be used when sqlite reports database corruption; must not be null
	 */
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
		if (version < 1) {
			throw new IllegalArgumentException("Version must be >= 1, was " + version);
		}
		if (errorHandler == null) {
			throw new IllegalArgumentException("DatabaseErrorHandler param value can't be null.");
		}
		this.context = context;
		databaseName = name;
		cursorFactory = factory;
		this.version = version;
		this.errorHandler = errorHandler;
	}

	public File getDatabasePath(String name) {
		File dir = new File(dbDirectory);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dbDirectory + name);
	}

	/**
	 * Called when the database is created for the first time. This is where the creation of tables and the initial population of the tables
	 * should happen.
	 *
	 * @param db The database.
	 */
	public abstract void onCreate(SQLiteDatabase db);

	/**
	 * Called when the database needs to be upgraded. The implementation should use this method to drop tables, add tables, or do anything
	 * else it needs to upgrade to the new schema version.
	 *
	 * <p>
	 * This method executes within a transaction. If an exception is thrown, all changes will automatically be rolled back.
	 * </p>
	 *
	 * @param db The database.
	 * @param oldVersion The old database version.
	 * @param newVersion The new database version.
	 */
	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	/**
	 * Called when the database needs to be downgraded. This is strictly similar to {@link #onUpgrade} method, but is called whenever
	 * current version is newer than requested one. However, this method is not abstract, so it is not mandatory for a subclass to implement
	 * it. If not overridden, default implementation will reject downgrade and throws SQLiteException
	 *
	 * <p>
	 * This method executes within a transaction. If an exception is thrown, all changes will automatically be rolled back.
	 * </p>
	 *
	 * @param db The database.
	 * @param oldVersion The old database version.
	 * @param newVersion The new database version.
	 */
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		throw new SQLiteException("Can't downgrade database from version " + oldVersion + " to " + newVersion);
	}

	/**
	 * Called when the database has been opened. The implementation should check {@link SQLiteDatabase#isReadOnly} before updating the
	 * database.
	 *
	 * <p>
	 * This method is called after the database schema has been created, upgraded or downgraded as necessary.
	 * </p>
	 *
	 * @param db The database.
	 */
	public void onOpen(SQLiteDatabase db) {
	}

	/**
	 * Create and/or open a database that will be used for reading and writing. The first time this is called, the database will be opened
	 * and {@link #onCreate}, {@link #onUpgrade} and/or {@link #onOpen} will be called.
	 * 
	 * <p>
	 * Once opened successfully, the database is cached, so you can call this method every time you need to write to the database. Errors
	 * such as bad permissions or a full disk may cause this method to fail, but future attempts may succeed if the problem is fixed.
	 * </p>
	 *
	 * @throws SQLiteException if the database cannot be opened for writing
	 * @return a read/write database object
	 */
	public synchronized SQLiteDatabase getWritableDatabase() {
		if (cachedDatabase != null) {
			if (!cachedDatabase.isOpen()) {
				// The cached database was closed elsewhere.
				cachedDatabase = null;
			} else if (!cachedDatabase.isReadOnly()) {
				// The database is already open for business.
				return cachedDatabase;
			}
		}

		if (opening) {
			throw new IllegalStateException("getWritableDatabase called " + "recursively");
		}

		boolean success = false;
		SQLiteDatabase db = null;
		try {
			opening = true;

			if (databaseName == null) {
				db = SQLiteDatabase.create(null);
			} else {
				String path = getDatabasePath(databaseName).getPath();
				db = SQLiteDatabase.openOrCreateDatabase(path, cursorFactory);
			}

			int version = db.getVersion();
			if (version != this.version) {
				db.beginTransaction();
				try {
					if (version == 0) {
						onCreate(db);
					} else if (version > this.version) {
						onDowngrade(db, version, this.version);
					} else {
						onUpgrade(db, version, this.version);
					}
					db.setVersion(this.version);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
			onOpen(db);
			success = true;
			return db;
		} finally {
			opening = false;
			if (success) {
				if (cachedDatabase != null) {
					try {
						cachedDatabase.close();
					} catch (Exception e) {
					}
				}
				cachedDatabase = db;
			} else {
				if (db != null)
					db.close();
			}
		}
	}

	/**
	 * Create and/or open a database. This will be the same object returned by {@link #getWritableDatabase} unless some problem, such as a
	 * full disk, requires the database to be opened read-only. In that case, a read-only database object will be returned. If the problem
	 * is fixed, a future call to {@link #getWritableDatabase} may succeed, in which case the read-only database object will be closed and
	 * the read/write object will be returned in the future.
	 *
	 * @throws SQLiteException if the database cannot be opened
	 * @return a database object valid until {@link #getWritableDatabase} is called.
	 */
	public synchronized SQLiteDatabase getReadableDatabase() {
		if (cachedDatabase != null) {
			if (cachedDatabase.isOpen()) {
				return cachedDatabase;
			}

			// 无效的，清空之
			cachedDatabase = null;
		}

		if (opening) {
			throw new IllegalStateException("getReadableDatabase called " + "recursively");
		}

		try {
			return getWritableDatabase();
		} catch (SQLiteException e) {
			if (databaseName == null)
				throw e;

			Log.e(logTag, "Couldn't open " + databaseName + " for writing (will try read-only):", e);
		}

		SQLiteDatabase db = null;
		try {
			opening = true;
			String path = getDatabasePath(databaseName).getPath();
			db = SQLiteDatabase.openDatabase(path, cursorFactory, SQLiteDatabase.OPEN_READONLY, errorHandler);
			if (db.getVersion() != version) {
				throw new SQLiteException("Can't upgrade read-only database from version " + db.getVersion() + " to " + version + ": " + path);
			}

			onOpen(db);
			Log.w(logTag, "Opened " + databaseName + " in read-only mode");
			cachedDatabase = db;
			return cachedDatabase;
		} finally {
			opening = false;
			if (db != null && db != cachedDatabase)
				db.close();
		}
	}
}
