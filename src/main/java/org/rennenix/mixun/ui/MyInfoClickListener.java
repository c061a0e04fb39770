/*
 * Forwards any click it receives to the profile activity's onAvatarClick.
 */
package org.rennenix.mixun.ui;

import android.view.View;

class MyInfoClickListener implements View.OnClickListener {
  final MyInfoActivity activity;

  MyInfoClickListener(MyInfoActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.onAvatarClick();
  }
}
