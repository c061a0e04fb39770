/*
 * Pull-to-refresh restarts NoticeRefreshTask for the activity's room on the shared fixed pool;
 * that task clears the refreshing indicator when it finishes.
 */
package org.rennenix.mixun.ui.room.notice;

import android.support.v4.widget.SwipeRefreshLayout;

import org.rennenix.mixun.task.ThreadPools;

/**
 * 群组公告下拉刷新监听器
 *
 */
class NoticeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
	final RoomNoticeListActivity activity;

	NoticeRefreshListener(RoomNoticeListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {

		new NoticeRefreshTask(activity).executeOnExecutor(ThreadPools.fixedPool, new String[] { activity.roomId });
	}

}
