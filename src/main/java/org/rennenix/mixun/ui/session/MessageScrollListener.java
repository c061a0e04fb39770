/*
 * Keeps the adapter's visible-range fields current and starts a LoadSysMessagesTask for older
 * history when the top row is visible. It does so only if no history load is running, not
 * everything is loaded, and SysInfoActivity's totalCount is above zero.
 */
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
		if (activity.adapter != null)
		{
			activity.adapter.firstVisibleItem = firstVisibleItem;
			activity.adapter.visibleCount = visibleItemCount;
			// The index just past the last visible row; for example, first 10 with 8 visible gives
			// 18.
			activity.adapter.totalCount = activity.adapter.firstVisibleItem + activity.adapter.visibleCount;
		}
		if (!activity.loadingHistory && firstVisibleItem == 0 && !activity.isLoaded && activity.totalCount > 0)
		{
			new LoadSysMessagesTask(activity).execute(new Void[0]);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{}
}
