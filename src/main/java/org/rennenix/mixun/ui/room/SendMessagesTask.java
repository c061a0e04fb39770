package org.rennenix.mixun.ui.room;

import android.os.AsyncTask;

import org.rennenix.mixun.api.AppController;

class SendMessagesTask extends AsyncTask<String, Void, Void>
{
	final RoomChatActivity activity;
	
	SendMessagesTask(RoomChatActivity activity)
	{
		this.activity = activity;
	}
	
	protected Void sendMessages(String... params)
	{
		AppController.getSyncManager().inviteMembers(activity.roomId, activity.room.roomType, activity.room.ownerId, params, activity.room.roomName, activity.room.privateKey, activity.room.publicKey);

		return null;
	}
	
	protected Void doInBackground(String... params)
	{
		return sendMessages(params);
	}
}
