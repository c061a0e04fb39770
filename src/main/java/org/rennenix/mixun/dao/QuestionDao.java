/*
 * Persists questions (PollEntity) in the tb_question table of the content database, keyed by uuid,
 * and mirrors saved entries in PollCache. save maps finish to a 0/1 status column, updates by uuid
 * when the entity already has a positive row id, and inserts otherwise, then replaces the cache
 * entry. Reads cover a single question (cache first), a room's questions newest first either whole
 * or one page at a time, and counts by room or across the table. update and delete are public
 * here, so callers can run their own selections on the table, as clearTag does.
 */
package org.rennenix.mixun.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.cache.PollCache;
import org.rennenix.mixun.data.model.PollEntity;

public class QuestionDao extends BaseDao {
	/**
	 * Shared instance used by callers.
	 */
	public static final QuestionDao INSTANCE = new QuestionDao();
	protected static final String TAG = QuestionDao.class.getSimpleName();

	@Override
	public int getCacheSize() {
		return 23;
	}

	@Override
	public int update(ContentValues values, String selection,
			String[] selectionArgs) {
		return DatabaseManager.getContentDb().update("tb_question", values,
				selection, selectionArgs);
	}

	@Override
	public int delete(String selection, String[] selectionArgs) {
		return DatabaseManager.getContentDb().delete("tb_question", selection,
				selectionArgs);
	}

	/**
	 * 保存问题
	 * 
	 * @param poll
	 * @return 0:更新失败1:插入成功2:更新成功
	 */
	protected int save(PollEntity poll) {
		int retCode = 0;
		// A null question or empty uuid returns 0 with no write, since uuid is both the update key
		// and the cache key.
		if (poll == null || TextUtils.isEmpty(poll.uuid)) {
			return retCode;
		}
		try {
			// Defaults to 1 (inserted); it is switched to 2 only on the update branch, and to 0 on
			// failure.
			retCode = 1;
			ContentValues values = new ContentValues();
			values.put("uuid", poll.uuid);
			values.put("peerid", poll.peerId);
			values.put("roomid", poll.roomId);
			values.put("maskid", poll.maskId);
			values.put("tag", poll.tag);
			values.put("content", poll.content);
			// A finished question is stored with status 1, an unfinished one with status 0.
			values.put("status", poll.finish == false ? 0 : 1);
			values.put("unread", poll.unread == false ? 1 : 0);
			values.put("views", poll.views);
			values.put("count", poll.count);
			values.put("total", poll.total);
			values.put("time", poll.time);
			// A positive row id means the question was stored before, so it is updated by uuid.
			// There is no lookup as in the other save methods.
			if (poll.rowId > 0) {
				retCode = 2;
				update(values, "uuid=?",
						new String[] { poll.uuid });
			} else {
				poll.rowId = insert(values);
				// A -1 row id from insert returns 0 before the cache is touched.
				if (poll.rowId == -1) return 0;
			}
		} catch (Exception e) {
			retCode = 0;
			e.printStackTrace();
			return retCode;
		}
		// The old entry is removed, then the saved object is put, so cache reads return this same
		// instance.
		PollCache.getInstance().remove(poll.uuid);
		PollCache.getInstance().put(poll.uuid, poll);
		return retCode;
	}

	@Override
	protected long insert(ContentValues values) {
		return DatabaseManager.getContentDb().insert("tb_question", null,
				values);
	}

	@Override
	protected Cursor query2(String[] columns, String selection,
			String[] selectionArgs, String orderBy) {
		return DatabaseManager.getContentDb().query("tb_question", columns,
				selection, selectionArgs, orderBy);
	}

	@Override
	protected Object remove(Object obj) {
		return remove((PollEntity) obj);
	}

	/**
	 * 按每页最多条数和偏移位置来获得问题列表
	 * 
	 * @param roomId
	 *            房间id
	 * @param offset
	 *            跳过几条
	 * @param limit
	 *            取出的问题条数
	 */
	public List getByRoomIdPage(String roomId, int offset, int limit) {
		// Paging is done by appending limit and offset to the order clause. For example, offset 20
		// and limit 10 return the 21st to 30th questions of the room, newest first.
		Cursor cursor = DatabaseManager.getContentDb().query("tb_question",
				null, "roomid=?", new String[] { roomId },
				"time desc limit " + limit + " offset " + offset);
		List list = new LinkedList();
		try {
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					do {
						list.add(PollEntity.fromCursor(cursor));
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

	@Override
	protected int save(Object t) {
		return save((PollEntity) t);
	}

	public PollEntity getByUuid(String uuid) {
		// Cache first. On a miss, one row is read from the table, but it is not added to the
		// cache.
		PollEntity poll = (PollEntity) PollCache.getInstance().get(uuid);
		if (poll == null) {
			Cursor cursor = query2(null, "uuid =?",
					new String[] { uuid }, null);
			try {
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						poll = PollEntity.fromCursor(cursor);
					}
				}
				// The return inside try still runs finally, closing the cursor before the value
				// leaves the method.
				return poll;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return poll;
	}

	/**
	 * 清除指定房间中指定tag的标注
	 * 
	 * @param roomId
	 * @param queryTag
	 */
	public void clearTag(String roomId, String queryTag) {
		ContentValues values = new ContentValues();
		// Matching rows keep existing with an empty tag instead of being deleted. Cached
		// PollEntity objects are not updated here.
		values.put("tag", "");
		update(values, "roomid=? AND tag=?",
				new String[] { roomId, queryTag });
	}

	public List getByRoomId(String roomId) {
		Cursor cursor = query2(null, "roomid=?",
				new String[] { roomId }, "time desc");
		List list = new ArrayList();
		try {
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					do {
						list.add(PollEntity.fromCursor(cursor));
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

	protected PollEntity remove(PollEntity entity) {
		if (entity == null) {
			return null;
		}
		// deleteByUuid does not touch PollCache, so the cache entry is removed here separately.
		deleteByUuid(entity.uuid);
		PollCache.getInstance().remove(entity.uuid);
		return entity;
	}

	/**
	 * 返回指定roomId的房间里问题的数目
	 * 
	 * @param roomId
	 */
	public int countByRoomId(String roomId) {
		// COUNT(uuid) counts only rows whose uuid is not null.
		String sql = "SELECT COUNT(uuid) FROM tb_question WHERE roomid=?";
		Cursor cursor = DatabaseManager.getContentDb().getReadableDatabase()
				.rawQuery(sql, new String[] { roomId });
		int total = 0;
		try {
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					// The single result column is read by index 0 after moving onto the only row.
					total = cursor.getInt(0);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return total;
	}

	/**
	 * 返回问题表中去重后的用户数目（不按房间区分）
	 * 
	 * @param roomId
	 */
	public int countDistinctPeers(String roomId) {
		// SQLite column names are case-insensitive, so PEERID matches the peerid column written by
		// save.
		String sql = "SELECT COUNT(DISTINCT PEERID) FROM tb_question";
		Cursor cursor = DatabaseManager.getContentDb().getReadableDatabase()
				.rawQuery(sql, null);
		int total = 0;
		try {
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					total = cursor.getInt(0);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return total;
	}

	/**
	 * 根据主键删除
	 * @param uuid
	 */
	public int deleteByUuid(String uuid) {
		// Only the row is deleted. PollCache keeps any cached entry unless the caller goes through
		// remove.
		return delete("uuid =?", new String[] { uuid });
	}
}
