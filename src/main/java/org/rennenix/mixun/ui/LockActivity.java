/*
 * Gesture-pattern unlock screen. LockPatternListener receives what is drawn on the
 * LockPatternView. The attempt counter, countdown timer, Handler and the LockRetryRunnable and
 * LockClearRunnable instances are package-visible fields, sitting alongside those helpers, which
 * are each built with this activity. The screen cannot be left with the back key, and when no
 * pattern exists it hands over to SettingGesturePasswordActivity.
 */
package org.rennenix.mixun.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Window;
import android.widget.TextView;

import org.rennenix.mixun.R;
import org.rennenix.mixun.ui.setting.secure.SettingGesturePasswordActivity;
import org.rennenix.mixun.ui.widget.lockpattern.LockPatternView;
import org.rennenix.mixun.ui.widget.lockpattern.PatternListener;
import org.rennenix.mixun.ui.widget.lockpattern.PatternUtils;
import org.rennenix.mixun.api.AppController;

/**
 * 手势密码解锁界面
 */
public class LockActivity extends BaseActivity {

    protected static final String TAG = LockActivity.class.getSimpleName();
    LockPatternView patternView;
    TextView tipView;

    int attemptCount = 0;
    CountDownTimer countDownTimer = null;
    Handler handler = new Handler();
    Runnable lockRunnable = new LockRetryRunnable(this);
    Runnable clearRunnable = new LockClearRunnable(this);

    protected PatternListener patternListener = new LockPatternListener(this);

    @Override
    public int getLayoutId() {
        return R.layout.lock_activity;
    }

    @Override
    public void initViews() {
        patternView = (LockPatternView) findViewById(R.id.gesturepwd_create_lockview);
        tipView = (TextView) findViewById(R.id.gesturepwd_unlock_text);
    }

    @Override
    public void initData() {

    }

    @Override
    public void afterInit() {
        patternView.setOnPatternListener(patternListener);
        patternView.setTactileFeedbackEnabled(true);

    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing, so the lock screen
        // cannot be dismissed to reveal the activity beneath it.
        moveTaskToBack(true);
    }

    @Override
    public boolean showBackButton() {
        // No back button is offered, matching the back-key handling in onBackPressed.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        AppController.addActivity(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(lockRunnable);
        // A running countdown is cancelled so it does not fire on a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        AppController.removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 尚未设置手势密码时跳转到设置界面
        if (!PatternUtils.hasPattern()) {
            // The check runs on every resume rather than once in onCreate, so a pattern cleared
            // while the screen was hidden still redirects; finish() keeps this lock screen out of
            // the back stack.
            startActivity(new Intent(this, SettingGesturePasswordActivity.class));
            finish();
        }
    }
}
