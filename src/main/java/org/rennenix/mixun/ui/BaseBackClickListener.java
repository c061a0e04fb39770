/*
 * Forwards a toolbar back-row click to the activity's onBackClicked hook, which is empty unless a
 * subclass overrides it.
 */
package org.rennenix.mixun.ui;

import android.view.View;

class BaseBackClickListener implements View.OnClickListener {
  final BaseActivity activity;

  BaseBackClickListener(BaseActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.onBackClicked();
  }
}
