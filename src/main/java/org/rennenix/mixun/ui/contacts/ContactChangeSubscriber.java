/*
 * Applies contact change messages to the contact list held by ContactsFragment, keeping it sorted
 * and the count footer up to date. ContactsFragment.onEventMainThread builds one per message and
 * passes it to MessageBus.dispatch, which calls one of the three callbacks. Each callback casts
 * the payload to Contact and changes fragment.contacts before refreshing the adapter.
 */
package org.rennenix.mixun.ui.contacts;

import java.util.Collections;

import org.rennenix.mixun.R;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.message.EmptyMessageListener;
import org.rennenix.mixun.message.BusMessage;

class ContactChangeSubscriber extends EmptyMessageListener {
	final ContactsFragment fragment;

	ContactChangeSubscriber(ContactsFragment contactsFragment, int i) {
		super(i);
		this.fragment = contactsFragment;
	}

	/**
	 * Adds the contact only if it is not already listed (by Contact.equals), is marked as a friend
	 * and is not the signed-in user. Otherwise nothing changes, not even the count.
	 */
	public void onRequest(BusMessage message) {
		Contact contact;

		contact = (Contact) message.getPayload();
		if (!fragment.contacts.contains(contact) && contact.isFriend
				&& !contact.peerId.equals(DatabaseManager.getUserId())) {
			contact.updateFirstLetter();
			fragment.contacts.add(contact);
			Collections.sort(fragment.contacts, new ContactNameComparator(fragment));
			fragment.adapter.setItems(fragment.contacts);
			fragment.contactCountView.setText(String.format(fragment.getString(R.string.contacts_count),
							Integer.valueOf(fragment.contacts.size())));
			fragment.adapter.notifyDataSetChanged();
		}
	}

	/**
	 * There are three outcomes. A new friend is added and the list re-sorted. A listed contact
	 * that is no longer a friend is removed. Anything else, including an unlisted non-friend, only
	 * re-sorts and redraws the row for that peer id. The count text is refreshed in every case.
	 */
	public void onResponse(BusMessage message) {
		Contact contact = (Contact) message.getPayload();
		if (!fragment.contacts.contains(contact) && contact.isFriend
				&& !contact.peerId.equals(DatabaseManager.getUserId())) {
			contact.updateFirstLetter();
			fragment.contacts.add(contact);
			Collections.sort(fragment.contacts, new ContactNameComparator(fragment));
			fragment.adapter.notifyDataSetChanged();
		} else if (fragment.contacts.contains(contact) && !contact.isFriend) {
			fragment.contacts.remove(contact);
			fragment.adapter.setItems(fragment.contacts);
			fragment.listView.setAdapter(fragment.adapter);
			fragment.adapter.notifyDataSetChanged();
		} else {
			// The name may have changed, so the index letter is recomputed before sorting.
			contact.updateFirstLetter();
			Collections.sort(fragment.contacts, new ContactNameComparator(fragment));
			fragment.adapter.refreshPeer(contact.peerId);
		}
		
		fragment.contactCountView.setText(String.format(fragment.getString(R.string.contacts_count),
				Integer.valueOf(fragment.contacts.size())));
	}

	/**
	 * Removes the payload contact unconditionally. If it was not listed, the list is unchanged but
	 * the count and adapter are still refreshed.
	 */
	public void onNotify(BusMessage message) {
		Contact contact = (Contact) message.getPayload();
		fragment.contacts.remove(contact);
		fragment.contactCountView.setText(String.format(fragment.getString(R.string.contacts_count),
						Integer.valueOf(fragment.contacts.size())));
		fragment.adapter.setItems(fragment.contacts);
		fragment.listView.setAdapter(fragment.adapter);
		fragment.adapter.notifyDataSetChanged();
	}
}
