/*
 * Launcher. After the splash delay it routes: with a stored session, SplashProfileCheckTask loads
 * the last user's profile (main screen, or the lock screen when the lock is on; login when the
 * profile cannot be loaded); without one, SplashNavigateTask opens the login. A share handed over
 * by ShareActivity (extra "share") travels on in targetIntent.
 */
package org.rennenix.mixun.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;

import java.util.Timer;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.Preferences;

public class SplashActivity extends BaseActivity {

    static final String TAG = SplashActivity.class.getSimpleName();

    private static final long SPLASH_DELAY = 1500;

    static boolean isFromShare = false;

    Intent targetIntent;
    Handler handler = new SplashHandler(this);
    private Timer timer;

    @Override
    public void handleIntent(Intent intent) {
        targetIntent = intent;
        isFromShare = intent.getBooleanExtra("share", false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.splash_activity;
    }

    @Override
    public boolean showBackButton() {
        return false;
    }

    @Override
    public void initViews() {
        timer = new Timer();
    }

    @Override
    public void initData() {
        if (TextUtils.isEmpty(Preferences.getInstance().getSessionKey())) {
            timer.schedule(new SplashNavigateTask(this), SPLASH_DELAY);
        } else {
            timer.schedule(new SplashProfileCheckTask(this), SPLASH_DELAY);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        AppController.addActivity(this);
        AppController.startServiceIfAutoRun(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
        AppController.removeActivity(this);
    }
}
