package org.rennenix.mixun.ui.room;

import org.rennenix.mixun.util.Logger;

class ScrollToBottomRunnable implements Runnable
{
	final LoadSysMessagesTask task;
	
	ScrollToBottomRunnable(LoadSysMessagesTask task)
	{
		this.task = task;
	}
	
	public void run()
	{
		if (task.activity.messages != null && task.activity.messages.size() > 0)
		{
			task.activity.refreshVisibleItems();
		}
		else
		{
			Logger.e(RoomChatActivity.TAG, "may be the activity has been finished, not update...");
		}
	}
}
