/*
 * Provides the data access for the tb_room table and keeps RoomEntity objects in the SmallCache
 * singleton in step with it. Reads go through getRoom, which checks the cache first and falls back
 * to a single-row query. On a cache miss the loaded room is returned but not cached; only saveRoom
 * puts entities into the cache. Each single-column update method writes to the database first and
 * patches the cached entity only when at least one row changed. Several lookups depend on query2
 * leaving the cursor on its first row.
 */
package org.rennenix.mixun.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.cache.SmallCache;
import org.rennenix.mixun.data.model.RoomEntity;

/**
 * 房间数据访问
 */
public class RoomDao extends BaseDao {

    /**
     * Shared instance, created when the class loads.
     */
    public static final RoomDao instance = new RoomDao();
    /**
     * Log tag used by saveRoom.
     */
    protected final static String TAG = RoomDao.class.getSimpleName();

    @Override
    public int getCacheSize() {
        return 14;
    }

    @Override
    protected int update(ContentValues values, String whereClause, String[] whereArgs) {
        return DatabaseManager.getPeerDb().update("tb_room", values, whereClause, whereArgs);
    }

    @Override
    protected int delete(String whereClause, String[] whereArgs) {
        return DatabaseManager.getPeerDb().delete("tb_room", whereClause, whereArgs);
    }

    public int deleteRoom(String roomId) {
        // Deletes through the database only; callers that need the cache cleared as well should
        // use removeRoom.
        return delete("roomid =?", new String[]{roomId});
    }

    /**
     * 更新房间提醒状态
     *
     * @param roomId    房间id
     * @param tipStatus 提醒状态
     * @return 更新的行数
     */
    public int updateTipStatus(String roomId, int tipStatus) {
        int result = 0;
        ContentValues contentValues = new ContentValues();
        contentValues.put("tip_status", tipStatus);
        // The cached entity is patched only after the row really changed, so the cache never shows
        // a tip status the table lacks.
        result = update(contentValues, "roomid = ?", new String[]{roomId});
        if (result > 0) {
            RoomEntity room = (RoomEntity) SmallCache.getInstance().get(roomId);
            if (room != null) {
                room.tipStatus = tipStatus;
            }
        }
        return result;
    }

    /**
     * 更新房间的 maskId
     *
     * @param roomId 房间id
     * @param maskId maskId
     * @return 更新的行数
     */
    public int updateMaskId(String roomId, String maskId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("maskid", maskId);
        int result = update(contentValues, "roomid = ?", new String[]{roomId});
        if (result > 0) {
            // If the room is not cached, nothing is loaded here; the next getRoom reads the new
            // maskid from the table.
            RoomEntity room = (RoomEntity) SmallCache.getInstance().get(roomId);
            if (room != null) {
                room.maskId = maskId;
            }
        }
        return result;
    }

