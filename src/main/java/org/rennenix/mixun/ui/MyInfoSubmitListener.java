/*
 * Validates the profile form before saving: the name must be non-empty, a phone number is optional
 * but must pass DeviceUtils when given, and an avatar bitmap must be chosen.
 */
package org.rennenix.mixun.ui;

import android.text.TextUtils;
import android.view.View;

import org.rennenix.mixun.R;
import org.rennenix.mixun.util.DeviceUtils;
import org.rennenix.mixun.util.ToastUtils;

class MyInfoSubmitListener implements View.OnClickListener {
  final MyInfoActivity activity;

  MyInfoSubmitListener(MyInfoActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    String none = activity.nameEdit.getText().toString();
    String _phone = activity.phoneEdit.getText().toString();
    if (TextUtils.isEmpty(none)) {
      ToastUtils.showToast(activity, activity.getString(R.string.my_info_invalid_name));
    } else if (!TextUtils.isEmpty(_phone) && !DeviceUtils.isValidPhoneNumber(_phone)) {
      ToastUtils.showToast(activity, activity.getString(R.string.my_info_invalid_phone));
    } else if (activity.avatarBitmap == null) {
      ToastUtils.showToast(activity, activity.getString(R.string.my_info_invalid_avatar));
    } else {
      // The upload starts only when all three checks pass; the first failing check shows its toast
      // and stops.
      new ProfileUpdateTask(activity, none, _phone).execute();
    }
  }
}
