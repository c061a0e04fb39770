/*
 * Records the visible window of the room file list on the adapter and starts a LoadMoreTask when
 * the user scrolls near the bottom; the loadingMore flag, which LoadMoreTask clears, stops a
 * second load from starting while one is running.
 */
package org.rennenix.mixun.ui.room;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import org.rennenix.mixun.util.Logger;

/** 滚动事件监听/拖动事件监听器 */
class ScrollListener implements OnScrollListener {

    final RoomFileListActivity activity;
    
    ScrollListener(final RoomFileListActivity a){
        this.activity = a;
    }
    
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        activity.adapter.pageStart = firstVisibleItem;
        activity.adapter.pageCount = visibleItemCount;

        // 当前item + 可见item个数 == totalItemCount - 1 时加载更多
        if (firstVisibleItem + visibleItemCount == totalItemCount - 1
                && !activity.loadingMore) {
            if (activity.totalCount != 0 && activity.totalCount == totalItemCount)
                return;

            activity.loadingMore = true;
            Logger.d(RoomFileListActivity.TAG, "loading more roomfile...");
            
            final LoadMoreTask loadTask = new LoadMoreTask(activity);
            loadTask.execute();
        }
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
        case OnScrollListener.SCROLL_STATE_FLING:// 触击后滑动
            break;
        case OnScrollListener.SCROLL_STATE_IDLE:// 停止滚动
            break;
        case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 触击滚动
            break;
        default:
            break;
        }
	}

}
