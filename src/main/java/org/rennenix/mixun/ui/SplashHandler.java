/*
 * Runs the splash screen's navigation on the handler's thread once the profile check posts its
 * result. Message 1 means the profile loaded: the lock is checked if it is enabled, and the splash
 * either just closes when the app is locked or opens the main screen with a fade. Message 2 opens
 * login for the last peer id. Message 3 sends the splash's saved target intent to the main screen.
 */
package org.rennenix.mixun.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.ui.login.LoginActivity;
import org.rennenix.mixun.ui.widget.lockpattern.LockPatternManager;

class SplashHandler extends Handler {
  private final WeakReference<SplashActivity> activityRef;

  public SplashHandler(SplashActivity activity) {
    activityRef = new WeakReference<>(activity);
  }

  @Override
  public void handleMessage(Message msg) {
    SplashActivity activity = activityRef.get();
    if (activity == null) {
      return;
    }

    switch (msg.what) {
      case 1: {
        if (Preferences.getInstance().isLockOpen()) {
          LockPatternManager.getInstance().checkLock();
        }
        if (Preferences.getInstance().isAppLocked()) {
          activity.finish();
        } else {
          Intent intent = new Intent();
          intent.setClass(activity, MainActivity.class);
          activity.startActivity(intent);
          activity.finish();
          activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        break;
      }
      case 2: {
        String peerid = Preferences.getInstance().getLastLoginPeerId();
        LoginActivity.start(peerid, null);
        activity.finish();
        break;
      }
      case 3: {
        activity.targetIntent.setClass(activity, MainActivity.class);
        activity.startActivity(activity.targetIntent);
        activity.finish();
        break;
      }
    }
  }
}
