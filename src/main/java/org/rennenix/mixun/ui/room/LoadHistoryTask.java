package org.rennenix.mixun.ui.room;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import java.util.LinkedList;
import java.util.List;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.cache.BitmapCache;
import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.data.model.MessageEntity;
import org.rennenix.mixun.transfer.FileCipher;
import org.rennenix.mixun.util.Logger;

class LoadSysMessagesTask extends AsyncTask<Void, Void, List>
{
	final RoomChatActivity activity;
	/** the picture messages whose thumbnail was loaded, to be taken out of the shown list before the page is added */
	final List loadedThumbs = new LinkedList();
	
	LoadSysMessagesTask(RoomChatActivity activity)
	{
		this.activity = activity;
	}
	

	protected List loadHistory(Void... params) 
	{
		activity.isLoading = true;
		
		List messages;
		
		if (!TextUtils.isEmpty(activity.locateMessageId)) 
		{
			messages = DatabaseManager.getRoomMessageStore().getMessagesFrom(activity.roomId, Long.parseLong(activity.locateMessageId));

			if (messages != null)
			{
				int count = DatabaseManager.getRoomMessageStore().countByRoom(activity.roomId);
				
				activity.remainingCount = count - messages.size();
			}
			
		}
		else 
		{
			int offset = 0;
			int limit = 0;
			
			if (activity.unreadCount > 20)
			{
				offset = activity.remainingCount - activity.unreadCount;
				activity.remainingCount = offset;
				limit = activity.unreadCount;
			}
			else if (activity.remainingCount > 20)
			{
				offset = activity.remainingCount - 20;
				activity.remainingCount = offset;
				limit = 20;
			}
			else
			{
				limit = activity.remainingCount;
				offset = 0;
				activity.remainingCount = 0;
			}
			
			if (offset < 0)
			{
				Logger.warn(RoomChatActivity.TAG, "offset = " + offset);
				offset = 0;
			}
			
			Logger.d(RoomChatActivity.TAG, "offset = " + offset + ", size = " + limit);
			
			messages = DatabaseManager.getRoomMessageStore().getMessagesPage(activity.roomId, offset, limit);
		}

		for (int i = 0; i < messages.size(); i++) 
		{
			MessageEntity bean = (MessageEntity) messages.get(i);
			
			switch (bean.msgType) 
			{
			
			case 100001:
			case 100002:
			{
				ExtraRecord shareBean = DatabaseManager.getFileExtraStore().findByFileId(bean.extra);
				
				break;
			}
			
			case 100004:
			{
				ExtraRecord fileBean = DatabaseManager.getFileExtraStore().findByFileId(bean.extra);

				if (fileBean != null)
				{
					byte[] filedata = FileCipher.decryptFileToBytes(fileBean.getFileDirPath(), fileBean.fileNonce, fileBean.fileKey);
					
					if (filedata != null)
					{
						Bitmap thumb = BitmapFactory.decodeByteArray(filedata, 0, filedata.length);
						
						if (thumb != null) 
						{
							BitmapCache.getInstance().put(fileBean.getFileDirPath(), thumb);
						} 
						else 
						{
							Logger.d(RoomChatActivity.TAG, "thumb bitmap is null...");
						}
						
						loadedThumbs.add(bean);
					}
				}

				break;
			}
			
			default:
				break;
				
			}
		}
		
		return messages;
	}
	
	
	protected void showHistory(List result) 
	{
		super.onPostExecute(result);
		
		if (this == null)
		{
			Logger.d(RoomChatActivity.TAG, "the RoomChatActivity is null...");
			
			return;
		}
		
		if (result != null) 
		{
			Logger.d(RoomChatActivity.TAG, "messages size = " + result.size());

			// the list is shown by the adapter, so a message already in it is taken out here, on the UI thread
			for (Object bean : loadedThumbs)
			{
				if (activity.messages.contains(bean))
				{
					Logger.d(RoomChatActivity.TAG, "already contains this element, remove it...");
					
					activity.messages.remove(bean);
				}
			}

			activity.messages.addAll(0, result);
			activity.messageAdapter.setMessages(activity.messages);
			activity.messageAdapter.notifyDataSetChanged();

			int position = 0;
			
			if (TextUtils.isEmpty(activity.locateMessageId)) 
			{
				if (activity.isFirstLoad) 
				{
					// first load: scroll to bottom
					position = activity.messages.size();
					activity.isFirstLoad = false;
					activity.listView.setOnScrollListener(activity.scrollListener);
				}
				else 
				{
					position = result.size();
				}
			}
			else
			{
				activity.isFirstLoad = false;
				activity.listView.setOnScrollListener(activity.scrollListener);
				activity.locateMessageId = null;
				position = 0;
			}
			
			Logger.d(RoomChatActivity.TAG, "position = " + position);
			activity.listView.setSelection(position); 

			Logger.d(RoomChatActivity.TAG, "mUnreadCount = " + activity.unreadCount);
			
			if (position > activity.unreadCount) 
			{
				activity.chatPanel.hideUnreadMessages();
			}
			else
			{
				if (activity.unreadCount > 20)
				{
					activity.chatPanel.showUnreadMessages(activity.unreadCount);
					activity.unreadCount = 0;
				}
			}
		} 
		else 
		{
			Logger.d(RoomChatActivity.TAG, "result is null...");
		}
		
		activity.isLoading = false;

		Handler handler = new Handler();
		// refresh the visible items after a short delay
		handler.postDelayed(new ScrollToBottomRunnable(this), 1200);
	}

	protected List doInBackground(Void... params)
	{
		return loadHistory(params);
	}

	@Override
	protected void onPostExecute(List result)
	{
		showHistory(result);
	}

}
