/*
 * Loads one page of a peer's chat history off the UI thread and prepends it to
 * SessionChatActivity's message list. loadHistory picks the page from a target message id or from
 * the count fields, and decrypts file records of type 100004 into BitmapCache; showHistory then
 * merges the page, sets the list position and updates the unread banner. activity.loading is true
 * from the start of loadHistory to the end of showHistory, which keeps ChatScrollListener from
 * starting a second load meanwhile.
 */
package org.rennenix.mixun.ui.session;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.LinkedList;
import java.util.List;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.cache.BitmapCache;
import org.rennenix.mixun.data.model.ChatMessage;
import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.transfer.FileCipher;
import org.rennenix.mixun.util.Logger;

class LoadChatHistoryTask extends AsyncTask<Void, Boolean, List<ChatMessage>> {

	final SessionChatActivity activity;
	/** the picture messages whose thumbnail was loaded, to be taken out of the shown list before the page is added */
	final List<ChatMessage> loadedThumbs = new LinkedList<ChatMessage>();
	
	LoadChatHistoryTask(SessionChatActivity activity) {
		this.activity = activity;
	}

	protected List<ChatMessage> loadHistory(Void... params) {
		activity.loading = true;
		
		List<ChatMessage> result = null;
		
		// With a target id, every message from that id onward is loaded and messageCount becomes
		// the rows before it, e.g. 100 in total with 30 loaded leaves 70.
		if ( !TextUtils.isEmpty(activity.targetMsgId) ) {
			result = DatabaseManager.getMessageStore().listFrom(SessionChatActivity.currentPeerId, Long.parseLong(activity.targetMsgId));
			if ( result != null ) {
				int totalCount = DatabaseManager.getMessageStore().countByPeer(SessionChatActivity.currentPeerId);
				activity.messageCount = totalCount - result.size();
			}
		} else {
			// Pages are taken from the end backwards: messageCount 50 with few unread gives offset
			// 30 and limit 20, leaving 30; then offset 10, leaving 10; then limit 10 at offset 0,
			// leaving 0.
			int limit = 20;
			int offset = 0;
			// More than 20 unread loads all of them as one page, e.g. 35 unread of 50 gives offset
			// 15 and limit 35.
			if ( activity.unreadCount > 20 ) {
				offset = activity.messageCount - activity.unreadCount;
				activity.messageCount = offset;
				limit = activity.unreadCount;
			}
			else if ( activity.messageCount > 20 ) {
				offset = activity.messageCount - 20;
				activity.messageCount = offset;
			}
			else {
				limit = activity.messageCount;
				activity.messageCount = 0;
			}
			
			result = DatabaseManager.getMessageStore().listPage(SessionChatActivity.currentPeerId, offset, limit);
		}
		for ( ChatMessage body : result ) {
			switch (body.msgType) {
			case 100001:
			case 100002: {
				ExtraRecord record = 
						DatabaseManager.getFileExtraStore().findByFileId(body.extraId);
				// For these two types the record is only looked up; continue and break both go on
				// to the next message without changing it.
				if ( record == null ) {
					continue;
				}
				break;
			}
			case 100004:
			{
				// 读取相关的缩略图
				ExtraRecord record = 
						DatabaseManager.getFileExtraStore().findByFileId(body.extraId);
				
				// A missing record or a failed decryption keeps the message out of loadedThumbs.
				if ( record != null ) {
					byte[] lower = 
							FileCipher.decryptFileToBytes(record.getFileDirPath(), record.fileNonce, record.fileKey);
					if ( lower != null ) {
						Bitmap bitmap = 
								BitmapFactory.decodeByteArray(lower, 0, lower.length);
						if ( bitmap != null ) {
							BitmapCache.getInstance().put(record.getFileDirPath(), bitmap);
						} else {
							Logger.d(SessionChatActivity.logTag, "thumb bitmap is null...");
						}
						// Added whenever decryption returned bytes, even when decoding them to a
						// bitmap failed.
						loadedThumbs.add(body);
					}
				}
				break;
			}
			}
		}
		return result;
	}

	protected void showHistory(List<ChatMessage> result) {
		super.onPostExecute(result);
		
		if ( result != null ) {
			Logger.d(SessionChatActivity.logTag, "result.size = " + result.size());
			// the list is shown by the adapter, so a message already in it is taken out here, on the UI thread
			for ( ChatMessage body : loadedThumbs ) {
				if ( activity.messages.contains(body) ) {
					Logger.e(SessionChatActivity.logTag, "already contains this element, remove it...");
					activity.messages.remove(body);
				}
			}
			// 先添加到集合
			activity.messages.addAll(0, result);
			// 更新ChatListAdapter本地数据源
			activity.adapter.setMessages(activity.messages);
			// 通知Adapter更新UI
			activity.adapter.notifyDataSetChanged();
			
			int position = 0;
			if ( TextUtils.isEmpty(activity.targetMsgId) ) {
				// The first load, with initialized still true, selects past the last row and only
				// then installs the scroll listener, so older pages cannot load before it; later
				// loads select result.size(), which keeps the previous top row in place after the
				// prepend.
				if ( activity.initialized ) {
					position = activity.messages.size();
					activity.initialized = false;
					activity.messageList.setOnScrollListener(activity.scrollListener);
				} else {
					position = result.size();
				}
			} else {
				// A target load stays at position 0, the target message itself, and clears the id
				// so later loads page by count.
				activity.initialized = false;
				activity.messageList.setOnScrollListener(activity.scrollListener);
				activity.targetMsgId = null;
			}
			
			// 定位于当前的位置
			Logger.d(SessionChatActivity.logTag, "position = " + position);
			activity.messageList.setSelection(position);
			
			Logger.d(SessionChatActivity.logTag, "mUnreadCount = " + activity.unreadCount);
			// A position past the unread count hides the banner; otherwise, with more than 20
			// unread, the banner shows the count and unreadCount is reset so it shows once.
			if ( position > activity.unreadCount ) {
				// 新消息已经加载
				activity.chatPanel.hideUnreadMessages();
			} else if ( activity.unreadCount > 20 ) {
				// 不足以加载全部新消息
				activity.chatPanel.showUnreadMessages(activity.unreadCount);
				activity.unreadCount = 0;
			}
		} else {
			Logger.d(SessionChatActivity.logTag, "result is null...");
		}
		activity.loading = false;
	}

	@Override
	protected List<ChatMessage> doInBackground(Void... params) {
		return loadHistory(params);
	}

	@Override
	protected void onPostExecute(List<ChatMessage> result) {
		showHistory(result);
	}
}
