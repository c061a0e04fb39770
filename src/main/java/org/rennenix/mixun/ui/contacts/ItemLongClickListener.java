package org.rennenix.mixun.ui.contacts;

import android.view.View;
import android.widget.AdapterView;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final ContactsFragment fragment;

	ItemLongClickListener(ContactsFragment contactsFragment) {
		this.fragment = contactsFragment;
	}

	@Override
	public boolean onItemLongClick(AdapterView adapterview, View view, int i, long l) {
		boolean flag;

		if (i == 0) {
			flag = false;
		} else {
			flag = true;
			fragment.showContactMenu(i - 1);
		}

		return flag;
	}
}
