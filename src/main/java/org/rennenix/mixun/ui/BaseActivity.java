/*
 * Abstract base for the app's screens that builds each screen in a fixed order and ties it to the
 * gesture-lock manager. onCreate inflates the subclass layout and passes the launch intent to
 * handleIntent. It then looks up an optional toolbar with id toolbar and sets up its title, back
 * row and onToolbarReady hook before calling initViews, initData and afterInit. Touches, pauses
 * and resumes are reported to LockPatternManager, except on the lock and gesture-setting screens
 * themselves.
 */
package org.rennenix.mixun.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.ui.login.LoginActivity;
import org.rennenix.mixun.ui.setting.secure.SettingGesturePasswordActivity;
import org.rennenix.mixun.ui.widget.lockpattern.LockPatternManager;

/**
 * 基础Activity
 *
 */
public abstract class BaseActivity extends AppCompatActivity {
  /**
   * Set in onCreate; null when the layout has no view with id toolbar, and then the title setters
   * do nothing.
   */
  private Toolbar toolbar;

  public void setBackTitle(String title) {
    if (toolbar != null) {
      TextView tv = (TextView) toolbar.findViewById(R.id.tv_back_title);
      if (tv != null) {
        tv.setText(title);
      }
    }
  }

  public void setTitleRes(int titleId) {
    setCenterTitle(getString(titleId));
  }

  public void setCenterTitle(String title) {
    if (toolbar != null) {
      TextView tv = (TextView) toolbar.findViewById(R.id.tv_title);
      if (tv != null) {
        tv.setText(title);
      }
    }
  }

  /**
   * Override this method to handle the intent
   *
   * @param intent the intent
   */
  public void handleIntent(Intent intent) {

  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent arg0) {
    // While the lock is on, every touch outside the lock and gesture-setting screens is reported,
    // so the manager sees the user as active.
    if (!(this instanceof LockActivity) && !(this instanceof SettingGesturePasswordActivity)) {
      if (Preferences.getInstance().isLockOpen()) {
        LockPatternManager.getInstance().onUserTouch();
      }
    }
    return super.dispatchTouchEvent(arg0);
  }

  /**
   * get the layout id
   *
   * @return the layout id
   */
  public abstract int getLayoutId();

  /**
   * init views
   */
  public abstract void initViews();

  /**
   * init data
   */
  public abstract void initData();

  /**
   * you can implement this method in child class to handle something after
   * initData method is called
   */
  public void afterInit() {
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be set before the toolbar lookup below, or findViewById finds nothing.
    setContentView(getLayoutId());
    handleIntent(getIntent());
    // if using toolbar style, please set your toolbar's id to toolbar in xml
    toolbar = (Toolbar) findViewById(R.id.toolbar);

    if (toolbar != null) {
      toolbar.setTitle("");
      setSupportActionBar(toolbar);
      if (showBackButton()) {
        LinearLayout llBack = (LinearLayout) toolbar.findViewById(R.id.ll_back);
        if (llBack != null) {
          llBack.setVisibility(View.VISIBLE);
          llBack.setOnClickListener(new BaseBackClickListener(this));
        }
      }
      onToolbarReady();
    }

    initViews();
    initData();
    afterInit();
  }

  @Override
  protected void onPause() {
    if (!(this instanceof LockActivity) && !(this instanceof SettingGesturePasswordActivity)) {
      LockPatternManager.getInstance().onActivityPause();
    }
    super.onPause();
  }

  @Override
  protected void onResume() {
    // Login and splash are also excluded here, so they never trigger a lock check on resume.
    if (!(this instanceof LockActivity)
        && !(this instanceof SettingGesturePasswordActivity)
        && !(this instanceof LoginActivity)
        && !(this instanceof SplashActivity)) {
      if (Preferences.getInstance().isLockOpen()) {
        LockPatternManager.getInstance().checkLock();
      }
    }
    super.onResume();
  }

  public Toolbar getToolbar() {
    return toolbar;
  }

  /**
   * whether to show the back button
   *
   * @return true for show, other for hide
   */
  public boolean showBackButton() {
    return true;
  }

  public void onToolbarReady() {

  }

  public void onBackClicked() {

  }
}
