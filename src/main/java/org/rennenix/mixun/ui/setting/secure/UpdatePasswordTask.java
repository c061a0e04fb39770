/*
 * Changes the account password on a background thread and keeps the locally stored password in
 * step with the server. onPreExecute shows a loading dialog and detaches the confirm button's
 * listener so a second change cannot start. doInBackground asks the service manager for the
 * change, then calls loginWithCredentials with the old and new password. If that returns false or
 * throws, it calls modifyPassword again with the arguments swapped. showResult, reached through
 * onPostExecute, closes the dialog, restores the listener, shows a toast and finishes the
 * activity.
 */
package org.rennenix.mixun.ui.setting.secure;

import android.os.AsyncTask;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.crash.ReportException;
import org.rennenix.mixun.ui.custom.LoadingDialog;
import org.rennenix.mixun.util.ToastUtils;

class UpdatePasswordTask extends AsyncTask<Void, Void, Boolean> {
	final UpdatePasswordActivity activity;
	private LoadingDialog progressDialog;
	UpdatePasswordTask(UpdatePasswordActivity activity){
		this.activity = activity;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		// The old and new passwords are read straight from fields on the activity, which must be
		// set before execute is called.
		boolean result = AppController.getServiceManager().modifyPassword(activity.oldPassword,  activity.newPassword);
		if(result){
			try {
				//网络层更新密码成功后需要把本地用户信息的密码更新掉
				if(Preferences.getInstance().loginWithCredentials(activity.oldPassword,  activity.newPassword)){
					//更新本地保存的密码
					Preferences.getInstance().setMonkey(activity.newPassword);
					result = true;
				}else{
					//将网络层的密码回滚到修改以前
					AppController.getServiceManager().modifyPassword(activity.newPassword,  activity.oldPassword);
					result = false;
				}
			} catch (ReportException e) {
				e.printStackTrace();
				//将网络层的密码回滚到修改以前
				AppController.getServiceManager().modifyPassword(activity.newPassword,  activity.oldPassword);
				result = false;
			}
		}else{
			// A failed server call skips the local step entirely, so nothing needs rolling back.
			result = false;
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		showResult(result);
	}
	
	protected void showResult(Boolean result){
		// progressDialog is only created in onPreExecute, so this relies on onPreExecute having
		// run first.
		progressDialog.dismiss();
		// Re-attaches the listener that onPreExecute removed, so the button works again on success
		// and on failure.
		activity.confirmButton.setOnClickListener(activity.clickListener);
		if(result){
			ToastUtils.showLongToast(activity.getApplicationContext(), R.string.pwd_update_password_success);
		}else{
			ToastUtils.showToast(activity.getApplicationContext(), R.string.pwd_update_password_failed);
		}
		activity.finish();
		super.onPostExecute(result);
	}
	
	@Override
	protected void onPreExecute() {
		progressDialog = new LoadingDialog(activity);
		progressDialog.setMessage(activity.getString(R.string.pwd_updating_password));
		progressDialog.show();
		activity.confirmButton.setOnClickListener(null);
		super.onPreExecute();
	}
}
