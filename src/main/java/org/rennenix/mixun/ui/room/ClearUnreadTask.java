package org.rennenix.mixun.ui.room;

import android.os.AsyncTask;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.util.Logger;

class ClearUnreadTask extends AsyncTask<Void, Void, Void>
{
	final RoomChatActivity activity;
	
	ClearUnreadTask(RoomChatActivity activity)
	{
		this.activity = activity;
	}
	
	protected Void clearUnread(Void... arg0)
	{
		Logger.d(RoomChatActivity.TAG, "clear unread message count");
		
		DatabaseManager.getRoomStore().clearUnread(activity.room.roomId);
		DatabaseManager.getRoomMessageStore().markRoomRead(activity.room.roomId);
		
		return null;
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		return clearUnread(params);
	}

}
