/*
 * Reads MaskInfo entries from the tb_head table of the head database, and uuid lookups are served
 * from HeadCache when an entry is present. All reads pass through query2, which positions the
 * cursor on its first row, so callers read row data at once and iterate with moveToNext. The write
 * and delete overrides return 0 or null without touching the table.
 */
package org.rennenix.mixun.dao;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.cache.HeadCache;
import org.rennenix.mixun.data.model.MaskInfo;
import org.rennenix.mixun.util.Logger;

public class HeadDao extends BaseDao{

	protected static final String TAG = HeadDao.class.getSimpleName();
	public static final HeadDao INSTANCE = new HeadDao();

	/**
	 * Returns null when no entry is found for the uuid.
	 */
	public String getNameByUuid(String uuid){
		MaskInfo maskInfo = findByUuid(uuid);
		return maskInfo != null ? maskInfo.maskName: null;
	}
	
	@Override
	protected int update(ContentValues cv, String selection, String[] selectionArgs){
		return 0;
	}
	
	@Override
	protected int delete(String where, String[] selectionArgs){
		return 0;
	}
	
	protected int saveHead(MaskInfo maskInfo){
		return 0;
	}
	
	@Override
	protected long insert(ContentValues cv){
		return 0L;
	}
	
	/**
	 * Any query exception clears the head hash stored in Preferences and yields a null cursor,
	 * which each caller in this class treats as no rows.
	 */
	@Override
	protected Cursor query2(String[] projection, String selection, String[] selectionArgs, String orderBy){
		Cursor cur = null;
		try{
			cur = DatabaseManager.getHeadDb().getDatabase().query("tb_head", projection, selection, selectionArgs, null, null, orderBy);
			if(cur != null
					&& cur.getCount() > 0){
				cur.moveToFirst();
			}
		}catch(Exception e){
			e.printStackTrace();
			Preferences.getInstance().clearHeadHash();
			cur = null;
		}
		return cur;
	}
	
	@Override
	protected Object remove(Object t) {
		return deleteHead((MaskInfo)t);
	}
	
	public List listAll(){
		Cursor cur = query2(null, null, null ,null);
		List list = new ArrayList();
		try{
			if(cur != null
					&& cur.getCount() > 0){
				do{
					list.add(MaskInfo.fromCursor(cur));
				}while(cur.moveToNext());
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cur != null){
				cur.close();
			}
		}
		return list;
	}
	
	@Override
	protected int save(Object t) {
		return saveHead((MaskInfo)t);
	}

	/**
	 * The prefix is bound into a LIKE pattern, e.g. "an" becomes "an%", so a % or _ inside the
	 * prefix also acts as a wildcard.
	 */
	public List findNamesByPrefix(String prefix){
		List list = new ArrayList();
		Cursor cur = query2(new String[]{"name"}, "name like ? ", new String[]{prefix + "%"}, null);
		try{
			if(cur != null
					&& cur.getCount() > 0){
				do{
					list.add(cur.getString(cur.getColumnIndex("name")));
				}while(cur.moveToNext());
			}
		}finally{
			if(cur != null){
				cur.close();
			}
		}
		if(cur != null){
			Logger.debug(TAG, "" + cur.getCount());
		}
		return list;
	}

	protected MaskInfo deleteHead(MaskInfo maskInfo){
		return null;
	}
	
	/**
	 * A cache miss falls back to the first row with this uuid; null means neither the cache nor
	 * the table holds it.
	 */
	public MaskInfo findByUuid(String uuid){
		MaskInfo maskInfo = (MaskInfo) HeadCache.getInstance().get(uuid);
		if(maskInfo == null){
			Cursor cur = query2(null, "uuid=?", new String[]{uuid}, null);
			try{
				if(cur != null
						&& cur.getCount() > 0){
					maskInfo = MaskInfo.fromCursor(cur);
				}
			}finally{
				if(cur != null){
					cur.close();
				}
			}
		}
		return maskInfo;
	}
	
}
