/*
 * Holds static queries that feed the search screens from the local databases. searchContacts and
 * searchRooms turn rows straight into result items, while searchAll fills the process-wide
 * SearchCache with every text message matching a prefix, one map per peer or room keyed by message
 * id, and searchRecords later filters that cache per query into one summary item per conversation.
 * All query text passes through escapeLike, and the message queries match it with '/' as the
 * escape character. Item categories used here are 2 for record summaries, 3 for contacts, 4 for
 * rooms and 5 for single messages; callers use 1 for headers.
 */
package org.rennenix.mixun.ui.search;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.rennenix.mixun.R;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.cache.SearchCache;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.data.model.NoticeInfo;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.util.Logger;

public class SearchHelper {

    protected static final String logTag = SearchHelper.class.getSimpleName();

    private SearchHelper() {
    }

    /*
     * 搜索联系人
     */
    public static ArrayList searchContacts(Context context, String search) {
        ArrayList arrayList = new ArrayList();
        Cursor cursor = DatabaseManager.getContactStore()
                .search(SearchHelper.escapeLike(search).replace("''", "'"));
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Contact contact = Contact.fromCursor(cursor);
                // Only friends are listed; any other contact the store matches is skipped.
                if (contact.isFriend) {//是好友
                    NoticeInfo noticeInfo = new NoticeInfo();
                    noticeInfo.category = 3;
                    if (!TextUtils.isEmpty(contact.userName)) {//用户名
                        noticeInfo.name = contact.userName;
                    } else {
                        noticeInfo.name = contact.peerId;
                    }
                    // The summary shows the remark when it contains the query, otherwise the phone
                    // if that contains the query, otherwise the remark anyway; with no remark it
                    // is empty even when the phone matched. For example, remark "Bob", phone "555"
                    // and query "55" give the contact label followed by "555".
                    if (!TextUtils.isEmpty(contact.remark)) {//有备注
                        if (contact.remark.contains(search)) {//包含搜索内容
                            // 备注名=remark
                            noticeInfo.content = context
                                    .getString(R.string.search_summary_remark)//”备注名“
                                    + " " + contact.remark;
                        } else {
                            // 手机号=phone ;phone判断是因为有些用户联系方式为空，也可能是为空格
                            if (!TextUtils.isEmpty(contact.phone)
                                    && contact.phone.contains(search)) {
                                noticeInfo.content = context.getString(R.string.search_summary_contact) + " "
                                        + contact.phone;
                            } else {
                                noticeInfo.content = context.getString(R.string.search_summary_remark) + " "
                                        + contact.remark;// 备注名=remark
                            }
                        }
                    } else {
                        noticeInfo.content = "";
                    }
                    noticeInfo.online = contact.online;//好友在线状态
                    noticeInfo.peerId = contact.peerId;//好友Id
                    arrayList.add(noticeInfo);
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        return arrayList;
    }

    /*
     * 搜素群
     */
    public static ArrayList searchRooms(String search) {
        ArrayList arrayList = new ArrayList();
        // Rooms are matched on room_name or pinyin; id carries the room type and extraId the room
        // id, which the adapter and click listener read back.
        Cursor cursor = DatabaseManager.getPeerDb().searchLike("tb_room",
                new String[] { "room_name", "pinyin" },
                SearchHelper.escapeLike(search).replace("''", "'"));
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                RoomEntity room = RoomEntity.fromCursor(cursor);
                NoticeInfo noticeInfo = new NoticeInfo();
                noticeInfo.category = 4;
                // With an empty room name, name keeps NoticeInfo's default.
                if (!TextUtils.isEmpty(room.roomName)) {
                    noticeInfo.name = room.roomName;
                }
                noticeInfo.content = "";
                noticeInfo.id = room.roomType;
                noticeInfo.extraId = room.roomId;
                arrayList.add(noticeInfo);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return arrayList;
    }

    /*
     * 搜索聊天记录
     */
    public static ArrayList searchRecords(Context context, String search) {
        ArrayList arrayList = new ArrayList();
        SearchCache sCache = SearchCache.getInstance();
        // Walks a snapshot of the cache keys and fetches each map through get; every key is a peer
        // or room id stored by searchSessionMessages or searchRoomMessages.
        Map<?, ?> cache = sCache.snapshot();
        if (cache != null) {
            Iterator<?> iter1 = cache.keySet().iterator();
            // Declared outside the loop over conversations, it holds the last matching item seen
            // in iteration order, since a non-matching item reassigns its old value. When count is
            // above zero, at least one match came from the current map, so the item belongs to
            // this conversation.
            NoticeInfo remarkRoomInfo = null;// 最近一条匹配的记录
            while (iter1.hasNext()) {
                int count = 0;
                String key = (String) iter1.next();
                HashMap<?, ?> cacheMap = (HashMap<?, ?>) sCache.get(key);//得到缓存当前聊天界面记录
                Iterator<?> iter2 = cacheMap.keySet().iterator();//遍历当前聊天界面的记录
                while (iter2.hasNext()) {//遍历当前聊天界面的记录
                    NoticeInfo chatRoomInfo = (NoticeInfo) cacheMap.get((String) iter2.next());
                    // A plain substring test on the cached text, so it is case-sensitive and needs
                    // no SQL escaping.
                    if (chatRoomInfo.category == 5
                            && chatRoomInfo.content.contains(search)) {
                        ++count;//匹配条数count+1
                    } else {
                        chatRoomInfo = remarkRoomInfo;
                    }
                    remarkRoomInfo = chatRoomInfo;
                }//得到聊天界面消息中的个数
                if (count > 0) {
                    NoticeInfo chatSummary = new NoticeInfo();
                    //后一条匹配记录覆盖前一条
                    chatSummary.name = remarkRoomInfo.name;//好友备注名
                    chatSummary.category = 2;//搜索类型改为历史记录
                    chatSummary.peerId = remarkRoomInfo.peerId;//好友ID
                    chatSummary.extraId = remarkRoomInfo.extraId;//群ID
                    chatSummary.id = remarkRoomInfo.id;
                    // One match links straight to that message, copying its msgId and text with
                    // code 1; several matches show a count instead, so 3 matches give content "3"
                    // followed by the search_summary string, code 3 and no msgId.
                    if (count == 1) {//只有一条聊天记录
                        chatSummary.msgId = remarkRoomInfo.msgId;//消息ID
                        chatSummary.content = remarkRoomInfo.content;//搜索聊天内容
                        chatSummary.code = 1;
                    } else if (count > 1) {//多条聊天记录
                        chatSummary.content = count
                                + context.getString(R.string.search_summary);
                        chatSummary.code = count;
                    }
                    arrayList.add(chatSummary);
                    Logger.e("dev", "key = " + key + " count = " + count + " content = " + chatSummary.content);
                }
            }
        }
        return arrayList;
    }

    /*
     * 搜索联系人与会话的聊天记录
     */
    public static ArrayList searchAll(String search) {
        // Run by RecordCacheTask; its work is refilling SearchCache, session entries first, then
        // room entries.
        ArrayList arrayList = new ArrayList();
        arrayList.addAll(searchSessionMessages(search));
        arrayList.addAll(searchRoomMessages(search));
        return arrayList;
    }

    /*
     * 搜索关键字处理
     */
    public static String escapeLike(String key) {
        // Prefixes the LIKE wildcards and the listed punctuation with '/' and doubles single
        // quotes; '/' is doubled first so the escapes added later are not escaped again. For
        // example "a_b/c" becomes "a_b//c" and then "a/_b//c".
        return key.replace("/", "//").replace("'", "''").replace("[", "/[")
                .replace("]", "/]").replace("%", "/%").replace("&", "/&")
                .replace("_", "/_").replace("(", "/(").replace(")", "/)");
    }

    /**
     * 搜索单聊中所有匹配的聊天记录
     */
    private static ArrayList searchSessionMessages(String search) {
        ArrayList arrayList = new ArrayList();
        // First pass returns one row per distinct peer having a message of msg_type 100000 whose
        // text contains the query; the escaped text is wrapped in % for a substring match.
        Cursor m_cursor = DatabaseManager.getMessageStore().queryDistinct(true, new String[] { "peerid" },
                "msg_type = ? and msg like ? escape '/'",
                new String[] { String.valueOf(100000),
                        "%" + escapeLike(search).replace("''", "'") + "%" }, null);
        if (m_cursor != null) {// 聊过就有数据
            m_cursor.moveToFirst();
            while (!m_cursor.isAfterLast()) {
                String peerId = m_cursor.getString(0);
                // The display name falls back from the remark to the peer's name to the raw
                // peerId.
                String name = DatabaseManager.getContactStore().getPeerRemark(peerId);//查的对方备注
                if (TextUtils.isEmpty(name)) {
                    name = DatabaseManager.getContactStore().getPeerName(peerId);//对方的昵称
                    if (TextUtils.isEmpty(name)) {
                        name = peerId;
                    }
                }
                HashMap<String, NoticeInfo> sessionMap = new HashMap<String, NoticeInfo>();
                // Second pass loads each matching message's _id, text and time for this peer,
                // newest first; title receives msg_time.
                Cursor cursor = DatabaseManager.getMessageStore().queryDistinct(false,
                        new String[] { "_id", "msg", "msg_time" },
                        "msg_type = ? and peerid = ? and msg like ? escape '/'",
                        new String[] { String.valueOf(100000), peerId,
                                "%" + escapeLike(search).replace("''", "'") + "%" }, "msg_time desc");
                if (cursor != null) {// 某人有多次聊天
                    Logger.e("dev", "session_chat： peerId = " + peerId
                            + " count = " + cursor.getCount());
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        NoticeInfo noticeInfo = new NoticeInfo();
                        noticeInfo.category = 5;
                        noticeInfo.name = name;//会话用户名字
                        // The map key is the row _id as a string, the same form the delete
                        // handlers build with String.valueOf to remove an entry.
                        noticeInfo.msgId = String.valueOf(cursor.getInt(0));//消息Id
                        noticeInfo.content = cursor.getString(1);
                        noticeInfo.title = cursor.getString(2);
                        noticeInfo.peerId = peerId;
                        sessionMap.put(noticeInfo.msgId, noticeInfo);
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
                // Stored even when the second query returned nothing, so every peer from the first
                // pass gets a cache entry.
                SearchCache.getInstance().put(peerId, (Map<String, NoticeInfo>) sessionMap);
                m_cursor.moveToNext();
            }
            m_cursor.close();
        }
        return arrayList;
    }

    /**
     * 搜索群聊中所有匹配的聊天记录
     */
    private static ArrayList searchRoomMessages(String search) {
        ArrayList arrayList = new ArrayList();
        Cursor mCursor = DatabaseManager.getRoomMessageStore().queryRows(true, new String[] { "roomid" },
                "msg_type = ? and msg like ? escape '/'",
                new String[] { String.valueOf(100000),
                        "%" + escapeLike(search).replace("''", "'") + "%" }, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                String roomId = mCursor.getString(0);
                // Rooms missing from the room store are skipped, so their messages never reach the
                // cache.
                if (DatabaseManager.getRoomStore().hasRoom(roomId)) {
                    HashMap<String, NoticeInfo> roomMap = new HashMap<String, NoticeInfo>();
                    int type = DatabaseManager.getRoomStore().getRoomType(roomId);
                    String roomName = DatabaseManager
                            .getRoomStore().getRoomName(roomId);
                    Cursor cursor = DatabaseManager.getRoomMessageStore().queryRows(false,
                            new String[] { "_id", "msg", "msg_time" },
                            "msg_type = ? and roomid = ? and msg like ? escape '/'",
                            new String[] { String.valueOf(100000), roomId,
                                    "%" + escapeLike(search).replace("''", "'") + "%" },
                            "msg_time desc");
                    if (cursor != null) {
                        int count = cursor.getCount();
                        Logger.log(logTag, "search room message： roomName = "
                                + roomName + " count = " + count);
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            NoticeInfo noticeInfo = new NoticeInfo();
                            noticeInfo.category = 5;
                            noticeInfo.name = roomName;
                            noticeInfo.msgId = String.valueOf(cursor.getInt(0));
                            noticeInfo.content = cursor.getString(1);
                            noticeInfo.title = cursor.getString(2);
                            noticeInfo.extraId = roomId;//群唯一ID
                            // id carries the room type, as searchRooms sets it for room items.
                            noticeInfo.id = type;
                            roomMap.put(noticeInfo.msgId, noticeInfo);
                            cursor.moveToNext();
                        }
                        cursor.close();
                        // Unlike the session path, a room gets an entry only when its message
                        // cursor is non-null.
                        SearchCache.getInstance().put(roomId, (Map<String, NoticeInfo>) roomMap);
                    }
                }
                mCursor.moveToNext();
            }
            mCursor.close();
        }
        return arrayList;
    }
}
