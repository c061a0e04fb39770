/*
 * Stores contacts in tb_peer of the peer database and caches them in MessageCache by peer id.
 * Before writing, save derives a pinyin search key from the remark, else the user name, else the
 * raw peer id. It then updates the row by peer id or, when the record id is unset, checks for an
 * existing row under a class lock before inserting. Lookups by peer id go cache first, and
 * getPeerName, getPeerRemark and exists are built on that lookup. getFriends, countFriends and
 * search work only on rows whose friend column is 1.
 */
package org.rennenix.mixun.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.cache.MessageCache;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.PinyinUtil;

public class PeerDao extends BaseDao {
	/**
	 * Shared instance used by callers.
	 */
	public static final PeerDao INSTANCE = new PeerDao();
	protected static final String TAG = PeerDao.class.getSimpleName();

	@Override
	public int getCacheSize() {
		return 12;
	}

	@Override
	protected int update(ContentValues values, String selection,
			String[] selectionArgs) {
		return DatabaseManager.getPeerDb().update("tb_peer", values,
				selection, selectionArgs);
	}

	/**
	 * 根据用户id删掉对应peer
	 * 
	 * @param peerId
	 */
	public int deleteByPeerId(String peerId) {
		// The cache entry is removed before the delete, so it is dropped even when no row matches.
		MessageCache.getInstance().remove(peerId);
		return delete("peerid =?", new String[] { peerId });
	}

	@Override
	protected int delete(String selection, String[] selectionArgs) {
		return DatabaseManager.getPeerDb().delete("tb_peer", selection,
				selectionArgs);
	}

	/**
	 * 保存用户信息
	 * 
	 * @param contact
	 * @return 0:更新失败1:插入成功2:更新成功
	 */
	protected int save(Contact contact) {
		int retCode = 0;
		if (contact == null) {
			return retCode;
		}
		ContentValues values = null;
		// 首先存备注名的imis，为了搜索方便
		if (!TextUtils.isEmpty(contact.remark)) {
			contact.pinyin = PinyinUtil.toPinyin(contact.remark);
		} else if (!TextUtils.isEmpty(contact.userName)) {
			contact.pinyin = PinyinUtil.toPinyin(contact.userName);
		} else {
			contact.pinyin = contact.peerId;
		}
		try {
			values = new ContentValues();
			values.put("peerid", contact.peerId);
			values.put("peer_name", contact.userName);
			values.put("peer_remark", contact.remark);
			values.put("pinyin", contact.pinyin);
			values.put("phone", contact.phone);
			values.put("update_time", contact.updateTime);
			values.put("head_hash", contact.headHash);
			// The boolean is stored as 1 for a friend and 0 otherwise, which the friend=1 filters
			// below depend on.
			values.put("friend", contact.isFriend == true ? 1 : 0);
			// A record id of zero or less means the stored row is unknown, so the table is checked
			// by peer id first and a second row is not inserted.
			if (contact.recordId <= 0l) {
				// 首先查询是否存在这条消息，如果存在，只更新而不是插入
				synchronized (PeerDao.class) {
					Cursor cursor = query2(null, "peerid=?",
							new String[] { contact.peerId }, null);
					try {
						if (cursor != null && cursor.getCount() > 0) {
							// 更新
							Logger.e(TAG, "exist this peer, update data...");
							// The cursor is already on the first row because query2 moves it
							// there.
							contact.recordId = cursor.getLong(cursor
									.getColumnIndex("_id"));
							retCode = 2;
							update(values, "peerid =?",
									new String[] { contact.peerId });
						} else {
							// 插入
							Logger.d(TAG, "not exist this peer, insert data...");
							contact.recordId = insert(values);
							// An insert that yields -1 is reported as 0, and the cache is not
							// updated.
							if (contact.recordId == -1) return 0;
							retCode = 1;
						}
					} finally {
						if (cursor != null)
							cursor.close();
					}
				}
			} else {
				retCode = 2;
				update(values, "peerid =?",
						new String[] { contact.peerId });
			}
		} catch (Exception e) {
			retCode = 0;
			e.printStackTrace();
			return retCode;
		}
		// The cache entry is replaced only after a successful write, so it holds the same instance
		// the caller saved, including the pinyin filled in above.
		MessageCache.getInstance().remove(contact.peerId);
		MessageCache.getInstance().put(contact.peerId, contact);
		return retCode;
	}

	@Override
	protected long insert(ContentValues values) {
		return DatabaseManager.getPeerDb().insert("tb_peer", null, values);
	}

