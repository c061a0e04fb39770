package org.rennenix.mixun.dao;

import android.content.ContentValues;
import android.database.Cursor;

import org.rennenix.mixun.message.BusMessage;
import org.rennenix.mixun.message.MessageBus;

/**
 * 数据库操作基类：
 * 
 */
public abstract class BaseDao {

	public int getCacheSize() {
		return 0;
	}

	protected abstract int update(ContentValues values, String selection, String[] selectionArgs);

	protected abstract int delete(String selection, String[] selectionArgs);

	protected abstract long insert(ContentValues values);

	protected abstract Cursor query2(String[] columns, String selection, String[] selectionArgs, String orderBy);

	protected abstract Object remove(Object entity);

	/**
	 * Save the object in the database;
	 * insert a row if the object has no id, update the corresponding row
	 * otherwise.
	 */
	public Object saveEntity(Object entity, boolean notifyDataChanged) {
		int insertOrEdit = save(entity);

		if (notifyDataChanged) {
			switch (insertOrEdit) {
			case 1:
				MessageBus.post3(new BusMessage(getCacheSize(), 1, entity));
				break;
			case 2:
				MessageBus.post3(new BusMessage(getCacheSize(), 2, entity));
				break;
			default:
				break;
			}
		}

		return entity;
	}

	// 返回 1：插入，2：更新，0：失败
	protected abstract int save(Object entity);

	/**
	 * Removes the object from the database.
	 */
	public Object removeEntity(Object object, boolean notifyDataChanged) {
		remove(object);
		if (notifyDataChanged) {
			MessageBus.post3(new BusMessage(getCacheSize(), 3, object));
		}

		return object;
	}

	public Object saveAndNotify(Object entity) {
		return saveEntity(entity, true);
	}

	/**
	 * Removes the object from the database and posts a change event.
	 */
	public Object removeAndNotify(Object entity) {
		return removeEntity(entity, true);
	}

}
