/*
 * Runs one login as an AsyncTask. onPreExecute locks the LoginActivity's inputs and shows a
 * loading dialog, and doInBackground runs a ProgressLoginWorker whose stage texts travel through
 * postProgress and onProgressUpdate into that dialog. onPostExecute acts on the int result: 1
 * saves the account id and opens the shared, guide or main screen, while anything else unlocks the
 * inputs, clears the session key and shows an error toast. The raw AsyncTask overrides only cast
 * their arguments and forward to the typed helpers.
 */
package org.rennenix.mixun.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppState;
import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.ui.GuideActivity;
import org.rennenix.mixun.ui.MainActivity;
import org.rennenix.mixun.ui.custom.LoadingDialog;
import org.rennenix.mixun.util.DeviceUtils;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.ToastUtils;

public class LoginTask extends AsyncTask {

    final LoginActivity activity;
    /**
     * Application context, used for the error toast.
     */
    public Context context = AppState.getInstance().getContext();

    public LoginTask(LoginActivity onlineActivity) {
        super();
        activity = onlineActivity;
    }

    LoadingDialog progressDialog;

    /**
     * params[0] is the account id and params[1] the password, in the order LoginActivity passes
     * them.
     */
    protected Integer loginInBackground(String... params) {
        String username = params[0];
        String password = params[1];

        ProgressLoginWorker worker = new ProgressLoginWorker(this, username, password);
        return worker.login(activity.getApplicationContext());
    }

    protected void updateProgress(String... params) {
        // progressDialog is created in onPreExecute, which runs before any progress can be
        // published.
        progressDialog.setMessage(params[0]);
    }

    // 供登录流程在后台线程中发布进度
    void postProgress(String message) {
        // Called by the worker on the background thread; publishProgress delivers the text to
        // onProgressUpdate on the main thread.
        publishProgress(new String[]{message});
    }

    protected void handleResult(Integer result) {
        if (this.progressDialog != null) {
            progressDialog.dismiss();
        }
        activity.loginInProgress = false;

        // 1 means success, -1 means no session key, and any other value is a string resource id
        // from LoginWorker.
        if (result == 1) {
            String peerId = activity.usernameEdit.getText().toString().trim();
            AppController.getPreferences().setLastLoginPeerId(peerId);

            // In share mode the launching intent, extras included, is redirected to MainActivity,
            // and the flag is cleared so a later login doesn't forward it again.
            if (LoginActivity.shareMode) {
                Logger.info(LoginActivity.ACTIVITY_TAG,
                        "我也要分享" + Boolean.toString(activity.intent.getBooleanExtra("share", false)));
                activity.intent.setClass(activity, MainActivity.class);
                LoginActivity.shareMode=false;
                activity.startActivity(activity.intent);
                activity.finish();
                return;
            }

            // For a new version, the current version code is stored first, so the guide opens only
            // once per version if isNewVersion compares against it.
            if (AppController.getPreferences().isNewVersion()) {
                int vc = DeviceUtils.getVersionCode(AppState.getInstance().getContext());
                Preferences.getInstance().setLastVersionCode(vc);
                Intent intent = new Intent();
                intent.setClass(activity, GuideActivity.class);
                intent.putExtra("isabout", false);
                activity.startActivity(intent);

            } else {
                MainActivity.start(activity);
            }

            activity.overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);
            activity.finish();
        } else {
            activity.registerView.setEnabled(true);
            activity.usernameEdit.setEnabled(true);
            activity.passwordEdit.setEnabled(true);
            activity.importView.setClickable(true);
            AppController.getPreferences().setSessionKey(null);
            // -1 maps to the session-key message, and any other failure value is itself passed to
            // showToast as a resource id.
            ToastUtils.showToast(context, result == -1 ? R.string.login_get_skey_failed : result);
        }

        super.onPostExecute(result);
    }

    // ========================================================================
    // AsyncTask 接口集成函数
    // ========================================================================
    @Override
    protected Object doInBackground(Object[] params) {
        // The cast works because execute received a String[], which Java passes as the varargs
        // array itself.
        return loginInBackground((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((Integer) result);
    }

    @Override
    protected void onPreExecute() {
        activity.loginInProgress = true;
        activity.usernameEdit.setEnabled(false);
        activity.passwordEdit.setEnabled(false);
        activity.importView.setClickable(false);
        activity.registerView.setEnabled(false);
        activity.usernameEdit.clearFocus();
        activity.passwordEdit.clearFocus();
        progressDialog = new LoadingDialog(activity);
        progressDialog.setMessage(R.string.login_processing);
        progressDialog.show();
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        updateProgress((String[]) values);
    }
}
