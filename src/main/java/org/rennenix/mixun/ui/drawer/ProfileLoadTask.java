/*
 * Refreshes the user's own profile on a background thread and, if that succeeds, has the drawer
 * reload its info on the main thread.
 */
package org.rennenix.mixun.ui.drawer;

import android.os.AsyncTask;

import org.rennenix.mixun.api.ContactManager;

class ProfileLoadTask extends AsyncTask<Void, Void, Boolean> {

	final DrawerFragment drawer;

	ProfileLoadTask(DrawerFragment drawer) {
		this.drawer = drawer;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return ContactManager.getInstance().refreshMyInfo();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (result) {
			drawer.loadDrawerInfo();
		}
		super.onPostExecute(result);
	}
}
