/*
 * Stores and reads app settings as key/value string rows in the tb_config table of the config
 * database, with the data level kept under a key taken from a string resource. getDataLevel reads
 * that row and, when it is absent, calls setDataLevel to persist the default 0, so the first read
 * creates the row. setDataLevel looks for an existing row and either updates its value or inserts
 * a new key/value pair.
 */
package org.rennenix.mixun.dao;

import android.content.ContentValues;
import android.database.Cursor;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppState;
import org.rennenix.mixun.config.DatabaseManager;

public class ConfigDao {

	protected static final String TAG = ConfigDao.class.getSimpleName();
	
	public static final ConfigDao INSTANCE = new ConfigDao();
	
	/**
	 * Returns 0 when no row exists. A stored value that is not a decimal integer makes parseInt
	 * throw, and the finally block still closes the cursor.
	 */
	public int getDataLevel(){
		Cursor cur = query(null, "key=?", new String[]{getString(R.string.pref_key_data_level)}, null);
		try{
			int dataLevel = 0;
			if(cur != null
					&& cur.getCount() > 0){
				dataLevel = Integer.parseInt(cur.getString(cur.getColumnIndex("value")));
				
			}else{
				// no stored level yet, persist the default
				setDataLevel(dataLevel);
			}
			return dataLevel;
		}finally{
			if(cur != null){
				cur.close();
			}
		}
	}
	
	public int update(ContentValues cv, String selection, String[] selectionArgs){
		return DatabaseManager.getConfigDb().update("tb_config", cv, selection, selectionArgs);
	}

	protected long insert(ContentValues cv){
		return DatabaseManager.getConfigDb().insert("tb_config", null, cv);
	}
	
	protected Cursor query(String[] projection, String selection, String[] selectionArgs, String orderBy){
		return DatabaseManager.getConfigDb().query("tb_config", projection, selection, selectionArgs, orderBy);
	}
	
	public void setDataLevel(int level){
		String key = getString(R.string.pref_key_data_level);
		Cursor cur = query(null, "key=?", new String[]{key}, null);
		try{
			if(cur != null
					&& cur.getCount() > 0){
				ContentValues cv = new ContentValues();
				cv.put("value", String.valueOf(level));
				update(cv, "key=?", new String[]{key});
			}else{
				ContentValues cv = new ContentValues();
				cv.put("key", key);
				cv.put("value", String.valueOf(level));
				insert(cv);
			}
		}finally{
			if(cur != null){
				cur.close();
			}
		}
	}

	/**
	 * Resolves the resource through the context held by AppState, so the key text is whatever the
	 * current app resources define.
	 */
	protected String getString(int resId){
		return AppState.getInstance().getContext().getString(resId);
	}
	
}
