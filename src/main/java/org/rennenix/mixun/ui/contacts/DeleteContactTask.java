/*
 * Deletes the shown contact on the server, and only on success removes it from the local contact
 * store. On the main thread, success cancels the peer's tagged notification, returns to the main
 * screen and closes the detail screen; failure just shows a retry toast.
 */
package org.rennenix.mixun.ui.contacts;

import android.os.AsyncTask;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.ui.MainActivity;
import org.rennenix.mixun.util.Notifier;
import org.rennenix.mixun.util.ToastUtils;

class DeleteContactTask extends AsyncTask<Void, Void, Boolean> {
	
	final ContactDetailActivity activity;
	DeleteContactTask(ContactDetailActivity activity){
		this.activity = activity;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		boolean result = AppController.getServiceManager().deleteFriend(
				this.activity.peerId);
		if (result) {
			DatabaseManager.getContactStore().removeAndNotify(
					activity.contact);
		}
		return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			Notifier.cancelIfTagged(activity, activity.peerId);
			ToastUtils.showToast(activity, "删除成功！");
			MainActivity.start(activity);
			activity.finish();
		} else {
			ToastUtils.showToast(activity, "删除失败，请重新尝试！");
		}
	}
	
}
