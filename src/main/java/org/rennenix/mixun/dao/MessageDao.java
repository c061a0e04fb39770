/*
 * Stores chat messages in the tb_message table of the message database and keeps two other stores
 * in step: RecentCache, keyed by record id, and the per-peer Conversation from the session store.
 * saveMessage creates the conversation on first use, updates its last time, unread count and
 * preview text, then saves and notifies. deleteMessage lowers the unread count before removing the
 * row, and refreshSession rebuilds the preview from the newest in/out message. The other methods
 * page, count, search and bulk-delete rows by peer or extra id.
 */
package org.rennenix.mixun.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.LinkedList;
import java.util.List;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.cache.RecentCache;
import org.rennenix.mixun.data.model.ChatMessage;
import org.rennenix.mixun.data.model.Conversation;
import org.rennenix.mixun.util.Logger;

public class MessageDao extends BaseDao{
	
	protected static final String TAG = MessageDao.class.getSimpleName();
	public static final MessageDao INSTANCE = new MessageDao();
	
	/**
	 * Builds a COUNT(*) query with the selection appended as a WHERE clause and its arguments
	 * bound. For example, countUnread runs "SELECT COUNT(*) AS total FROM tb_message WHERE
	 * peerid=? AND unread=?" with peerId and "1".
	 */
	private int countRows(String tableName, String selection, String[] selectionArgs ){
		String sql = "SELECT COUNT(*) AS total FROM " + tableName;
		if(!TextUtils.isEmpty(selection)){
			sql+=" WHERE "+selection;
		}
		Cursor cur = DatabaseManager.getMessageDb().rawQuery(sql, selectionArgs);
		int i = cur.getInt(cur.getColumnIndex("total"));
		cur.close();
		return i;    
	}

	@Override
	public int getCacheSize(){
		return 17;
	}
	
	public int deleteById(long id){
		return delete("_id =?", new String[]{"" + id});
	}
	
	@Override
	public int update(ContentValues cv, String selection, String[] selectionArgs){
		return DatabaseManager.getMessageDb().update("tb_message", cv, selection, selectionArgs);
	}
	
	@Override
	protected int delete(String where, String[] selectionArgs) {
		return DatabaseManager.getMessageDb().delete("tb_message", where, selectionArgs);
	}
	
