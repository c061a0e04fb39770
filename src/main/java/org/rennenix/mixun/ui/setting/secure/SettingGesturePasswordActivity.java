/*
 * Sets a gesture password, or changes it when one exists and the screen was opened from settings.
 * handleIntent reads the isFromSetting extra. initData checks for a stored pattern and, in the
 * change case, asks for the old pattern with redraw disabled. GesturePatternCallback then moves
 * the fields below through the verify, first-drawing and confirm steps. Back finishes the screen
 * only when opened from settings; otherwise the whole task moves to the background.
 */
package org.rennenix.mixun.ui.setting.secure;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.ui.BaseActivity;
import org.rennenix.mixun.ui.widget.lockpattern.LockPatternView;
import org.rennenix.mixun.ui.widget.lockpattern.PatternListener;
import org.rennenix.mixun.ui.widget.lockpattern.PatternUtils;

public class SettingGesturePasswordActivity extends BaseActivity implements View.OnClickListener {

    protected static final String TAG = SettingGesturePasswordActivity.class.getSimpleName();

    /**
     * Set from the intent. GesturePatternCallback clears it after the old pattern is verified,
     * which sends later drawings to setup.
     */
    public boolean fromSetting;
    /**
     * Whether a pattern was stored when initData ran; it is not updated afterwards.
     */
    public boolean hasPassword;

    TextView tipText;
    Button redrawButton;
    LockPatternView lockPatternView;
    /**
     * Encoded first setup drawing, compared as a string with the encoded second drawing.
     */
    String firstPattern;
    /**
     * True while the next valid drawing is the first of the two setup drawings; redraw sets it
     * back to true.
     */
    boolean settingFirstStep = true;

    private boolean finishOnBack = false;

    Runnable hideTipRunnable = new HideTipRunnable(this);

    protected PatternListener patternListener = new GesturePatternCallback(this);

    @Override
    public void handleIntent(Intent intent) {
        fromSetting = intent.getBooleanExtra("isFromSetting", false);
        if (fromSetting) {
            // finishOnBack is set only here, so it keeps its value even after the old pattern is
            // verified.
            finishOnBack = true;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.setting_gesture_password_activity;
    }

    @Override
    public void initViews() {
        tipText = (TextView) findViewById(R.id.tv_tip);
        redrawButton = (Button) findViewById(R.id.tv_redraw);
        lockPatternView = (LockPatternView) findViewById(R.id.view_lockpatternview);
    }

    @Override
    public void initData() {
        hasPassword = PatternUtils.hasPattern();
        if (hasPassword) {
            if (fromSetting) {
                tipText.setText(R.string.setting_gesture_password_input_old_password);
                // Stays disabled until the old pattern matches; GesturePatternCallback enables it
                // then.
                redrawButton.setEnabled(false);
            }
        }
    }

    @Override
    public void afterInit() {
        lockPatternView.setOnPatternListener(patternListener);
        lockPatternView.setTactileFeedbackEnabled(true);
        redrawButton.setOnClickListener(this);
    }

    @Override
    public boolean showBackButton() {
    	// hide back button
        return false;
    }

    @Override
    public void onBackPressed() {
        if (finishOnBack) {
            finish();
        } else {
            // move task to back
            moveTaskToBack(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_redraw:
                // Restarts setup from the first drawing; the next valid drawing overwrites
                // firstPattern.
                settingFirstStep = true;
                tipText.setText(R.string.setting_gesture_password_tip);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// requestWindowFeature must run before any content view is set, so it comes ahead of
    	// super.onCreate.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        AppController.addActivity(this);
    }
}
