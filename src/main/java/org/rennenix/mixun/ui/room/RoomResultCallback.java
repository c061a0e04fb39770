package org.rennenix.mixun.ui.room;

import org.rennenix.mixun.util.ConfirmCallback;

class RoomResultCallback implements ConfirmCallback
{
	final RoomChatActivity activity;
	final String[] args;
	
	RoomResultCallback(RoomChatActivity activity, String[] args)
	{
		this.activity = activity;
		this.args = args;
	}

	@Override
	public void onConfirm(Object result)
	{
		SendTextTask task = new SendTextTask(activity, result.toString());
		task.execute(args);
	}
}
