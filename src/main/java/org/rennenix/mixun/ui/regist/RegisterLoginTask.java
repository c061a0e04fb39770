/*
 * Logs in with the new account after registration, behind a loading dialog. A RegisterLoginRequest
 * does the work in the background. onLoginResult then treats a result of 1 as success: it opens
 * the guide or the main screen and closes registration. Any other result clears the stored session
 * key and shows a failure toast.
 */
package org.rennenix.mixun.ui.regist;

import android.content.Intent;
import android.os.AsyncTask;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.AppState;
import org.rennenix.mixun.api.MessageClient;
import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.ui.GuideActivity;
import org.rennenix.mixun.ui.MainActivity;
import org.rennenix.mixun.ui.custom.LoadingDialog;
import org.rennenix.mixun.util.DeviceUtils;
import org.rennenix.mixun.util.ToastUtils;

class RegisterLoginTask extends AsyncTask<String, Void, Integer> {

    final FinishFragment finishFragment;

    private LoadingDialog progressDialog;

    RegisterLoginTask(FinishFragment finishFragment) {
        this.finishFragment = finishFragment;
    }

    protected Integer login(String... params) {
        MessageClient.clearInstance();

        // The parameters are positional: index 0 is the login name and index 1 the password.
        // RegisterSubmitListener passes the peer id as the name.
        final String username = params[0];
        final String password = params[1];

        RegisterLoginRequest loginRequest = new RegisterLoginRequest(this, username, password);
        return loginRequest.login(finishFragment.getActivity().getApplicationContext());
    }

    protected void onLoginResult(Integer result) {
        // When the fragment has no activity any more, no screen is touched. A result other than 1
        // still clears the session key, the same as in the failure branch below.
        if (finishFragment.getActivity() == null) {
            if (result != 1)
                AppController.getPreferences().setSessionKey(null);
            return;
        }

        if (progressDialog != null)
            progressDialog.dismiss();

        if (result == 1) {
            final String peerId = finishFragment.activity.getPeerId();
            AppController.getPreferences().setLastLoginPeerId(peerId);

            // On a new version the current version code is saved and the guide opens with isabout
            // set to false; otherwise the main screen starts directly.
            boolean isNewVersion = AppController.getPreferences().isNewVersion();
            if (isNewVersion) {
                int versionCode = DeviceUtils.getVersionCode(AppState.getInstance().getContext());
                Preferences.getInstance().setLastVersionCode(versionCode);

                Intent i = new Intent();
                i.setClass(finishFragment.getActivity(), GuideActivity.class);
                i.putExtra("isabout", false);

                finishFragment.startActivity(i);
            } else {
                MainActivity.start(finishFragment.getActivity());
            }

            // Either way the registration activity fades out and finishes, so back does not return
            // to it.
            finishFragment.getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finishFragment.getActivity().finish();

        } else {
            AppController.getPreferences().setSessionKey(null);
            ToastUtils.showToast(finishFragment.context, R.string.login_failed);
        }

        super.onPostExecute(result);
    }

    @Override
    protected Integer doInBackground(String... params) {
        return login(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        onLoginResult(result);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new LoadingDialog(finishFragment.getActivity());
        progressDialog.setMessage(finishFragment.getString(R.string.login_processing));
        progressDialog.show();

        super.onPreExecute();
    }
}
