/*
 * Counts down the lock-out after too many wrong gestures, showing the seconds left and re-enabling
 * input when the countdown ends.
 */
package org.rennenix.mixun.ui;

import android.graphics.Color;
import android.os.CountDownTimer;

import org.rennenix.mixun.R;
import org.rennenix.mixun.util.Logger;

class LockCountDownTimer extends CountDownTimer {

  private final LockRetryRunnable parent;

  LockCountDownTimer(LockRetryRunnable parent, long millisInFuture, long countDownInterval) {
    super(millisInFuture, countDownInterval);
    this.parent = parent;
  }

  @Override
  public void onFinish() {
    parent.activity.patternView.setEnabled(true);
    parent.activity.attemptCount = 0;
  }

  @Override
  public void onTick(long millisUntilFinished) {
    // One second is subtracted: a tick at 30001 ms left shows 29, and any tick below 2000 ms gives
    // 0 or less and restores the prompt text.
    int seconds = (int) (millisUntilFinished / 1000) - 1;
    if (seconds > 0) {
      Logger.d(LockActivity.TAG, "剩余的时间:" + seconds);
      parent.activity.tipView.setText(String.format(parent.activity.getString(R.string.lock_retry_tip), seconds));
    } else {
      parent.activity.tipView.setText(R.string.lock_make_gesture_password);
      parent.activity.tipView.setTextColor(Color.WHITE);
    }
  }
}
