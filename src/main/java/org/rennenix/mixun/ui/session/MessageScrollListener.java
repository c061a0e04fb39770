package org.rennenix.mixun.ui.session;

import android.widget.AbsListView;

class MessageScrollListener implements AbsListView.OnScrollListener
{
	final SysInfoActivity	activity;

	MessageScrollListener(SysInfoActivity sysInfoActivity)
	{
		activity = sysInfoActivity;
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		if (activity.messageAdapter != null)
		{
			activity.messageAdapter.firstVisibleItem = firstVisibleItem;
			activity.messageAdapter.visibleCount = visibleItemCount;
			activity.messageAdapter.totalCount = activity.messageAdapter.firstVisibleItem + activity.messageAdapter.visibleCount;
		}
		if (!activity.loadingHistory && firstVisibleItem == 0 && !activity.pendingScrollToEnd && activity.historyCount > 0)
		{
			new LoadHistoryTask(activity).execute(new Void[0]);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{}
}
