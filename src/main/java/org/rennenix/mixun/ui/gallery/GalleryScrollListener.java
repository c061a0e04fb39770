/*
 * Tells the fragment's adapter whether the grid is moving. While it moves, binding shows
 * placeholders instead of starting thumbnail loads; when it stops, visible cells are rebound. It
 * relies on the fragment's adapter and grid being set before the listener is attached.
 */
package org.rennenix.mixun.ui.gallery;

import android.widget.AbsListView;

class GalleryScrollListener implements AbsListView.OnScrollListener {

	final LoadImagesTask task;
	final GalleryFragment fragment;
	
	GalleryScrollListener(LoadImagesTask task, GalleryFragment fragment) {
		this.task = task;
		this.fragment = fragment;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			fragment.galleryAdapter.setScrolling(false);
			// Once the grid is idle, the visible cells are rebound, so cells that got placeholders
			// now start loading.
			fragment.galleryAdapter.refreshChildren(fragment.gridView);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			fragment.galleryAdapter.setScrolling(true);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			// Touch scrolling and flinging both count as scrolling.
			fragment.galleryAdapter.setScrolling(true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

}
