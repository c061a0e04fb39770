/*
 * Fills the picker's contacts field from the store on a pool thread, then on the main thread gives
 * that list to the adapter and redraws.
 */
package org.rennenix.mixun.ui.contacts;

import android.os.AsyncTask;

import org.rennenix.mixun.config.DatabaseManager;

class LoadPickContactsTask extends AsyncTask {
	final ContactsPickActivity activity;

	LoadPickContactsTask(ContactsPickActivity contactsPickActivity) {
		this.activity = contactsPickActivity;
	}

	protected Void loadContacts(String... args) {
		// The field is written off the main thread. showContacts reads it only after
		// doInBackground has finished.
		activity.contacts = DatabaseManager.getContactStore().getFriends();
		return null;
	}

	protected void showContacts(Void void1) {
		super.onPostExecute(void1);
		activity.adapter.setItems(activity.contacts);
		activity.adapter.notifyDataSetChanged();
	}

	@Override
	protected Object doInBackground(Object[] obj) {
		return loadContacts();
	}

	@Override
	protected void onPostExecute(Object obj) {
		showContacts((Void) obj);
	}
}
