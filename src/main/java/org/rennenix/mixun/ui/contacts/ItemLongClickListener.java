package org.rennenix.mixun.ui.contacts;

import android.view.View;
import android.widget.AdapterView;

/**
 * Shows the edit/delete menu for contact rows, passing the adapter index (position minus the
 * header). Returning false for the header leaves that long press unconsumed.
 */
class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final ContactsFragment fragment;

	ItemLongClickListener(ContactsFragment contactsFragment) {
		this.fragment = contactsFragment;
	}

	@Override
	public boolean onItemLongClick(AdapterView adapterview, View view, int position, long id) {
		boolean handled;

		if (position == 0) {
			handled = false;
		} else {
			handled = true;
			fragment.showContactMenu(position - 1);
		}

		return handled;
	}
}