	// returns 0 on failure, 1 after insert, 2 after update
	protected int saveMessage(ChatMessage message){
		int result = 0;
		if(message == null || TextUtils.isEmpty(message.peerId)){
			return 0;
		}
		// The lookup is repeated inside the class lock, so two threads saving the first message
		// for a new peer create only one conversation.
		Conversation session = DatabaseManager.getSessionStore().findByPeer(message.peerId);
		if(session == null) {
			synchronized (MessageDao.class) {
				session = DatabaseManager.getSessionStore().findByPeer(message.peerId);
				if(session == null) {
					Logger.info(TAG,"create an session bean, peerid = "+message.peerId);
					session = new Conversation();
					session.peerId = message.peerId;
					session.save();
				}
			}
		}
		// Only a new message (recordId below 0) that is unread raises the unread count. Updates
		// never raise it, and a recordId of exactly 0 is inserted without being counted.
		session.lastTime = message.time;
		if(message.recordId < 0 && message.unread){
			session.unreadCount++;
		}
		try {
			ContentValues cv = new ContentValues();
			cv.put("peerid", message.peerId);
			cv.put("msg", message.msg);
			cv.put("msg_extra", message.extraId);
			cv.put("direction", message.direction);
			cv.put("status", message.status);
			cv.put("msg_time", message.time);
			cv.put("unread", message.unread? 1:0);
			cv.put("msg_type", message.msgType);
			cv.put("server_msgid", message.msgId);
			if (message.recordId > 0) {
					update(cv, "_id=?", new String[] { String.valueOf(message.recordId) });
					result = 2;
			} else {
				message.recordId = insert(cv);
				result = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		// The cache entry is replaced under the record id, which for a new message is the id just
		// returned by insert.
		RecentCache.getInstance().remove(message.recordId);
		RecentCache.getInstance().put(message.recordId, message);
		// Messages with direction "center" leave the preview unchanged, though lastTime is still
		// updated and saved. Types 100001, 100004 and 100002 set a bracketed label instead of the
		// message text, and any other type shows the text itself.
		if (!"center".equals(message.direction)) {
			switch (message.msgType) {
			case 100001:
				session.recentMsg = "[文件]";
				break;
			case 100004:
				session.recentMsg = "[图片]";
				break;
			case 100002:
				session.recentMsg = "[语音]";
				break;
			default:
				session.recentMsg = message.msg;
				break;
			}
		}
		DatabaseManager.getSessionStore().saveAndNotify(session);
		return result;
	}

	@Override
	protected long insert(ContentValues cv){
		return DatabaseManager.getMessageDb().insert("tb_message", null, cv);
	}
	
	public Cursor queryDistinct(boolean distinct, String[] projection, String selection, String[] selectionArgs, String orderBy){
		return DatabaseManager.getMessageDb().queryDistinct(distinct, "tb_message", projection, selection, selectionArgs, orderBy);
	}
	
	@Override
	protected Cursor query2(String[] projection, String selection, String[] selectionArgs, String orderBy){
		return DatabaseManager.getMessageDb().query("tb_message", projection, selection, selectionArgs, orderBy);
	}
	
	@Override
	protected Object remove(Object t) {
		return deleteMessage((ChatMessage)t);
	}
	
	/**
	 * from and pageSize form the SQLite LIMIT offset,count clause. For example, from 40 and
	 * pageSize 20 give "40,20", which returns the 41st to 60th messages by ascending time.
	 */
	public List listPage(String peerId, int from, int pageSize){
		String limit = from + "," + pageSize;
		Cursor cur = DatabaseManager.getMessageDb().query("tb_message", null, "peerid = ? ", new String[]{peerId}, "msg_time asc", limit);
		List list = new LinkedList();
		try{
			if(cur != null
					&& cur.getCount() > 0){
				do{
					list.add(ChatMessage.fromCursor(cur));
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
	
	/**
	 * Returns messages from recordId onward in time order; e.g. ids 5, 8 and 9 with recordId 8
	 * give 8 and 9. If the id is absent, the scan runs past the last row and the list is empty.
	 */
	public List listFrom(String peerId, long recordId){
		Cursor cur = query2(null, "peerid = ? ", new String[]{peerId}, "msg_time asc");
		List list = new LinkedList();
		try{
			if(cur != null
					&& cur.getCount() > 0){
				// skip rows until the given record is reached
				while(cur.getLong(cur.getColumnIndex("_id")) != recordId && cur.moveToNext());
				if(!cur.isAfterLast()){
				do{
					list.add(ChatMessage.fromCursor(cur));
				}while(cur.moveToNext());
				}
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
	
	public int deleteAll(){
		return delete(null, null);
	}
	
	@Override
	protected int save(Object t) {
		return saveMessage((ChatMessage)t);
	}
	
	public ChatMessage findByExtra(String extraId){
		Cursor cur = query2(null, "msg_extra=?", new String[]{extraId}, null);
		try{
			if(cur != null
					&& cur.getCount() > 0){
				cur.moveToFirst();
				return ChatMessage.fromCursor(cur);
			}
		}finally{
			if(cur != null){
				cur.close();
			}
		}
		return null;
	}
	
	public ChatMessage findByPeerTypeExtra(String peerId, String extraId, int type){
		Cursor cur = query2(null, "peerid=? AND msg_type=? AND msg_extra=?", new String[]{peerId, String.valueOf(type), extraId}, null);
		try{
			if(cur != null
					&& cur.getCount() > 0){
				return ChatMessage.fromCursor(cur);
			}
		}finally{
			if(cur != null){
				cur.close();
			}
		}
		return null;
	}

	/**
	 * Matches only messages of type 100000 with exactly the given time and text.
	 */
	public ChatMessage findByPeerTimeMsg(String peerId, String time, String msg){
		Cursor cur = query2(null, "peerid=? AND msg_time=? AND msg_type=? AND msg=?", new String[]{peerId, time, String.valueOf(100000), msg}, null);
		try{
			if(cur != null
					&& cur.getCount() > 0){
				return ChatMessage.fromCursor(cur);
			}
		}finally{
			if(cur != null){
				cur.close();
			}
		}
		return null;
	}
	
	/**
	 * With no in/out message left, the preview is cleared to an empty string. Otherwise the
	 * preview is recomputed only when the latest message is not the one passed as deleted, using
	 * the same labels as saveMessage; when it is that message, the session is left unsaved.
	 */
	public void refreshSession(Conversation session, ChatMessage deleted){
		ChatMessage last = findLatestByPeer(session.peerId);
		if(last == null){
			session.recentMsg = "";
			DatabaseManager.getSessionStore().saveSession(session);
			return;
		}
		if(deleted == null || last.recordId != deleted.recordId){
			switch(last.msgType){
			case 100001:
				session.recentMsg = "[文件]";
				break;
			case 100004:
				session.recentMsg = "[图片]";
				break;
			case 100002:
				session.recentMsg = "[语音]";
				break;
			default:
				session.recentMsg = last.msg;	
			}
			DatabaseManager.getSessionStore().saveSession(session);
		}
	}

	/**
	 * The unread count is lowered only when the message is unread and its conversation exists. The
	 * preview is not recomputed here, and the same message object is returned.
	 */
	protected ChatMessage deleteMessage(ChatMessage message){
		if(message == null){
			return null;
		}
		if(message.unread){
			Conversation session = DatabaseManager.getSessionStore().findByPeer(message.peerId);
			if (session != null) {
				session.unreadCount--;
				DatabaseManager.getSessionStore().saveSession(session);
			}
		}
		deleteById(message.recordId);
		RecentCache.getInstance().remove(message.recordId);
		return message;
	}
	
	public int deleteByPeer(String peerId){
		return delete("peerid = ?", new String[]{peerId});
	}

	public int deleteByExtra(String extraId){
		return delete("msg_extra = ?", new String[]{extraId});
	}
	
	/**
	 * Only the "in" and "out" directions count, so "center" rows never become the latest message.
	 * The "0, 1" limit returns at most one row, the newest by msg_time.
	 */
	public ChatMessage findLatestByPeer(String peerId){
		Cursor cur = DatabaseManager.getMessageDb().query("tb_message", null, 
				"peerid = ? AND direction IN(?,?)", new String[]{peerId, "in", "out"}, "msg_time desc", "0, 1");
		try{
			if(cur != null
					&& cur.moveToFirst()){
				return ChatMessage.fromCursor(cur);
			}
		}finally{
			if(cur != null){
				cur.close();
			}
		}
		return null;
	}

	public int countByPeer(String peerId){
		return countRows("tb_message", "peerid =?", new String[]{peerId});
	}
	
	public int countUnread(String peerId){
		return countRows("tb_message", "peerid=? AND unread=?", new String[]{peerId, "1"});
	}

	/**
	 * Clears unread on all of the peer's unread rows and returns how many changed. The
	 * conversation's unreadCount is not touched here.
	 */
	public int markRead(String peerId){
		int rows = 0;
		ContentValues cv = new ContentValues();
		cv.put("unread", "0");
		rows = update( cv, "peerid=? AND unread=?", new String[]{peerId, "1"});
		return rows;
	}
}
