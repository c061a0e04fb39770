/*
 * Checks the export form when the button is tapped. Only if every check passes does it start an
 * ExportKeyTask with the password on the shared fixed thread pool. Each failed check shows one
 * toast and goes no further.
 */
package org.rennenix.mixun.ui.key;

import android.text.TextUtils;
import android.view.View;

import org.rennenix.mixun.R;
import org.rennenix.mixun.task.ThreadPools;
import org.rennenix.mixun.util.ToastUtils;

class ExportKeyClickListener implements View.OnClickListener {
	final ExportKeyActivity activity;

	ExportKeyClickListener(ExportKeyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Both inputs are trimmed, so spaces around the text count neither toward the length nor
		// against the equality check.
		String password = this.activity.passwordInput.getText().toString()
				.trim();
		String confirmPassword = this.activity.passwordConfirmInput.getText()
				.toString().trim();
		// Checks run in a fixed order: empty password, empty confirmation, mismatch, then length.
		// Only the first failure is reported; for example, "12345" typed into both fields passes
		// equality and then fails the six-character check.
		if (TextUtils.isEmpty(password)) {
			ToastUtils.showToast(this.activity.getApplicationContext(),
					R.string.export_key_password_null);
		} else if (TextUtils.isEmpty(confirmPassword)) {
			ToastUtils.showToast(this.activity.getApplicationContext(),
					R.string.export_key_confirm_password_null);
		} else if (!password.equals(confirmPassword)) {
			ToastUtils.showToast(this.activity.getApplicationContext(),
					R.string.export_key_password_not_equal);
		} else if (password.length() != 6) {
			ToastUtils.showToast(this.activity.getApplicationContext(),
					R.string.export_key_password_error);
		} else {
			// Only the password is passed; the task takes the peer id and keys from the stored
			// profile.
			new ExportKeyTask(this.activity).executeOnExecutor(ThreadPools.fixedPool,
					password);
		}
	}
}
