/*
 * Runs after the user confirms a delete and passes the captured adapter index to
 * DeleteContactFromListTask.
 */
package org.rennenix.mixun.ui.contacts;

import org.rennenix.mixun.util.ConfirmCallback;

class DeleteConfirmListener implements ConfirmCallback {
	final int position;
	final ContactsFragment fragment;

	DeleteConfirmListener(ContactsFragment contactsFragment, int i) {
		this.fragment = contactsFragment;
		this.position = i;
	}

	public void onConfirm(Object obj) {
		DeleteContactFromListTask deleteContactTask2;
		deleteContactTask2 = new DeleteContactFromListTask(fragment);
		// Unlike the other contact tasks, execute uses AsyncTask's default executor rather than
		// ThreadPools.fixedPool.
		deleteContactTask2.execute(new Integer[] { Integer.valueOf(position) });
	}
}
