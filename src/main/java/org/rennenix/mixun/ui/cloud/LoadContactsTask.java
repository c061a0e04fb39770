/*
 * Reads every contact from the contact store off the main thread into the activity's allContacts.
 * Back on the main thread it gives that list to the adapter and redraws it, after which search and
 * sort have data to work on.
 */
package org.rennenix.mixun.ui.cloud;

import android.os.AsyncTask;

import org.rennenix.mixun.config.DatabaseManager;

class LoadContactsTask extends AsyncTask<String, Void, Void> {
	final CloudFileForwardActivity activity;

	LoadContactsTask(CloudFileForwardActivity activityVar) {
		super();
		this.activity = activityVar;
	}

	protected Void loadContacts(String... arrayOfString) {
		activity.allContacts = DatabaseManager.getContactStore().getFriends();
		return null;
	}

	protected void onContactsLoaded(Void nothing) {
		super.onPostExecute(nothing);
		activity.adapter.setItems(activity.allContacts);
		activity.adapter.notifyDataSetChanged();
	}

	@Override
	protected Void doInBackground(String... arrayOfString) {
		return loadContacts(arrayOfString);
	}

	@Override
	protected void onPostExecute(Void nothing) {
		onContactsLoaded(nothing);
	}
}
