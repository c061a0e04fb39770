/*
 * On a confirm tap, copies the three password fields into the activity and checks them. It shows a
 * toast and stops when any field is empty or the new and confirm texts differ. Otherwise it starts
 * UpdatePasswordTask on the shared fixed thread pool.
 */
package org.rennenix.mixun.ui.setting.secure;

import android.text.TextUtils;
import android.view.View;

import org.rennenix.mixun.R;
import org.rennenix.mixun.task.ThreadPools;
import org.rennenix.mixun.util.ToastUtils;

class UpdatePasswordClickListener implements View.OnClickListener {
    final UpdatePasswordActivity activity;

    UpdatePasswordClickListener(UpdatePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Stored on the activity rather than in locals; each tap overwrites all three values, even
        // if validation then fails.
        activity.oldPassword = activity.oldPasswordView.getText().toString();
        activity.newPassword = activity.newPasswordView.getText().toString();
        activity.confirmPassword = activity.confirmPasswordView.getText().toString();

        // The do-while(false) runs once and lets each failed check break out before the task is
        // started.
        do {
            if (TextUtils.isEmpty(activity.oldPassword)
                    || TextUtils.isEmpty(activity.newPassword)
                    || TextUtils.isEmpty(activity.confirmPassword)) {
                // The toast uses the application context, not the activity.
                ToastUtils.showToast(activity.getApplicationContext(), R.string.pwd_password_not_null);
                break;
            }

            // confirm password missmatch
            if (!activity.newPassword.equals(activity.confirmPassword)) {
                ToastUtils.showToast(activity.getApplicationContext(), R.string.pwd_password_not_equal);
                break;
            }

            // update password
            new UpdatePasswordTask(activity).executeOnExecutor(ThreadPools.fixedPool);
        } while (false);
    }
}
