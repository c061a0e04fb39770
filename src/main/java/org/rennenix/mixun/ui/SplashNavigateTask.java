/*
 * Timer task that leaves the splash for login. When the splash was opened from a share, it reuses
 * the target intent with the last peer id, an empty reason and share set, starts it in a cleared
 * new task, and clears the shared flag. Otherwise it starts login the normal way. Both paths close
 * the splash.
 */
package org.rennenix.mixun.ui;

import android.content.Intent;

import java.util.TimerTask;

import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.ui.login.LoginActivity;

class SplashNavigateTask extends TimerTask {
  final SplashActivity activity;

  SplashNavigateTask(SplashActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public void run() {
    if (SplashActivity.isFromShare) {
      String peerid = Preferences.getInstance().getLastLoginPeerId();
      activity.targetIntent.setClass(activity, LoginActivity.class);
      activity.targetIntent.putExtra("peerid", peerid);
      activity.targetIntent.putExtra("reason", "");
      activity.targetIntent.putExtra("share", true);
      activity.targetIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
      activity.startActivity(activity.targetIntent);
      SplashActivity.isFromShare = false;
      activity.finish();
    } else {
      String peerid = Preferences.getInstance().getLastLoginPeerId();
      LoginActivity.start(peerid, null);
      activity.finish();
    }
  }
}
