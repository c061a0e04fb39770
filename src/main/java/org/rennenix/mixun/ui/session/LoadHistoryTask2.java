package org.rennenix.mixun.ui.session;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.List;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.cache.BitmapCache;
import org.rennenix.mixun.data.model.ChatMessage;
import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.transfer.FileCipher;
import org.rennenix.mixun.util.Logger;

class LoadHistoryTask2 extends AsyncTask<Void, Boolean, List<ChatMessage>> {

	final SessionChatActivity activity;
	
	LoadHistoryTask2(SessionChatActivity activity) {
		this.activity = activity;
	}

	protected List<ChatMessage> loadHistory(Void... params) {
		activity.loading = true;
		
		List<ChatMessage> result = null;
		
		if ( !TextUtils.isEmpty(activity.locateMessageId) ) {
			result = DatabaseManager.getChatMessageDao().loadFromMessage(SessionChatActivity.peerId, Long.parseLong(activity.locateMessageId));
			if ( result != null ) {
				int totalCount = DatabaseManager.getChatMessageDao().countMessages(SessionChatActivity.peerId);
				activity.remainingCount = totalCount - result.size();
			}
		} else {
			int limit = 20;
			int offset = 0;
			if ( activity.unreadCount > 20 ) {
				offset = activity.remainingCount - activity.unreadCount;
				activity.remainingCount = offset;
				limit = activity.unreadCount;
			}
			else if ( activity.remainingCount > 20 ) {
				offset = activity.remainingCount - 20;
				activity.remainingCount = offset;
			}
			else {
				limit = activity.remainingCount;
				activity.remainingCount = 0;
			}
			
			result = DatabaseManager.getChatMessageDao().loadRange(SessionChatActivity.peerId, offset, limit);
		}
		for ( ChatMessage body : result ) {
			switch (body.contentType) {
			case 100001:
			case 100002: {
				ExtraRecord record = 
						DatabaseManager.getExtraRecordDao().findById(body.extraId);
				if ( record == null ) {
					continue;
				}
				break;
			}
			case 100004:
			{
				// 读取相关的缩略图
				ExtraRecord record = 
						DatabaseManager.getExtraRecordDao().findById(body.extraId);
				
				if ( record != null ) {
					byte[] lower = 
							FileCipher.decryptFileToBytes(record.getPath(), record.key, record.nonce);
					if ( lower != null ) {
						Bitmap bitmap = 
								BitmapFactory.decodeByteArray(lower, 0, lower.length);
						if ( bitmap != null ) {
							BitmapCache.getInstance().put(record.getPath(), bitmap);
						} else {
							Logger.d(SessionChatActivity.TAG, "thumb bitmap is null...");
						}
						if ( activity.messages.contains(body) ) {
							Logger.e(SessionChatActivity.TAG, "already contains this element, remove it...");
							activity.messages.remove(body);
						}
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
			Logger.d(SessionChatActivity.TAG, "result.size = " + result.size());
			// 先添加到集合
			activity.messages.addAll(0, result);
			// 更新ChatListAdapter本地数据源
			activity.chatAdapter.setMessages(activity.messages);
			// 通知Adapter更新UI
			activity.chatAdapter.notifyDataSetChanged();
			
			int position = 0;
			if ( TextUtils.isEmpty(activity.locateMessageId) ) {
				if ( activity.firstLoad ) {
					position = activity.messages.size();
					activity.firstLoad = false;
					activity.listView.setOnScrollListener(activity.scrollListener);
				} else {
					position = result.size();
				}
			} else {
				activity.firstLoad = false;
				activity.listView.setOnScrollListener(activity.scrollListener);
				activity.locateMessageId = null;
			}
			
			// 定位于当前的位置
			Logger.d(SessionChatActivity.TAG, "position = " + position);
			activity.listView.setSelection(position);
			
			Logger.d(SessionChatActivity.TAG, "mUnreadCount = " + activity.unreadCount);
			if ( position > activity.unreadCount ) {
				// 新消息已经加载
				activity.unreadTip.hide();
			} else if ( activity.unreadCount > 20 ) {
				// 不足以加载全部新消息
				activity.unreadTip.show(activity.unreadCount);
				activity.unreadCount = 0;
			}
		} else {
			Logger.d(SessionChatActivity.TAG, "result is null...");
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
