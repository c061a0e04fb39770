/*
 * Holds one room row, including its name, unread count, reminder state and key strings, and turns
 * cursor rows into entities. fromCursor looks up the roomid in SmallCache and builds, caches and
 * returns a new entity only on a miss. The constructor derives pinyin from the room name through
 * PinyinUtil, but fromCursor then replaces it with the stored pinyin column. equals compares
 * roomId only, matching the cache key, and save writes through RoomDao.
 */
package org.rennenix.mixun.data.model;

import android.database.Cursor;

import org.rennenix.mixun.cache.SmallCache;
import org.rennenix.mixun.config.ConfigBase;
import org.rennenix.mixun.dao.RoomDao;
import org.rennenix.mixun.util.PinyinUtil;

/**
 * 房间实体，处理数据库返回的cursor，进行转化实体
 */
public class RoomEntity extends ConfigBase {

	public RoomEntity() {
	}

	/**
	 * rowId is not a parameter and stays -1 until set; pinyin is computed from roomName on every
	 * construction.
	 */
	public RoomEntity(String roomId, String ownerId, String roomName,
			String updateTime, String recentMsg, int unreadCount,
			int roomType, int tipStatus,String maskId,
			boolean allowChange, boolean advance
			, String privateKey, String publicKey,
			String nonce) {
		this.roomId = roomId;
		this.ownerId = ownerId;
		this.roomName = roomName;
		this.updateTime = updateTime;
		this.recentMsg = recentMsg;
		this.unreadCount = unreadCount;
		this.roomType = roomType;
		this.tipStatus = tipStatus;
		this.maskId = maskId;
		this.allowChange = allowChange;
		this.advance = advance;
		
		this.privateKey = privateKey;
		this.publicKey = publicKey;
		this.nonce = nonce;
		
		pinyin = PinyinUtil.toPinyin(roomName);
	}

	public long rowId = -1;// 数据库中的ID
	public String roomId = "";// 房间ID
	public String ownerId = "";// 创建者id
	public String roomName = "";
	public String pinyin = "";// 房间拼音
	public String updateTime = "";// 更新时间
	public String recentMsg = "";// 最近一条消息
	/**
	 * Held as a string here, defaulting to the text -1, while other entities keep maskId as an
	 * int.
	 */
	public String maskId = "-1" ;// 角色id
	public int unreadCount = 0;// 未读消息数目
	public int roomType = -1;// 房间类型
	public int tipStatus = 1;// 消息提醒状态
	public boolean allowChange;
	public boolean advance;
	public String privateKey = "";// 房间私钥
	public String publicKey = "";// 房间公钥
	public String nonce = "";// nonce串
	/**
	 * On a cache hit the stored room is returned without reading other columns. Exceptions are
	 * printed and swallowed, so the result is null when a read fails before construction.
	 */
	public static RoomEntity fromCursor(Cursor cursor) {
		RoomEntity roomEntity = null;
		String roomId = "";
		try {
			roomId = cursor.getString(cursor.getColumnIndex("roomid"));
			roomEntity = (RoomEntity) SmallCache.getInstance().get(
					roomId);
			if (roomEntity != null) {
				return roomEntity;
			}
			String roomName = cursor.getString(cursor.getColumnIndex("room_name"));
			String pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
			String updateTime = cursor.getString(cursor.getColumnIndex("update_time"));
			String ownerId = cursor.getString(cursor.getColumnIndex("ownerid"));
			int unreadCount = cursor.getInt(cursor.getColumnIndex("unread_count"));
			String recentMsg = cursor.getString(cursor.getColumnIndex("recent_msg"));
			int roomType = cursor.getInt(cursor.getColumnIndex("room_type"));
			// The tip_status column fills tipStatus.
			int tipType = cursor.getInt(cursor.getColumnIndex("tip_status"));
			String maskId = cursor.getString(cursor.getColumnIndex("maskid"));
			// Both flags are true only for a stored 1.
			boolean allowChange = 1 == cursor.getInt(cursor.getColumnIndex("allow_change"));
			boolean advance = 1 == cursor.getInt(cursor.getColumnIndex("advance"));
			
			String privateKey = cursor.getString(cursor.getColumnIndex("private_key"));
			String publicKey = cursor.getString(cursor.getColumnIndex("public_key"));
			String nonce = cursor.getString(cursor.getColumnIndex("nonce"));
			
			roomEntity = new RoomEntity(roomId, ownerId, roomName, updateTime, recentMsg, unreadCount, roomType, tipType,maskId,allowChange, advance, privateKey, publicKey, nonce);
			// _id is read with getInt and widened into the long rowId.
			roomEntity.rowId = cursor.getInt(cursor.getColumnIndex("_id"));
			// Overwrites the pinyin the constructor computed, so the stored column wins; a null
			// column leaves pinyin null.
			roomEntity.pinyin = pinyin;
			// Later reads of this roomid return this instance, so changes made through any holder
			// are shared.
			SmallCache.getInstance().put(roomId, roomEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return roomEntity;
	}

	public boolean save() {
		RoomDao roomDao = RoomDao.instance;		
		roomDao.saveEntity(this, false);
		return true;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || !(obj instanceof RoomEntity))
			return false;
		RoomEntity cf = (RoomEntity) obj;
		// Equality rests on roomId alone, so two entities with the same roomId but different names
		// or counts are equal.
		return roomId.equals(cf.roomId);
	}

	@Override
	public String toString() {
		String hash = "[hashcode: " + hashCode() + ", ";
		String id = "_id: " + rowId + ", ";
		String roomid = "extraId: " + roomId + ", ";
		String ownerId = "ownerId: " + this.ownerId + ", ";
		String roomName = "roomName: " + this.roomName + ", ";
		String maskId = "maskId: " + this.maskId + ", ";
		String recentMsg = "recentMsg: " + this.recentMsg + ", ";
		String updateTime = "updateTime: " + this.updateTime + ", ";
		String pinyin = "pinyin: " + this.pinyin + ", ";
		String unreadCount = "unread: " + this.unreadCount + ", ";
		String roomType = "roomType: " + this.roomType + ", ";
		String tipStatus = "tipStatus: " + this.tipStatus + ", ";
		String allowChange = "allowChange: " + this.allowChange + ", ";
		String advance = "advance: " + this.advance + ", ";
		String privateKey = "privateKey: " + this.privateKey + ", ";
		String publicKey = "publicKey: " + this.publicKey + ", ";
		String nonce = "nonce: " + this.nonce + "]";

		return hash + id + roomid + ownerId + roomName + maskId + recentMsg + updateTime + pinyin + unreadCount + roomType + tipStatus
				+ allowChange + advance + privateKey + publicKey + nonce;
	}
}
