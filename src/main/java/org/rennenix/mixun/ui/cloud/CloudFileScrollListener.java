/*
 * Copies the list's first visible position and visible row count into the adapter on every scroll,
 * so the adapter holds the current visible window; scroll state changes are ignored.
 */
package org.rennenix.mixun.ui.cloud;

import android.widget.AbsListView;

class CloudFileScrollListener implements AbsListView.OnScrollListener {
	final CloudFileActivity activity;
	
	CloudFileScrollListener(CloudFileActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		activity.adapter.startIndex = firstVisibleItem;
		activity.adapter.visibleCount = visibleItemCount;
	}

}
