/*
 * Checks the two password fields on a registration step and moves the flow on. If either field is
 * empty, the two differ or the password fails the fragment's alphanumeric check, a toast is shown
 * and nothing else happens. Otherwise the password is handed to the host and the next step begins.
 */
package org.rennenix.mixun.ui.regist;

import android.text.TextUtils;
import android.view.View;

import org.rennenix.mixun.R;
import org.rennenix.mixun.util.ToastUtils;

class RegistConfirmClickListener implements View.OnClickListener {

	final PasswordFragment activity;

	RegistConfirmClickListener(PasswordFragment fragment) {
		this.activity = fragment;
	}

	@Override
	public void onClick(View v) {
		String password = activity.passwordInput.getText().toString();
		String repassword = activity.repasswordInput.getText().toString();
		if (TextUtils.isEmpty(password) || TextUtils.isEmpty(repassword)) {
			ToastUtils.showToast(activity.context, R.string.regist_two_input_passworrd_tip);
			return;
		}
		if (!password.equals(repassword)) {
			ToastUtils.showToast(activity.context, R.string.regist_two_input_passworrd_tip2);
			return;
		}
		// Emptiness and equality are checked first, so only a matching pair ever reaches the
		// character-format check.
		if (!activity.isAlphanumeric(password)) {
			ToastUtils.showToast(activity.context, R.string.regist_two_password_error_tip);
			return;
		}
		// 设置密码 跳入下一步
		activity.activity.setPassword(password);
		activity.activity.nextStep();
	}

}
