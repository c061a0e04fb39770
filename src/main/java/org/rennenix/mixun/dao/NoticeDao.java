/*
 * Persists feed posts (FeedEntity) in the tb_notice table of the content database, keyed by uuid,
 * and mirrors saved entries in FeedCache. save requires a non-empty uuid. It updates by uuid when
 * the entity already carries a positive row id, inserts otherwise, and then replaces the cache
 * entry. Single reads by uuid check FeedCache first and fall back to the table, while room queries
 * return posts ordered by time descending. Removal goes through deleteByUuid, which drops the
 * cache entry only when a row was actually deleted.
 */
package org.rennenix.mixun.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.cache.FeedCache;
import org.rennenix.mixun.data.model.FeedEntity;

public class NoticeDao extends BaseDao {
	public static final NoticeDao INSTANCE = new NoticeDao();
	protected static final String TAG = NoticeDao.class.getSimpleName();

	@Override
	public int getCacheSize() {
		return 22;
	}

	@Override
	protected int update(ContentValues values, String selection,
			String[] selectionArgs) {
		return DatabaseManager.getContentDb().update("tb_notice", values,
				selection, selectionArgs);
	}

	@Override
	protected int delete(String selection, String[] selectionArgs) {
		return DatabaseManager.getContentDb().delete("tb_notice", selection,
				selectionArgs);
	}

	/**
	 * 保存帖子
	 * 
	 * @param feed
	 * @return 0:更新失败1:插入成功2:更新成功
	 */
	protected int save(FeedEntity feed) {
		int retCode = 0;
		// An empty uuid is rejected, because uuid is the key for both the update selection and the
		// cache.
		if (feed == null || TextUtils.isEmpty(feed.uuid)) {
			return retCode;
		}
		ContentValues values = null;
		try {
			// Defaults to 1 (inserted); it is switched to 2 only on the update branch.
			retCode = 1;
			values = new ContentValues();
			values.put("peerid", feed.peerId);
			values.put("roomid", feed.roomId);
			values.put("content", feed.content);
			values.put("uuid", feed.uuid);
			values.put("time", feed.time);
			values.put("status", feed.status);
			values.put("unread", feed.unread == false ? 1 : 0);
			values.put("praise", feed.praise);
			values.put("praise_count", feed.praiseCount);
			values.put("maskid", feed.maskId);
			// A positive row id means the post was stored before, so its row is updated by uuid
			// rather than inserted again.
			if (feed.rowId > 0) {
				retCode = 2;
				update(values, "uuid=?",
						new String[] { feed.uuid });
			} else {
				feed.rowId = insert(values);
				// A -1 row id from insert is reported as failure, and the cache is left unchanged.
				if (feed.rowId == -1) return 0;
			}
		} catch (Exception e) {
			retCode = 0;
			e.printStackTrace();
			return retCode;
		}
		// Replacing the entry means later getByUuid calls return this exact object without a
		// database read.
		FeedCache.getInstance().remove(feed.uuid);
		FeedCache.getInstance().put(feed.uuid, feed);
		return retCode;
	}

	@Override
	protected long insert(ContentValues values) {
		return DatabaseManager.getContentDb().insert("tb_notice", null, values);
	}

	@Override
	protected Cursor query2(String[] columns, String selection,
			String[] selectionArgs, String orderBy) {
		return DatabaseManager.getContentDb().query("tb_notice", columns,
				selection, selectionArgs, orderBy);
	}

	@Override
	protected Object remove(Object obj) {
		return remove((FeedEntity) obj);
	}

	@Override
	protected int save(Object t) {
		return save((FeedEntity) t);
	}

	public List getByRoomId(String roomId) {
		Cursor cursor = query2(null, "roomid=?",
				new String[] { roomId }, "time desc");
		List list = new ArrayList();
		try {
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					do {
						list.add(FeedEntity.fromCursor(cursor));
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
		return list;
	}

	protected FeedEntity remove(FeedEntity entity) {
		if (entity == null) {
			return null;
		}
		// After deleteByUuid runs, the cache entry is removed again unconditionally, so it
		// disappears even if no row matched.
		deleteByUuid(entity.uuid);
		FeedCache.getInstance().remove(entity.uuid);
		return entity;
	}

	/**
	 * 按uuid删帖
	 * 
	 * @param uuid
	 */
	public int deleteByUuid(String uuid) {
		int rows = delete("uuid =?", new String[] { uuid });
		// The cache is cleared only when at least one row was deleted. For 0 rows the cached
		// entry, if any, stays.
		if (rows > 0) {
			FeedCache.getInstance().remove(uuid);
		}
		return rows;
	}

	/**
	 * 是否帖子已保存
	 * 
	 * @param uuid
	 */
	public boolean exists(String uuid) {
		Cursor cursor = DatabaseManager.getContentDb().query("tb_notice", null,
				"uuid = ?", new String[] { uuid }, null, null);
		boolean exists = cursor != null && cursor.getCount() > 0;
		cursor.close();
		return exists;
	}

	/**
	 * 返回指定roomId的房间里帖子的数目
	 * 
	 * @param roomId
	 */
	public int countByRoomId(String roomId) {
		Cursor cursor = query2(null, "roomid=?",
				new String[] { roomId }, null);
		// The count comes from the number of rows in a full-column query for the room.
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	public int deleteAll() {
		return delete(null, null);
	}

	/**
	 * 删除指定roomId的房间里的所有帖子
	 */
	public int clearNotices(String roomId) {
		// The whole FeedCache is emptied, not only this room's entries, so later cache-first reads
		// for any post go to the table.
		FeedCache.getInstance().clear();
		return delete("roomid=?", new String[] { roomId });
	}

	public FeedEntity getByUuid(String uuid) {
		// Cache first: a hit returns the cached object without touching the database.
		FeedEntity entity = (FeedEntity) FeedCache.getInstance().get(uuid);
		if (entity == null) {
			Cursor cursor = DatabaseManager.getContentDb().query("tb_notice",
					null, "uuid = ?", new String[] { uuid }, null, null);
			try {
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						entity = FeedEntity.fromCursor(cursor);
					}
				}
				// Returning inside try still runs the finally block, so the cursor is closed
				// before the value leaves the method.
				return entity;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return entity;
	}
}
