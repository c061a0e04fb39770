/*
 * Tracks whether the search action view is open by setting the activity's isSearching flag on
 * expand and collapse. NoticeMoreLoadTask reads that flag to decide whether to reapply the filter.
 */
package org.rennenix.mixun.ui.room.notice;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;

class MenuExpandListener implements MenuItemCompat.OnActionExpandListener {
	final RoomNoticeListActivity activity;

	MenuExpandListener(RoomNoticeListActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		activity.isSearching = true;
		return true;
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		activity.isSearching = false;
		return true;
	}

}
