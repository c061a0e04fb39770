/*
 * Opens the new-friend screen for the header row, and the detail screen for a contact row with its
 * peer id passed as "peerid".
 */
package org.rennenix.mixun.ui.contacts;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import org.rennenix.mixun.data.model.Contact;

class ItemClickListener implements AdapterView.OnItemClickListener{
	final ContactsFragment fragment;

	ItemClickListener(ContactsFragment contactsFragment) {
		this.fragment = contactsFragment;
	}

	@Override
	public void onItemClick(AdapterView adapterview, View view, int position, long id) {
		Contact contact;

		if (position == 0) {
			// Hides the unread marker at once; hasNewFriends is not changed here.
			fragment.unreadRequestView.setVisibility(4);
			fragment.startActivity(new Intent(fragment.getActivity(), NewFriendActivity.class));
		} else {
			// Position 0 is the header, so list position 3 maps to adapter index 2. The null check
			// skips rows for which the adapter returns no contact.
			contact = (Contact) fragment.adapter.getItem(position - 1);
			if (contact != null) {
				Intent intent = new Intent();
				intent.setClass(fragment.getActivity(), ContactDetailActivity.class);
				intent.putExtra("peerid", contact.peerId);
				fragment.startActivity(intent);
			}
		}
	}
}
