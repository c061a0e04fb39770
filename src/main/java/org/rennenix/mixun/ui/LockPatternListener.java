/*
 * Checks each finished gesture on the lock screen and applies the retry and lock-out rules. A
 * correct pattern marks the unlock with LockPatternManager, opens the main screen and closes the
 * lock screen. A wrong one is shown as Wrong and is counted only when it has at least four cells.
 * After five counted failures, input is disabled and the activity's lockRunnable runs two seconds
 * later; otherwise the drawing is cleared after two seconds.
 */
package org.rennenix.mixun.ui;

import android.graphics.Color;

import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.ui.widget.lockpattern.DisplayMode;
import org.rennenix.mixun.ui.widget.lockpattern.LockPatternManager;
import org.rennenix.mixun.ui.widget.lockpattern.PatternListener;
import org.rennenix.mixun.ui.widget.lockpattern.PatternUtils;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.ToastUtils;

class LockPatternListener implements PatternListener {
  final LockActivity activity;

  LockPatternListener(LockActivity activity) {
    this.activity = activity;
  }

  private void resetPatternView() {

  }

  @Override
  public void onPatternStart() {
    // Starting a gesture cancels any pending delayed clear, so the clear cannot wipe the new
    // drawing.
    activity.patternView.removeCallbacks(activity.clearRunnable);
    resetPatternView();
  }

  @Override
  public void onPatternCleared() {
    activity.patternView.removeCallbacks(activity.clearRunnable);
  }

  @Override
  public void onPatternDetected(List pattern) {
    if (pattern != null) {
      if (PatternUtils.checkPattern(pattern)) {
        ToastUtils.showToast(activity, R.string.lock_unlock_success);
        activity.patternView.setDisplayMode(DisplayMode.Correct);
        LockPatternManager.getInstance().onUnlocked();
        MainActivity.start(activity);
        activity.finish();
      } else {
        // 错误后，设置动画
        activity.patternView.setDisplayMode(DisplayMode.Wrong);

        if (pattern.size() >= 4) {
          activity.attemptCount++;
          Logger.d(LockActivity.TAG, "attemptCount == " + activity.attemptCount);
          // Retries left: after the third counted failure this is 5 - 3 = 2; at zero, a toast also
          // warns.
          int _retry = 5 - activity.attemptCount;
          if (_retry >= 0) {
            if (_retry == 0) {
              ToastUtils.showToast(activity, R.string.lock_password_error_tip);
            }

            activity.tipView.setText(String.format(activity.getString(R.string.lock_password_error_and_retry), _retry));
            activity.tipView.setTextColor(Color.RED);
          }
        } else {
          ToastUtils.showToast(activity, R.string.lock_length_not_enough);
        }

        if (activity.attemptCount >= 5) {
          activity.patternView.setEnabled(false);
          activity.handler.postDelayed(activity.lockRunnable, 2 * 1000);
        } else {
          activity.patternView.postDelayed(activity.clearRunnable, 2 * 1000);
        }
      }
    }
  }

  @Override
  public void onPatternCellAdded(List pattern) {
  }
}