    /**
     * 存入房间实体类
     *
     * @param room 房间实体
     * @return 0:fail; 1:insert success; 2:update success.
     */
    protected int saveRoom(RoomEntity room) {
        int result = 0;
        if (room != null) {
            try {
                ContentValues values = new ContentValues();
                values.put("roomid", room.roomId);
                values.put("ownerid", room.ownerId);
                values.put("room_name", room.roomName);
                values.put("pinyin", room.pinyin);
                values.put("update_time", room.updateTime);
                values.put("recent_msg", room.recentMsg);
                values.put("tip_status", room.tipStatus);
                values.put("unread_count", room.unreadCount);
                values.put("room_type", room.roomType);
                values.put("maskid", room.maskId);
                values.put("allow_change", room.allowChange);
                // The boolean is stored as an integer column: true becomes 1 and false becomes 0.
                values.put("advance", room.advance ? 1 : 0);
                values.put("private_key", room.privateKey);
                values.put("public_key", room.publicKey);
                values.put("nonce", room.nonce);

                // A positive rowId means the entity came from or was already written to the table,
                // so the existence check is skipped. Here 2 is returned only if the update touched
                // a row, otherwise 0.
                if (room.rowId > 0) {
                    result = update(values, "roomid=?", new String[]{room.roomId}) > 0 ? 2 : 0;
                } else {
                    // The lock makes the check-then-insert step atomic for saves through this
                    // path. Without it, two threads saving the same new roomId could both find no
                    // row and both insert.
                    synchronized (RoomDao.class) {
                        Cursor cursor = query2(null, "roomid=?", new String[]{room.roomId}, null);
                        try {
                            if (cursor != null && cursor.getCount() > 0) { // 1:存在此房间，更新房间数据
                                Log.w(TAG, "exist this room, update data...");
                                // Cursor move to first record in query2()
                                room.rowId = cursor.getLong(cursor.getColumnIndex("_id"));
                                // The update's row count is ignored, so this branch reports 2
                                // whenever the row existed.
                                update(values, "roomid =?", new String[]{room.roomId});
                                result = 2;
                            } else { // 2:not exist this room, insert data
                                Log.v(TAG, "not exist this room, insert data...");
                                // Example: a new room with rowId 0 and no matching row lands here,
                                // gets the insert result as its rowId, and yields 1, so it is then
                                // cached.
                                room.rowId = insert(values);
                                result = 1;
                            }
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                result = 0;
                e.printStackTrace();
            }
            // The old cache entry is always dropped first. On failure (result 0) it stays dropped,
            // so the next getRoom reloads from the table instead of serving a stale object.
            SmallCache.getInstance().remove(room.roomId);
            if (result > 0) {
                SmallCache.getInstance().put(room.roomId, room);
            }
        }
        return result;
    }

    /**
     * 添加一条房间数据
     *
     * @param values 包含房间参数
     * @return 房间数据索引
     */
    @Override
    protected long insert(ContentValues values) {
        return DatabaseManager.getPeerDb().insert("tb_room", null, values);
    }

    /**
     * 按条件查询房间数据
     *
     * @return 查询房间数据指针
     */
    public Cursor query(String[] projection, String selection) {
        // Unlike query2, the cursor is returned as-is, and there are no selection arguments, so
        // values must be inlined in the selection.
        return DatabaseManager.getPeerDb().query("tb_room", projection, selection, null, null);
    }

    /**
     * 查询一段数据
     *
     * @param projection    字段
     * @param selection     表达式
     * @param selectionArgs 参数
     * @param sortOrder     排序 asc 从小到大； desc 从大到小。
     * @return 查询房间数据指针
     */
    @Override
    protected Cursor query2(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Callers get a cursor already on row 0 whenever it has rows. saveRoom, getRoom and
        // listRooms read the first row without moving the cursor themselves.
        Cursor cursor = DatabaseManager.getPeerDb().query("tb_room", projection, selection, selectionArgs, sortOrder);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    @Override
    protected Object remove(Object obj) {
        // The generic overrides cast to RoomEntity, so passing any other type throws
        // ClassCastException.
        return removeRoom((RoomEntity) obj);
    }

    @Override
    protected int save(Object obj) {
        return saveRoom((RoomEntity) obj);
    }

    /**
     * 从数据库删除房间数据，并把缓存数据删除
     *
     * @param room 房间实体
     * @return 传入的房间实体
     */
    protected RoomEntity removeRoom(RoomEntity room) {
        if (room == null) return null;
        deleteRoom(room.roomId);
        // The cache entry is removed whether or not a row was deleted, and the same entity is
        // handed back.
        SmallCache.getInstance().remove(room.roomId);
        return room;
    }

    /**
     * 清除所有的房间信息，并把缓存数据删除
     */
    public void clearAll() {
        // A null where-clause deletes every row. The SmallCache instance is then emptied as a
        // whole rather than key by key.
        delete(null, null);
        SmallCache.getInstance().clear();
    }

    /**
     * 获取当前房间数据总数
     *
     * @return 房间数据总数
     */
    public int countRooms() {
        int count = 0;
        Cursor cursor = null;
        try {

            // The count is read through the alias total by column name instead of by index.
            cursor = DatabaseManager.getPeerDb().getDatabase().rawQuery("select count(*) as total from tb_room", null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(cursor.getColumnIndex("total"));
            }
            // The result is 0 when the cursor is null or empty.
            return count;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 获取房间提醒状态
     *
     * @param roomId 房间id
     * @return 房间提醒状态，默认=>1
     */
    public int getTipStatus(String roomId) {
        RoomEntity room = getRoom(roomId);
        // An unknown room falls back to tip status 1.
        return room != null ? room.tipStatus :
                1;
    }

    /**
     * 有未读消息的房间数
     *
     * @return 有未读消息的房间数
     */
    public int countUnread() {
        Cursor cursor = null;
        int count = 0;
        try {
            // Only the number of matching rows is used, so the all-column projection is never
            // read.
            cursor = query2(null, "unread_count > ?", new String[]{"0"}, null);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * 根据房间id,获取房间实体类
     *
     * @param roomId 房间id
     * @return RoomEntity对象
     */
    public RoomEntity getRoom(String roomId) {
        // The cached object is returned directly, so changes a caller makes to it are visible to
        // later readers.
        RoomEntity room = (RoomEntity) SmallCache.getInstance()
                .get(roomId);
        if (room == null) {
            Cursor cursor = query2(null, "roomid =?", new String[]{roomId}, null);
            try {
                if (cursor != null && cursor.getCount() > 0) {
                    // If fromCursor throws, the exception is swallowed and room stays null, so the
                    // caller cannot tell a failed read from a missing room.
                    room = RoomEntity.fromCursor(cursor);
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return room;
    }

    /**
     * 根据房间id,返回房间名称
     *
     * @param roomId 房间id
     * @return 房间名称，不存在时为null
     */
    public String getRoomName(String roomId) {
        RoomEntity room = getRoom(roomId);
        return (room != null) ? room.roomName : null;
    }

    /**
     * 根据 roomId 获取房间的 maskId
     *
     * @param roomId 房间id
     * @return maskId，不存在时为null
     */
    public String getMaskId(String roomId) {
        RoomEntity room = getRoom(roomId);
        return (room != null) ? room.maskId : null;
    }

    /**
     * 获取所有房间
     *
     * @return 房间数据列表
     */
    public List listRooms() {
        List rooms = new ArrayList();
        // Rows are ordered newest first by update_time, and none of the built entities are put
        // into the cache.
        Cursor cursor = query2(null, null, null, "update_time desc");
        try {
            if (cursor != null && cursor.getCount() > 0) {
                // A do-while loop is used because query2 already sits on the first row. If a row
                // fails midway, the rooms read so far are still returned.
                do {
                    RoomEntity room = RoomEntity.fromCursor(cursor);
                    rooms.add(room);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rooms;
    }

    /**
     * 清除未读消息数量
     *
     * @param roomId 房间id
     * @return 更新的行数
     */
    public int clearUnread(String roomId) {
        ContentValues contentValues = new ContentValues();
        // The cached entity is set to 0 only after the table update hit a row.
        contentValues.put("unread_count", "0");
        int result = update(contentValues, "roomid = ?", new String[]{roomId});
        if (result > 0) {
            RoomEntity room = (RoomEntity) SmallCache.getInstance().get(roomId);
            if (room != null) {
                room.unreadCount = 0;
            }
        }
        return result;
    }

    /**
     * 获取房间类型
     *
     * @param roomId 房间id
     * @return 房间类型
     */
    public int getRoomType(String roomId) {
        RoomEntity room = getRoom(roomId);
        // An unknown room falls back to type 300000.
        return room != null ? room.roomType : 300000;
    }

    /**
     * 获取群主id
     *
     * @param roomId 房间id
     * @return 群主peerId
     */
    public String getOwnerId(String roomId) {
        RoomEntity room = getRoom(roomId);
        // The result is null both when the room is unknown and when its ownerId is null.
        return room != null ? room.ownerId : null;
    }

    /**
     * 判断数据库是否存在此房间
     *
     * @param roomId 房间id
     * @return 房间是否存在
     */
    public boolean hasRoom(String roomId) {
        // This goes through getRoom, so a cached entity counts as present even if its row has
        // since been deleted by deleteRoom alone.
        return getRoom(roomId) != null;
    }
}