	@Override
	protected Cursor query2(String[] columns, String selection,
			String[] selectionArgs, String orderBy) {
		Cursor cursor = DatabaseManager.getPeerDb().query("tb_peer", columns,
				selection, selectionArgs, orderBy);
		if (cursor != null) {
			// Positioning on the first row lets callers read it directly and loop with do/while.
			cursor.moveToFirst();
		}
		return cursor;
	}

	@Override
	protected Object remove(Object obj) {
		return remove((Contact) obj);
	}

	@Override
	protected int save(Object t) {
		return save((Contact) t);
	}

	/**
	 * 根据用户id取对应peer
	 * 
	 * @param peerId
	 */
	public Contact getByPeerId(String peerId) {
		// An empty or null id returns null without a cache or database lookup.
		if (TextUtils.isEmpty(peerId)) {
			return null;
		}
		// Cache hit returns at once. On a miss, the first matching row is read, but the result is
		// not put into the cache.
		Contact contact = (Contact) MessageCache.getInstance().get(peerId);
		if (contact == null) {
			Cursor cursor = query2(null, "peerid =?",
					new String[] { peerId }, null);
			try {
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						contact = Contact.fromCursor(cursor);
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

		}
		return contact;
	}

	protected Contact remove(Contact entity) {
		if (entity == null) {
			return null;
		}
		deleteByPeerId(entity.peerId);
		MessageCache.getInstance().remove(entity.peerId);
		return entity;
	}

	/** 删除所有的peer **/
	public void deleteAll() {
		// Rows go first, then the whole cache is cleared, so no stale contact is served
		// afterwards.
		delete(null, null);
		MessageCache.getInstance().clear();
	}

	/**
	 * 获取对方的昵称
	 * 
	 * @param peerId
	 */
	public String getPeerName(String peerId) {
		Contact contact = getByPeerId(peerId);
		if (contact != null) {
			return contact.userName;
		}
		return null;
	}

	/**
	 * 获取所有好友
	 */
	public List getFriends() {
		// The signed-in user's own peer id, used to drop the user's own row from the friend list.
		String userId = DatabaseManager.getProfile().peerId;
		Cursor cursor = query2(null, "friend=?",
				new String[] { "1" }, null);
		List list = new ArrayList();
		try {
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					do {
						// 排除自己
						Contact contact = Contact.fromCursor(cursor);
						// Rows are skipped when their peer id equals the user's own id or the
						// literal "-1".
						if (!userId.equals(contact.peerId)
								&& !"-1".equals(contact.peerId))
							list.add(contact);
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

	/**
	 * 返回好友的总数
	 */
	public int countFriends() {
		// Counts in SQL with rawQuery instead of loading rows; the alias total names the single
		// result column.
		Cursor cursor = DatabaseManager.getPeerDb().getDatabase().rawQuery(
				"select count(*) as total from tb_peer where friend=?",
				new String[] { "1" });
		int total = 0;
		try {
			// A count query returns one row, so getCount is 1 and the cursor must be moved to it
			// before reading.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				total = cursor.getInt(cursor.getColumnIndex("total"));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return total;
	}

	/**
	 * 获取对方的备注
	 * 
	 * @param peerId
	 */
	public String getPeerRemark(String peerId) {
		Contact contact = getByPeerId(peerId);
		if (contact != null) {
			return contact.remark;
		}
		return null;
	}

	/**
	 * 是否好友已保存
	 * 
	 * @param peerId
	 */
	public boolean exists(String peerId) {
		Contact contact = getByPeerId(peerId);
		return contact != null;
	}

	public Cursor search(String key) {
		// The key is matched anywhere in a field: "ab" becomes "%ab%". Because of escape '/', a
		// '/'-prefixed '%' or '_' in key matches literally, and unprefixed ones act as wildcards.
		String pattern = "%" + key + "%";
		// The five LIKE tests are wrapped in parentheses so that "and friend = 1" applies to all
		// of them. The returned cursor is already on its first row and must be closed by the
		// caller.
		return query2(null, "(peerid like ? escape '/'" + " or "
				+ "peer_name like ? escape '/'" + " or "
				+ "pinyin like ? escape '/'" + " or "
				+ "peer_remark like ? escape '/'" + " or "
				+ "phone like ? escape '/')" + " and "
				+ "friend = 1", new String[] { pattern, pattern, pattern,
				pattern, pattern }, null);
	}
}
