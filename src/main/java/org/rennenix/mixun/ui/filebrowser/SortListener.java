/*
 * Sends a choice from the sort sheet to the matching sort on FileBrowserActivity, keyed by the
 * item ids given in showSortMenu.
 */
package org.rennenix.mixun.ui.filebrowser;

import android.content.DialogInterface;

import org.rennenix.mixun.R;

class SortListener implements DialogInterface.OnClickListener {
	
	final FileBrowserActivity activity;
	
	SortListener(final FileBrowserActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int selectItem) {
		switch (selectItem) {
		case R.id.action_menu_sort_by_name:
			activity.sortByName();
			break;
		case R.id.action_menu_sort_by_size:
			activity.sortBySize();
			break;
		case R.id.action_menu_sort_by_time:
			activity.sortByTime();
			break;
		// Any other id leaves the list unchanged.
		default:
			break;
		}
	}
}
