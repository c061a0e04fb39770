/*
 * Stand-in for net.sqlcipher.database.SQLiteDatabase of SQLCipher for Android
 * (net.zetetic:android-database-sqlcipher), which cannot be had here.
 * Only the members the app calls; the work is handed on to android.database.sqlite.SQLiteDatabase.
 * The passphrase is taken but not applied: this stand-in stores the database unencrypted.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.File;

/**
 * Forwards every call to a platform SQLite database and never applies the password arguments, so
 * an existing file opens with any passphrase, even a wrong one, where SQLCipher could not read it
 * without the right key.
 */
public class SQLiteDatabase {

	public static final int OPEN_READONLY = android.database.sqlite.SQLiteDatabase.OPEN_READONLY;

	public interface CursorFactory extends android.database.sqlite.SQLiteDatabase.CursorFactory {
	}

	private final android.database.sqlite.SQLiteDatabase db;

	private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
		this.db = db;
	}

	/** SQLCipher loads its native libraries here; the platform SQLite needs none. */
	public static void loadLibs(Context context) {
	}

	public static SQLiteDatabase openOrCreateDatabase(File file, String password, CursorFactory factory) {
		try {
			return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, factory));
		} catch (android.database.sqlite.SQLiteException e) {
			throw new SQLiteException(e.getMessage());
		}
	}

	public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags) {
		try {
			return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, factory, flags));
		} catch (android.database.sqlite.SQLiteException e) {
			throw new SQLiteException(e.getMessage());
		}
	}

	public static SQLiteDatabase create(CursorFactory factory, String password) {
		return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.create(factory));
	}

	public int getVersion() {
		return db.getVersion();
	}

	public void setVersion(int version) {
		db.setVersion(version);
	}

	public void beginTransaction() {
		db.beginTransaction();
	}

	public void setTransactionSuccessful() {
		db.setTransactionSuccessful();
	}

	public void endTransaction() {
		db.endTransaction();
	}

	public void execSQL(String sql) {
		db.execSQL(sql);
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return db.rawQuery(sql, selectionArgs);
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) {
		return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}

	public Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		return db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		return db.insert(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return db.update(table, values, whereClause, whereArgs);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return db.delete(table, whereClause, whereArgs);
	}

	public boolean isOpen() {
		return db.isOpen();
	}

	public boolean isReadOnly() {
		return db.isReadOnly();
	}

	public void close() {
		db.close();
	}
}
