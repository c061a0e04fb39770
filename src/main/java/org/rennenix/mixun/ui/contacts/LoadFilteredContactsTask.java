/*
 * Fetches the id list that getManagers returns for activity.roomId and, if it is non-empty, gives
 * it to the picker adapter so those rows are drawn locked.
 */
package org.rennenix.mixun.ui.contacts;

import android.os.AsyncTask;

import java.util.List;

import org.rennenix.mixun.api.AppController;

class LoadFilteredContactsTask extends AsyncTask {
	final ContactsPickActivity activity;

	LoadFilteredContactsTask(ContactsPickActivity contactsPickActivity) {
		this.activity = contactsPickActivity;
	}

	protected List queryContacts(Void... args) {
		List groupMemberIds = AppController.getSyncManager().getManagers(activity.roomId);
		if (groupMemberIds == null) {
			return null;
		}
		// An empty list becomes null, so showContacts skips the adapter, just as it does when the
		// lookup returns null.
		if (groupMemberIds.size() <= 0) {
			groupMemberIds = null;
		}
		return groupMemberIds;
	}

	protected void showContacts(List list) {
		if (list != null) {
			activity.adapter.setGroupMemberIds(list);
			activity.adapter.notifyDataSetChanged();
		}
		super.onPostExecute(list);
	}

	@Override
	protected Object doInBackground(Object[] obj) {
		return queryContacts();
	}

	@Override
	protected void onPostExecute(Object obj) {
		showContacts((List) obj);
	}
}
