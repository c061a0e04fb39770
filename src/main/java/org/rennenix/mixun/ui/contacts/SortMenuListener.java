/*
 * Handles the picker's sort menu by re-sorting activity.contacts in place, by name or by peer id,
 * and redrawing the adapter. Other item ids do nothing.
 */
package org.rennenix.mixun.ui.contacts;

import android.content.DialogInterface;

import java.util.Collections;

import org.rennenix.mixun.R;
import org.rennenix.mixun.util.ModelFactory;

class SortMenuListener implements DialogInterface.OnClickListener {
	final ContactsPickActivity activity;

	SortMenuListener(ContactsPickActivity contactsPickActivity) {
		this.activity = contactsPickActivity;
	}

	public void onClick(DialogInterface dialoginterface, int i) {
		switch (i) {
		case R.id.action_menu_sort_by_name:
			// This sorts the same list that LoadPickContactsTask passed to the adapter's setItems.
			Collections.sort(activity.contacts, ModelFactory.nameComparator());
			activity.adapter.notifyDataSetChanged();
			break;

		// 根据号码排序
		case R.id.action_menu_sort_by_peerid:
			Collections.sort(activity.contacts, ModelFactory.peerIdComparator());
			activity.adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}
}
