/*
 * Handles the sort bottom sheet. The clicked item id picks a comparator, allContacts is sorted in
 * place, and the adapter is told to redraw.
 */
package org.rennenix.mixun.ui.cloud;

import android.content.DialogInterface;

import java.util.Collections;

import org.rennenix.mixun.R;
import org.rennenix.mixun.util.ModelFactory;

class SortOptionListener implements DialogInterface.OnClickListener {
	final CloudFileForwardActivity activity;

	SortOptionListener(CloudFileForwardActivity activityVar) {
		activity = activityVar;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case R.id.action_menu_sort_by_name:
			// Sorting changes allContacts itself. When no search is active the adapter shows that
			// same list object, so notifyDataSetChanged is enough to show the new order.
			Collections.sort(activity.allContacts, ModelFactory.nameComparator());
			activity.adapter.notifyDataSetChanged();
			break;
		case R.id.action_menu_sort_by_peerid:
			Collections.sort(activity.allContacts, ModelFactory.peerIdComparator());
			activity.adapter.notifyDataSetChanged();
			break;
		}
	}
}
