package org.rennenix.mixun.ui.room;

import android.os.AsyncTask;

import org.rennenix.mixun.api.AppController;

class LoadStatusTask extends AsyncTask<Void, Void, Boolean>
{
	final RoomChatActivity activity;
	
	LoadStatusTask(RoomChatActivity activity)
	{
		this.activity = activity;
	}

	protected Boolean queryStatus(Void... params)
	{
		return AppController.getServiceManager().isRoomManager(activity.room.roomId, activity.room.roomType);
	}
	
	protected void applyStatus(Boolean result)
	{
		activity.isManager = result;
		
		activity.invalidateOptionsMenu();

		activity.chatPanel.setDisplayFlags(true, activity.isOwner || activity.isManager);
		
		super.onPostExecute(result);
	}

	@Override
	protected Boolean doInBackground(Void... params)
	{
		return queryStatus(params);
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		applyStatus(result);
	}
}
