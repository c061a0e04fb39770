/*
 * Sends a friend invitation in the background, with params as the peer id then the message, as
 * CheckVersionTask passes them. Success shows a long toast and closes the screen, ALREADLY says
 * they are already friends, and any other code shows a failure toast and keeps the screen open for
 * a retry.
 */
package org.rennenix.mixun.ui.contacts;

import android.os.AsyncTask;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.ResultCode;
import org.rennenix.mixun.util.ToastUtils;

class SendVerifyTask extends AsyncTask<String, Void, ResultCode> {

	final VerifyContactActivity activity;

	SendVerifyTask(VerifyContactActivity activity) {
		super();
		this.activity = activity;
	}

	protected ResultCode sendVerify(String... params) {
		return AppController.getServiceManager().inviteFriend(params[0],
				params[1]);
	}

	protected void onVerifySent(ResultCode result) {
		super.onPostExecute(result);
		if (result == ResultCode.SUCCESS) {
			ToastUtils.showLongToast(activity, R.string.contacts_verify_send_success);
			activity.finish();
		} else if(result == ResultCode.ALREADLY){
			ToastUtils.showToast(activity, R.string.contacts_verify_already_friend);
		} else {
			ToastUtils.showToast(activity, R.string.contacts_verify_send_failed);
		}
	}

	@Override
	protected ResultCode doInBackground(String... params) {
		return sendVerify(params);
	}

	@Override
	protected void onPostExecute(ResultCode result) {
		onVerifySent(result);
	}

}
