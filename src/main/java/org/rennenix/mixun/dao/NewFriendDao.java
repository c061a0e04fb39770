/*
 * Stores new-friend notices (PeerNotice) in the tb_new_friend table of the message database and
 * keeps NewFriendCache in step with each write and delete. save turns a notice into ContentValues.
 * When the record id is unset, it looks the peer up under a class lock and either updates that
 * peer's row or inserts a new one; otherwise it updates by peer id directly. After a successful
 * write it replaces the cache entry. getAll reads every row and sorts it newest first with
 * NewFriendTimeComparator, and the Object-typed BaseDao overrides cast and forward to the typed
 * save and remove.
 */
package org.rennenix.mixun.dao;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.cache.NewFriendCache;
import org.rennenix.mixun.data.model.PeerNotice;
import org.rennenix.mixun.util.Logger;

public class NewFriendDao extends BaseDao {
	/**
	 * Shared instance used by callers.
	 */
	public static final NewFriendDao INSTANCE = new NewFriendDao();
	protected static final String TAG = NewFriendDao.class.getSimpleName();

	@Override
	public int getCacheSize() {
		return 35;
	}

	@Override
	protected int update(ContentValues values, String selection,
			String[] selectionArgs) {
		return DatabaseManager.getMessageDb().update("tb_new_friend", values,
				selection, selectionArgs);
	}

	@Override
	protected int delete(String selection, String[] selectionArgs) {
		return DatabaseManager.getMessageDb().delete("tb_new_friend",
				selection, selectionArgs);
	}
	
	/**
	 * 根据用户id删掉新朋友通知
	 * 
	 * @param peerId
	 */
	public int deleteByPeerId(String peerId) {
		// The cache entry is dropped before the delete runs, so it is gone even when no row
		// matches the peer id.
		NewFriendCache.getInstance().remove(peerId);
		return delete("peerid =?", new String[] { peerId });
	}

	/**
	 * 保存新朋友生请求
	 * 
	 * @param entity
	 * @return 0:更新失败1:插入成功2:更新成功
	 */
	protected int save(PeerNotice entity) {
		int retCode = 0;
		if (entity == null) {
			return retCode;
		}
		ContentValues values = null;
		try {
			values = new ContentValues();
			values.put("peerid", entity.peerId);
			values.put("time", entity.time);
			// The boolean is stored as an integer column: 1 for true, 0 for false.
			values.put("access", entity.access == true ? 1 : 0);
			values.put("msg", entity.msg);
			values.put("iconhash", entity.iconHash);
			// A record id of zero or less means the row id is not yet known, so the table is
			// checked by peer id before deciding between insert and update.
			if (entity.recordId <= 0l) {
				// 首先查询是否存在这条消息，如果存在，只更新而不是插入
				synchronized (NewFriendDao.class) {
					Cursor cursor = query2(null, "peerid=?",
							new String[] { entity.peerId }, null);
					try {
						if (cursor != null && cursor.getCount() > 0) {
							// 更新
							Logger.e(TAG, "exist this peer, update data...");
							// query2 has already moved the cursor to the first row, so the
							// existing _id can be read without another move.
							entity.recordId = cursor.getLong(cursor
									.getColumnIndex("_id"));
							retCode = 2;
							update(values, "peerid =?",
									new String[] { entity.peerId });
						} else {
							// 插入
							Logger.d(TAG, "not exist this peer, insert data...");
							entity.recordId = insert(values);
							// A -1 row id is treated as a failed insert, and the method returns
							// before the cache is touched.
							if (entity.recordId == -1) return 0;
							retCode = 1;
						}
					} finally {
						if (cursor != null)
							cursor.close();
					}
				}
			} else {
				// The record id is already known, so the row is updated by peer id without a
				// lookup.
				retCode = 2;
				update(values, "peerid =?",
						new String[] { entity.peerId });
			}
		} catch (Exception e) {
			retCode = 0;
			e.printStackTrace();
			return retCode;
		}
		// The old cached object is removed before the saved entity is put, so the cache holds the
		// same instance the caller passed in.
		NewFriendCache.getInstance().remove(entity.peerId);
		NewFriendCache.getInstance().put(entity.peerId, entity);
		return retCode;
	}

	@Override
	protected long insert(ContentValues values) {
		return DatabaseManager.getMessageDb().insert("tb_new_friend", null,
				values);
	}

	@Override
	protected Cursor query2(String[] columns, String selection,
			String[] selectionArgs, String orderBy) {
		Cursor cursor = DatabaseManager.getMessageDb().query("tb_new_friend",
				columns, selection, selectionArgs, orderBy);
		if (cursor != null) {
			// Callers read the first row and loop with do/while on moveToNext, which depends on
			// this initial positioning.
			cursor.moveToFirst();
		}
		return cursor;
	}

	@Override
	protected Object remove(Object obj) {
		return remove((PeerNotice) obj);
	}

	@Override
	protected int save(Object t) {
		return save((PeerNotice) t);
	}

	public List getAll() {
		Cursor cursor = query2(null, null, null, null);
		List list = new ArrayList();
		try {
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					do {
						list.add(PeerNotice.fromCursor(cursor));
					} while (cursor.moveToNext());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Sorting happens after the cursor is closed. With a comparator that yields descending
		// time, an entry whose time compares greater than another's comes first.
		Collections.sort(list, new NewFriendTimeComparator());
		return list;
	}

	protected PeerNotice remove(PeerNotice entity) {
		if (entity == null) {
			return null;
		}
		// deleteByPeerId already clears the cache entry, so the next removal only repeats it.
		deleteByPeerId(entity.peerId);
		NewFriendCache.getInstance().remove(entity.peerId);
		return entity;
	}
}
