/*
 * Starts NoticeMoreLoadTask when the list is scrolled near its end, using the activity's
 * isLoadingMore flag to avoid overlapping loads. Scroll state changes are ignored.
 */
package org.rennenix.mixun.ui.room.notice;

import android.widget.AbsListView;

import org.rennenix.mixun.util.Logger;

/**
 * 群组公告列表滚动事件监听器
 * 
 */
class NoticeScrollListener implements AbsListView.OnScrollListener {

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case SCROLL_STATE_IDLE:
			break;
		case SCROLL_STATE_TOUCH_SCROLL:
			break;
		case SCROLL_STATE_FLING:
			break;
		}
	}

	final RoomNoticeListActivity activity;

	NoticeScrollListener(RoomNoticeListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires when the last visible position is one before the last item: first 10, visible 9
		// and total 20 give 19 == 19.
		if (firstVisibleItem + visibleItemCount == totalItemCount - 1) {
			/*
			 * 滚动到底部时加载更多数据，正在加载时不重复执行。
			 */
			if (!activity.isLoadingMore) {
				// Loads when the total is unknown (0) or not yet equal to the item count.
				if (activity.noticeTotal == 0 || activity.noticeTotal != totalItemCount) {
					activity.isLoadingMore = true;
					Logger.d(RoomNoticeListActivity.TAG, "loading more notices...");

					new NoticeMoreLoadTask(activity).execute(new Void[0]);
				}
			}
		}
	}

}
