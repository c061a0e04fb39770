/*
 * Starts a RecoverContactsTask on the shared fixed pool each time the user pulls to refresh. The
 * task stops the spinner when it finishes.
 */
package org.rennenix.mixun.ui.contacts;

import android.support.v4.widget.SwipeRefreshLayout;

import org.rennenix.mixun.task.ThreadPools;

class ContactsRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
	final ContactsFragment fragment;

	ContactsRefreshListener(ContactsFragment contactsFragment) {
		this.fragment = contactsFragment;
	}

	@Override
	public void onRefresh() {
		RecoverContactsTask recoverContactsTask;
		recoverContactsTask = new RecoverContactsTask(fragment);
		recoverContactsTask.executeOnExecutor(ThreadPools.fixedPool, new Void[0]);
	}
}
