package org.rennenix.mixun.ui.room;

import android.os.AsyncTask;

import org.rennenix.mixun.api.AppController;

class SendTextTask extends AsyncTask<String, Void, Void>
{
	final RoomChatActivity activity;
	private String text;
	
	SendTextTask(RoomChatActivity activity, String text)
	{
		this.activity = activity;
		this.text = text;
	}
	

	protected Void sendText(String... params)
	{
		AppController.getSyncManager().sendInviteToManagers(activity.roomId, params, text, activity.room.privateKey, activity.room.publicKey);

		return null;
	}
	
	protected Void doInBackground(String... params)
	{
		return sendText(params);
	}
}
