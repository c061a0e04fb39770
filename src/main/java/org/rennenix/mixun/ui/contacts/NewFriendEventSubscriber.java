package org.rennenix.mixun.ui.contacts;

import org.rennenix.mixun.message.EmptyMessageListener;
import org.rennenix.mixun.message.Message2;

class NewFriendEventSubscriber extends EmptyMessageListener {
	final ContactsFragment fragment;

	NewFriendEventSubscriber(ContactsFragment contactsFragment, int i) {
		super(i);
		this.fragment = contactsFragment;
	}

	public void onRequest(Message2 message) {
		ContactsFragment.hasNewFriends = true;
		fragment.unreadRequestView.setVisibility(0);
		fragment.mainActivity.showNewFriendBadge();
	}

	public void onResponse(Message2 message) {
		ContactsFragment.hasNewFriends = true;
		fragment.unreadRequestView.setVisibility(0);
		fragment.mainActivity.showNewFriendBadge();
	}

	public void onNotify(Message2 message) {
	}
}
