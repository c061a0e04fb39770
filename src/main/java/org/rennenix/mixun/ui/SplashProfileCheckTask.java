/*
 * Timer task that checks whether the last user's database loads and posts the next step to the
 * splash handler: 3 for a share launch that loaded, 1 for a normal load, 2 when loading fails.
 */
package org.rennenix.mixun.ui;

import java.util.TimerTask;

import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.util.Logger;

class SplashProfileCheckTask extends TimerTask {
  final SplashActivity activity;

  SplashProfileCheckTask(SplashActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public void run() {
    // When isFromShare is set but the load fails, ensureLoaded is called a second time in the next
    // branch.
    if (SplashActivity.isFromShare && DatabaseManager.ensureLoaded(Preferences.getInstance().getLastLoginPeerId())) {
      SplashActivity.isFromShare = false;
      activity.handler.sendEmptyMessage(3);
    } else if (DatabaseManager.ensureLoaded(Preferences.getInstance().getLastLoginPeerId())) {
      Logger.i(SplashActivity.TAG, "profile info has been loaded successfully.");
      activity.handler.sendEmptyMessage(1);
    } else {
      activity.handler.sendEmptyMessage(2);
    }
  }
}
