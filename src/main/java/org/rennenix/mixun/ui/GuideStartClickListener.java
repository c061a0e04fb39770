/*
 * Handles the guide's start button. When the guide was opened from the about screen it just
 * closes; otherwise it opens the main screen with a fade transition and closes the guide.
 */
package org.rennenix.mixun.ui;

import android.view.View;

import org.rennenix.mixun.R;

class GuideStartClickListener implements View.OnClickListener {
  final GuideActivity activity;

  GuideStartClickListener(GuideActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_start:
        if (activity.fromAbout) {
          activity.finish();
        } else {
          MainActivity.start(activity);
          activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
          activity.finish();
        }
        break;
    }
  }
}
