/*
 * On a swipe-to-refresh gesture, starts RecoverRoomsTask for the fragment on the shared fixed
 * thread pool instead of AsyncTask's default executor.
 */
package org.rennenix.mixun.ui.room;

import android.support.v4.widget.SwipeRefreshLayout;

import org.rennenix.mixun.task.ThreadPools;

class RoomListRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

	final RoomListFragment fragment;

	RoomListRefreshListener(RoomListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRefresh() {
		new RecoverRoomsTask(fragment).executeOnExecutor(ThreadPools.fixedPool);
	}
}
