/*
 * Holds a room's alias name and turns a cursor row into it, without any cache or save path.
 */
package org.rennenix.mixun.data.model;

import android.database.Cursor;

import org.rennenix.mixun.config.ConfigBase;

/**
 * 房间别名处理实体，处理cursor
 */
public class RoomAlias extends ConfigBase {

	public long rowId = -1;// 数据库中的ID
	public String roomId = "";
	public String name = "";

	public RoomAlias(String roomId, String name) {
		this.roomId = roomId;
		this.name = name;
	}

	public RoomAlias() {
	}

	/**
	 * Returns null when the row's _id is 0 or negative, or when a read throws; the exception is
	 * printed and swallowed. Each call builds a new object.
	 */
	public static RoomAlias fromCursor(Cursor cursor) {
		RoomAlias roomAlias = null;
		try {

			long rowId = cursor.getLong(cursor.getColumnIndex("_id"));
			if (rowId > 0) {
				String roomId = cursor
						.getString(cursor.getColumnIndex("roomid"));
				String name = cursor.getString(cursor
						.getColumnIndex("name"));
				roomAlias = new RoomAlias(roomId, name);
				roomAlias.rowId = rowId;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return roomAlias;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || !(obj instanceof RoomAlias))
			return false;
		RoomAlias cf = (RoomAlias) obj;
		// Equal only when both roomId and name match; rowId is ignored.
		return roomId.equals(cf.roomId) && name.equals(cf.name);
	}

	@Override
	public String toString() {
		String hash = "[hashcode: " + hashCode() + ", ";
		String id = "_id: " + rowId + ", ";
		String roomid = "extraId: " + roomId + ", ";
		String alias = "name: " + name + "]";

		return hash + id + roomid + alias;
	}
}
