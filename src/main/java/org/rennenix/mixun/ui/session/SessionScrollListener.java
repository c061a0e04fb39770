/*
 * Refreshes the session adapter's visible rows each time the list stops scrolling.
 */
package org.rennenix.mixun.ui.session;

import android.widget.AbsListView;

/**
 * refreshes the session adapter when scrolling stops
 *
 */
class SessionScrollListener implements AbsListView.OnScrollListener
{
	final SessionFragment	fragment;

	SessionScrollListener(SessionFragment sessionsFragment)
	{
		fragment = sessionsFragment;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		switch (scrollState)
		{
			// Refreshing happens only once scrolling settles; onScroll does nothing, so no refresh
			// runs while the list is moving.
			case SCROLL_STATE_IDLE:
				fragment.adapter.refreshVisibleItems();
				break;
			default:
				break;
		}
	}
}
