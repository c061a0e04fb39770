/*
 * Prefetches data for the rows on screen once scrolling comes to rest.
 */
package org.rennenix.mixun.ui.contacts;

import android.widget.AbsListView;

class ContactsScrollListener implements AbsListView.OnScrollListener {
	final ContactsFragment fragment;

	ContactsScrollListener(ContactsFragment contactsFragment) {
		this.fragment = contactsFragment;
	}

	public void onScroll(AbsListView absListView, int i, int j, int k) {
	}

	public void onScrollStateChanged(AbsListView absListView, int state) {
		switch (state) {
		// 0 is SCROLL_STATE_IDLE; while the list is moving, nothing is fetched.
		case 0:
			fragment.adapter.prefetchVisibleItems();
			break;

		case 1:
			break;
		}
	}
}
