/*
 * Opens and keeps one SQLCipher database, encrypted with password, as file dbName in a db folder
 * under the user data directory. Versions are handled as in SQLiteOpenHelper: a stored version of
 * 0 runs onCreate, a lower one onUpgrade and a higher one onDowngrade. All of these run inside one
 * transaction that also writes the new version. getReadableDatabase tries getWritableDatabase
 * first and falls back to a read-only open when that throws SQLiteException. The public methods
 * are synchronized on the instance and share database and initializing, which blocks reentry from
 * the callbacks.
 */
package org.rennenix.mixun.database;

import android.database.DatabaseErrorHandler;
import android.database.DefaultDatabaseErrorHandler;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

import org.rennenix.mixun.api.Preferences;

/**
 * 本类实现的是加密数据库的管理逻辑
 *
 */
public abstract class EncryptedDatabaseHelper {

	private static final String TAG = EncryptedDatabaseHelper.class.getSimpleName();
	
    private final String dbDirectory = Preferences.getUserDataDir() + "db/";
    private final String dbName;
    private final String password;
    private final int version;
    private final SQLiteDatabase.CursorFactory factory;
    private final ReentrantLock dbLock = new ReentrantLock();

    private SQLiteDatabase database = null;
    private boolean initializing = false;
    DatabaseErrorHandler errorHandler;

    public EncryptedDatabaseHelper(String dbName, String password, SQLiteDatabase.CursorFactory factory, int version) {
        this(dbName, password, factory, version, new DefaultDatabaseErrorHandler());
    }

    public EncryptedDatabaseHelper(String dbName, String password, SQLiteDatabase.CursorFactory factory, int version,
            DatabaseErrorHandler errorHandler) {
        // A new file reports version 0, which triggers onCreate, so the target version must be at
        // least 1.
        if (version < 1) {
            throw new IllegalArgumentException("Version must be >= 1, was " + version);
        }
        if (errorHandler == null) {
            throw new IllegalArgumentException("DatabaseErrorHandler param value can't be null.");
        }
        this.dbName = dbName;
        this.password = password;
        this.factory = factory;
        this.version = version;
        this.errorHandler = errorHandler;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    protected File getDatabaseFile(String dbName) {
    	File dbDir = new File(dbDirectory);
    	if (!dbDir.exists()) {
    		dbDir.mkdirs();
    	}
        return new File(dbDirectory + dbName);
    }

    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // This is thrown inside the version transaction, so nothing commits and
        // getWritableDatabase closes the new handle in its finally.
        throw new SQLiteException("Can't downgrade database from version " + oldVersion + " to " + newVersion);
    }

    public void onOpen(SQLiteDatabase db) { /* 每次打开数据库后调用 */}

    /**
     * 
     * @return 被加密的数据库
     */
    public synchronized SQLiteDatabase getWritableDatabase() {
        // A closed handle is forgotten and an open writable one is reused. An open read-only
        // handle falls through and is replaced by a writable open.
        if (database != null) {
            if (!database.isOpen()) {
                database = null;
            } else if (!database.isReadOnly()) {
                return database;
            }
        }

        // initializing is set while opening and during onCreate, onUpgrade and onOpen. A callback
        // that calls back in here gets this exception, because synchronized is reentrant.
        if (this.initializing) {
            throw new IllegalStateException("getWritableDatabase called recursively");
        }

        boolean success = false;
        SQLiteDatabase db = null;
        // The lock is taken only when a read-only handle is being replaced, and it is released in
        // finally on both outcomes.
        if (this.database != null) {
            dbLock.lock();
        }
        try {
            this.initializing = true;
            if (dbName == null) {
	            // A null name opens an in-memory database with no file.
	            db = SQLiteDatabase.create(null, password);
            } else {
                File db_file = getDatabaseFile(dbName);
                if (!db_file.exists()) {
                    try {
                        db_file.createNewFile();
                    } catch (IOException ex) {
                		ex.printStackTrace();
                    }
                }
                db = SQLiteDatabase.openOrCreateDatabase(db_file, password, factory);
            }
            
            // Example: stored version 2 and target 3 run onUpgrade(db, 2, 3), then setVersion(3),
            // and commit. If onUpgrade throws, endTransaction rolls back and the file stays at
            // version 2.
            int version = db.getVersion();
            if (version != this.version) {
            	db.beginTransaction();
                try {
                    if (version == 0) {
                        onCreate(db);
                    } else {
                        if (version > this.version) {
                            onDowngrade(db, version, this.version);
                        } else {
                            onUpgrade(db, version, this.version);
                        }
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
            this.initializing = false;
            if (success) {
                // On success the old read-only handle is closed, with errors ignored, before the
                // new one is kept. On failure the new handle is closed and the old one stays.
                if (this.database != null) {
                    try {
                        this.database.close();
                    } catch (Exception ex) {
                    }
                    dbLock.unlock();
                }
                this.database = db;
            } else {
                if (this.database != null) dbLock.unlock();
                if (db != null) db.close();
            }
        }
    }

    public synchronized SQLiteDatabase getReadableDatabase() {
        if (this.database != null) {
            if (this.database.isOpen()) {
                return this.database;
            }
            this.database = null;
        }

        if (this.initializing) {
            throw new IllegalStateException("getReadableDatabase called recursively");
        }

        try {
            // Only SQLiteException triggers the fallback, and an in-memory database rethrows it
            // because there is no file to open read-only.
            return getWritableDatabase();
        } catch (SQLiteException e) {
            if (this.dbName == null) {
            	throw e;
            }
            Log.e(TAG, "Couldn't open " + this.dbName + " for writing (will try read-only):", e);
        }

        SQLiteDatabase db = null;
        try {
            this.initializing = true;
            String path = getDatabaseFile(this.dbName).getPath();
            db = SQLiteDatabase.openDatabase(path, password, factory, SQLiteDatabase.OPEN_READONLY);
            // A read-only handle cannot run create or upgrade, so a version mismatch is an error.
            if (db.getVersion() != this.version) {
                throw new SQLiteException("Can't upgrade read-only database from version " + db.getVersion()
                        + " to " + this.version + ": " + path);
            }

            onOpen(db);
            Log.w(TAG, "Opened " + this.dbName + " in read-only mode");
            this.database = db;
            return this.database;
        } finally {
            this.initializing = false;
            // Closes the handle whenever it did not become the kept one, such as on a version
            // mismatch or a failing onOpen.
            if (db != null && db != this.database) {
                db.close();
            }
        }
    }

    public synchronized void close() {
        // Closing during initialization is refused. Otherwise the open handle is closed and
        // dropped, so the next get reopens it.
        if (this.initializing) throw new IllegalStateException("Closed during initialization");

        if (this.database != null && this.database.isOpen()) {
            this.database.close();
            this.database = null;
        }
    }
}
