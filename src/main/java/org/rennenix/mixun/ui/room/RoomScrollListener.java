package org.rennenix.mixun.ui.room;

import android.widget.AbsListView;

import org.rennenix.mixun.task.ThreadPools;

class RoomScrollListener implements AbsListView.OnScrollListener
{
	final RoomChatActivity activity;
	
	RoomScrollListener(RoomChatActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{
		if (activity.messageAdapter != null)
		{
			activity.messageAdapter.headerOffset = firstVisibleItem;
			activity.messageAdapter.visibleCount = visibleItemCount;
			activity.messageAdapter.currentPosition = activity.messageAdapter.headerOffset + activity.messageAdapter.visibleCount;
		}
		
		if (activity.isLoading)
		{
			return;
		}
		
		if (firstVisibleItem == 0 && !activity.isFirstLoad)
		{
			if (activity.remainingCount > 0)
			{
				LoadSysMessagesTask task = new LoadSysMessagesTask(activity);
				task.executeOnExecutor(ThreadPools.fixedPool);
			}
		}
	}
		

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		switch(scrollState)
		{
			case SCROLL_STATE_IDLE:
				activity.refreshVisibleItems();
				break;
		}
	}

}
