/*
 * Stand-in for net.sqlcipher.database.SQLiteException of SQLCipher for Android
 * (net.zetetic:android-database-sqlcipher), which cannot be had here.
 */
package net.sqlcipher.database;

import android.database.SQLException;

public class SQLiteException extends SQLException {

	public SQLiteException(String error) {
		super(error);
	}
}
