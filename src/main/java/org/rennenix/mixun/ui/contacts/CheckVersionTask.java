/*
 * Checks in the background whether the peer needs a key upgrade before a verification message is
 * sent. If not, it reads the typed message from the activity and chains a SendVerifyTask;
 * otherwise it shows a version error toast.
 */
package org.rennenix.mixun.ui.contacts;

import android.os.AsyncTask;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.task.ThreadPools;
import org.rennenix.mixun.util.ToastUtils;

class CheckVersionTask extends AsyncTask<String, Void, Boolean> {

	final VerifyContactActivity activity;

	CheckVersionTask(VerifyContactActivity activity) {
		super();
		this.activity = activity;
	}

	protected Boolean checkVersion(String... params) {
		return AppController.getServiceManager().needsKeyUpgrade(params[0]);
	}

	protected void onVersionChecked(Boolean result) {
		// a true result leads to the version error message
		if (!result) {
			// The message is read after the check, on the main thread, so edits made while the
			// check ran are included.
			String msg = activity.verifyEdit.getEditableText().toString();
			new SendVerifyTask(activity).executeOnExecutor(ThreadPools.fixedPool,
					activity.peerId, msg);
		} else {
			ToastUtils.showToast(activity, R.string.contacts_verify_version_error);
		}
		super.onPostExecute(result);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return checkVersion(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onVersionChecked(result);
	}

}
