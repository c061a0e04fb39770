/*
 * Records the visible window on the chat adapter while scrolling and, when the list reaches its
 * top, starts a LoadChatHistoryTask for the next older page.
 */
package org.rennenix.mixun.ui.session;

import android.widget.AbsListView;

import org.rennenix.mixun.task.ThreadPools;

class ChatScrollListener implements AbsListView.OnScrollListener {
	
	final SessionChatActivity activity;
	
	ChatScrollListener(SessionChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem
			, int visibleItemCount, int totalItemCount) {
		if ( activity.adapter != null ) {
			activity.adapter.firstVisiblePosition = firstVisibleItem;
			activity.adapter.visibleCount = visibleItemCount;
			// One past the last visible index, which ChatMessageSubscriber compares with
			// getCount() to tell whether the list was at its bottom.
			activity.adapter.totalCount = activity.adapter.firstVisiblePosition + activity.adapter.visibleCount;
		}
		
		// 滚动到顶部时加载更早的历史消息
		if ( !activity.loading && firstVisibleItem == 0 && !activity.initialized && activity.messageCount > 0 ) {
			// initialized is cleared only after the first page is shown, and messageCount counts
			// the older rows still unloaded, so loading stops once it reaches 0.
			new LoadChatHistoryTask(activity).executeOnExecutor(ThreadPools.fixedPool);
		}
	}
}
