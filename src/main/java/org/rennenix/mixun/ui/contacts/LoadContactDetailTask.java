/*
 * Refreshes the detail screen's peer through the network layer in the background; when that
 * reports true, it reloads the contact from the local store, keeps it on the activity and binds
 * it. A false result leaves the screen as it is.
 */
package org.rennenix.mixun.ui.contacts;

import android.os.AsyncTask;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;

class LoadContactDetailTask extends AsyncTask<Void, Void, Boolean> {

	final ContactDetailActivity activity;
	LoadContactDetailTask(ContactDetailActivity activity){
		this.activity = activity;
	}
	
	protected Boolean checkFriend(Void... params) {
		return AppController.getNetworkManager().refreshPeer(activity.peerId);
	}

	protected void onCheckResult(Boolean result) {
		if (result) {
			activity.contact = DatabaseManager.getContactStore().getByPeerId(activity.peerId);
			activity.bindContact(activity.contact);
		}
		super.onPostExecute(result);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return checkFriend(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onCheckResult(result);
	}

}
