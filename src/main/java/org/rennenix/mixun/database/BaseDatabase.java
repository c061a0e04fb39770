/*
 * Shared data layer over SQLCipher databases: subclasses supply the schema, and callers use
 * insert, update, delete and the query methods. Each of these opens a connection on first use and
 * keeps it in writableDb or readableDb until closeDatabases drops both. Writes are serialized by
 * one static lock; reads run without it. Exceptions are printed and swallowed, so failure shows
 * only as -1 or a null cursor.
 */
package org.rennenix.mixun.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.sqlcipher.database.SQLiteDatabase;

public abstract class BaseDatabase extends EncryptedDatabaseHelper {

	/**
	 * Static, so a write on any instance of any subclass blocks writes on all the others; fairness
	 * is off.
	 */
	public static ReadWriteLock lock = new ReentrantReadWriteLock(false);
	/**
	 * Set on first use by ensureWritable and ensureReadable, and reset to null by closeDatabases
	 * so the next call reopens them.
	 */
	protected SQLiteDatabase writableDb, readableDb;

	public BaseDatabase(String dbName, String ownerId, SQLiteDatabase.CursorFactory factory, int version) {
		super(dbName, ownerId, factory, version);
	}

	/**
	 * Returns the affected row count, or -1 if opening or updating threw; the write lock is
	 * released in finally even then.
	 */
	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		int count = -1;
		lock.writeLock().lock();
		try {
			ensureWritable();
			count = writableDb.update(table, values, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			lock.writeLock().unlock();
		}
		return count;
	}

	/**
	 * As in update, -1 means the call threw, while 0 means no row matched.
	 */
	public int delete(String table, String whereClause, String[] whereArgs) {
		int count = -1;
		lock.writeLock().lock();
		try {
			ensureWritable();
			count = writableDb.delete(table, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			lock.writeLock().unlock();
		}
		return count;
	}

	/**
	 * returns rowId, or -1 on failure
	 */
	public long insert(String table, String nullColumnHack, ContentValues values) {
		long rowId = -1;
		lock.writeLock().lock();
		try {
			ensureWritable();
			rowId = writableDb.insert(table, nullColumnHack, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			lock.writeLock().unlock();
		}
		return rowId;
	}

	/**
	 * Returned cursors are already moved to the first row and belong to the caller, who must close
	 * them; null means the query threw.
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			ensureReadable();
			cursor = readableDb.rawQuery(sql, selectionArgs);
			if (cursor != null) {
				cursor.moveToFirst();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * Selects all rows of the table where any of the given columns contains the query text.
	 */
	public Cursor searchLike(String table, String[] columns, String query) {
		Cursor cursor = null;
		try {
			ensureReadable();
			StringBuilder builder = new StringBuilder();
			builder.append("select * from ");
			builder.append(table);
			builder.append(" where ");
			int columnSize = columns.length;
			// With table t, columns {"name","msg"} and query "ab", this builds "select * from t
			// where name like ? escape '/' or msg like ? escape '/' ;" with args {"%ab%","%ab%"}.
			// Because '/' is the declared escape character, a caller must write /% or /_ to match
			// those characters literally.
			String pattern = "%" + query + "%";
			String[] args = new String[columnSize];
			int argIndex = 0;
			for (String column : columns) {
				if (column.equals(columns[columnSize - 1])) {
					builder.append(column + " like ? escape '/' ;");
				} else {
					builder.append(column + " like ? escape '/' or ");
				}
				args[argIndex++] = pattern;
			}
			cursor = readableDb.rawQuery(builder.toString(), args);
			if (cursor != null) {
				cursor.moveToFirst();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderby) {
		Cursor cursor = null;
		try {
			ensureReadable();
			cursor = readableDb.query(table, columns, selection, selectionArgs, null, null, orderby);
			if (cursor != null) {
				cursor.moveToFirst();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderby, String limit) {
		Cursor cursor = null;
		try {
			ensureReadable();
			cursor = readableDb.query(table, columns, selection, selectionArgs, null, null, orderby, limit);
			if (cursor != null) {
				cursor.moveToFirst();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	public Cursor queryDistinct(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String orderby) {
		Cursor cursor = null;
		try {
			ensureReadable();
			cursor = readableDb.query(distinct, table, columns, selection, selectionArgs, null, null, orderby, null);
			if (cursor != null) {
				cursor.moveToFirst();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	protected void ensureWritable() {
		// Only a null field triggers reopening, so a handle closed elsewhere stays cached until
		// closeDatabases runs.
		writableDb = writableDb == null ? this.getWritableDatabase() : writableDb;
	}

	protected void ensureReadable() {
		readableDb = readableDb == null ? this.getReadableDatabase() : readableDb;
	}

	protected void closeDatabases() {
		if (readableDb != null) {
			readableDb.close();
			readableDb = null;
		}
		if (writableDb != null) {
			writableDb.close();
			writableDb = null;
		}
	}
}
