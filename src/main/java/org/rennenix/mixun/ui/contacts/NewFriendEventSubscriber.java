/*
 * Reacts to new-friend messages by setting the static flag and showing the header marker and the
 * main activity badge. Request and response messages do the same, and notify messages are ignored.
 * Both handlers use fragment.mainActivity, which ContactsFragment.onResume assigns.
 */
package org.rennenix.mixun.ui.contacts;

import org.rennenix.mixun.message.EmptyMessageListener;
import org.rennenix.mixun.message.BusMessage;

class NewFriendEventSubscriber extends EmptyMessageListener {
	final ContactsFragment fragment;

	NewFriendEventSubscriber(ContactsFragment contactsFragment, int i) {
		super(i);
		this.fragment = contactsFragment;
	}

	public void onRequest(BusMessage message) {
		ContactsFragment.hasNewFriends = true;
		fragment.unreadRequestView.setVisibility(0);
		fragment.mainActivity.showNewFriendBadge();
	}

	public void onResponse(BusMessage message) {
		ContactsFragment.hasNewFriends = true;
		fragment.unreadRequestView.setVisibility(0);
		fragment.mainActivity.showNewFriendBadge();
	}

	public void onNotify(BusMessage message) {
	}
}
