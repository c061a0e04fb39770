/*
 * Reacts to the lock pattern view and drives a small state machine kept in the activity's fields.
 * When a pattern exists and the screen was opened from settings, the first drawing must match the
 * stored pattern; a match clears fromSetting so that later drawings go to setup. Setup takes two
 * drawings. The first, of at least four cells, is encoded into firstPattern and clears
 * settingFirstStep. The second must encode to the same string, after which the pattern is saved, a
 * toast shown, the main activity started and this one finished.
 */
package org.rennenix.mixun.ui.setting.secure;

import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.ui.MainActivity;
import org.rennenix.mixun.ui.widget.lockpattern.PatternListener;
import org.rennenix.mixun.ui.widget.lockpattern.PatternUtils;
import org.rennenix.mixun.util.ToastUtils;

class GesturePatternCallback implements PatternListener {
    final SettingGesturePasswordActivity activity;

    GesturePatternCallback(SettingGesturePasswordActivity activity) {
        this.activity = activity;
    }

    private void resetTip() {
    }

    @Override
    public void onPatternStart() {
        // Cancels any pending hideTipRunnable so that a scheduled clear does not wipe the pattern
        // the user is starting to draw.
        activity.lockPatternView.removeCallbacks(this.activity.hideTipRunnable);
        resetTip();
    }

    @Override
    public void onPatternCleared() {
        activity.lockPatternView.removeCallbacks(this.activity.hideTipRunnable);
    }

    @Override
    public void onPatternCellAdded(List pattern) {
        // Do nothing
    }

    @Override
    public void onPatternDetected(List pattern) {
        if (pattern == null) {
            return;
        }

        // input old password
        if (activity.hasPassword && activity.fromSetting) {
            // A match prompts for the new pattern and enables redraw. Either way the view is
            // cleared and the method returns, so the old-password drawing never reaches the setup
            // steps.
            if (PatternUtils.checkPattern(pattern)) {
                activity.tipText
                        .setText(R.string.setting_gesture_password_input_new_password);
                activity.fromSetting = false;
                activity.redrawButton.setEnabled(true);
            } else {
                activity.tipText
                        .setText(R.string.setting_gesture_password_input_error);
            }
            activity.lockPatternView.clearPattern();
            return;
        }

        // setting gesture password
        if (activity.settingFirstStep) {
            // Fewer than four cells leaves settingFirstStep true and leaves the drawing on screen,
            // so the next drawing is again treated as the first step.
            if (pattern.size() >= 4) {
                activity.firstPattern = PatternUtils.encodePattern(pattern);
                activity.tipText.setText(R.string.setting_gesture_password_retry);
                activity.lockPatternView.clearPattern();
                activity.settingFirstStep = false;
            } else {
                activity.tipText
                        .setText(R.string.setting_gesture_password_at_least_four_point);
            }
        } else {
            String secondPattern = PatternUtils.encodePattern(pattern);
            // A null encoding ends here with no tip change.
            if (secondPattern == null) {
                return;
            }
            // set password
            if (secondPattern.equals(activity.firstPattern)) {
                // 将手势密码保存到手机
                PatternUtils.savePattern(pattern);
                ToastUtils
                        .showToast(
                                activity,
                                R.string.setting_gesture_password_setting_success);
                MainActivity.start(activity);
                activity.finish();
            } else {
                // On a mismatch only the view is cleared. settingFirstStep stays false, so the
                // user retries just the second drawing unless redraw resets it.
                activity.tipText
                        .setText(R.string.setting_gesture_password_not_equal);
                activity.lockPatternView.clearPattern();
            }
        }
    }
}
