/*
 * Runs the registration stages off the main thread while a loading dialog is shown. doSubmit
 * starts at the fragment's step and falls through the cases: ONE registers the id, TWO the
 * password and THREE the profile. Each success advances step, and a failure returns with step left
 * at that stage. onSubmitResult then offers a retry for ONE to THREE, or moves the activity to the
 * finish screen for FOUR.
 */
package org.rennenix.mixun.ui.regist;

import android.os.AsyncTask;
import android.text.TextUtils;

import org.rennenix.mixun.R;
import org.rennenix.mixun.crash.ReportException;
import org.rennenix.mixun.ui.custom.LoadingDialog;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.ToastUtils;

class ProfileSubmitTask extends AsyncTask<Void, Void, Void> {

    LoadingDialog progressDialog;
    final ProfileFragment fragment;

    ProfileSubmitTask(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    protected Void doSubmit(Void... params) {

        // With no breaks, one run covers every remaining stage. For example, a task started at TWO
        // after an earlier exchangeKey failure skips id registration and reuses the clients made
        // before.
        switch (fragment.step) {
            case ONE:
                String peerId = fragment.createSessionKey();
                if (!TextUtils.isEmpty(peerId)) {
                    // The activity must hold the peer id before case TWO, because exchangeKey
                    // reads it from there.
                    fragment.activity.setPeerId(peerId);
                    fragment.step = RegisterStep.TWO;
                } else return null;

            case TWO:
                try {
                    if (fragment.exchangeKey())
                        fragment.step = RegisterStep.THREE;
                    else return null;
                } catch (ReportException e) {
                    Logger.warn(ProfileFragment.TAG, "upload password timeout...");
                    return null;
                }

            case THREE:
                try {
                    if (fragment.uploadProfile())
                        fragment.step = RegisterStep.FOUR;
                } catch (ReportException e) {
                    Logger.warn(ProfileFragment.TAG, "upload info timeout...");
                }

            default:
                break;
        }
        return null;
    }

    protected void onSubmitResult(Void result) {
        if (progressDialog != null)
            progressDialog.dismiss();

        // A step of ONE to THREE means a stage failed. The button changes to retry, and its next
        // click runs submit again, which starts a new task from that stage.
        switch (fragment.step) {
            case ONE:
            case TWO:
            case THREE:
                fragment.nextButton.setText(R.string.global_action_retry);
                ToastUtils.showToast(fragment.context, R.string.regist_three_apply_failed);
                break;
            case FOUR:
                fragment.activity.nextStep();
                break;
            default:
                break;
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        return doSubmit(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onSubmitResult(result);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new LoadingDialog(fragment.activity);
        progressDialog.setMessage(R.string.regist_three_applying_number);
        progressDialog.show();
        super.onPreExecute();
    }
}
