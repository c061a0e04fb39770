/*
 * Scrolls the list to the first contact under the letter touched on the side bar and shows that
 * letter in a toast.
 */
package org.rennenix.mixun.ui.contacts;

import android.widget.ListView;

import org.rennenix.mixun.ui.widget.LetterChangeListener;
import org.rennenix.mixun.util.ToastUtils;

class SideBarLetterListener implements LetterChangeListener {
	final ContactsFragment fragment;

	SideBarLetterListener(ContactsFragment contactsFragment) {
		this.fragment = contactsFragment;
	}

	public void onTouchingLetterChanged(String s) {
		int j = fragment.adapter.getPositionForLetter(s.charAt(0));
		// -1 means no contact exists for the letter. Otherwise one is added for the header, so
		// adapter index 4 selects list row 5.
		if (j != -1) {
			ToastUtils.showToast(fragment.getActivity(), s);
			ListView listView = fragment.listView;
			int k;
			k = j + 1;
			listView.setSelection(k);
		}
	}
}
