/*
 * Screen with old, new and confirm password fields and a confirm button. The click listener copies
 * the field texts into the three string fields and validates them before starting
 * UpdatePasswordTask. initData loads nothing, and back just finishes.
 */
package org.rennenix.mixun.ui.setting.secure;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.ui.BaseActivity;

public class UpdatePasswordActivity extends BaseActivity {
    protected static final String TAG = UpdatePasswordActivity.class.getSimpleName();

    TextView oldPasswordView;
    TextView newPasswordView;
    TextView confirmPasswordView;
    Button confirmButton;

    /**
     * Filled from the views by UpdatePasswordClickListener on each confirm tap, not while typing,
     * so they hold the last submitted values.
     */
    String oldPassword;
    String newPassword;
    String confirmPassword;

    // 更新密码监听
    View.OnClickListener clickListener = new UpdatePasswordClickListener(this);

    @Override
    public int getLayoutId() {
        return R.layout.setting_update_password_activity;
    }

    @Override
    public void initViews() {
        oldPasswordView = (TextView) findViewById(R.id.et_old_password);
        newPasswordView = (TextView) findViewById(R.id.et_new_password);
        confirmPasswordView = (TextView) findViewById(R.id.et_confirm_new_password);
        confirmButton = (Button) findViewById(R.id.bt_confirm);
    }

    @Override
    public void initData() {
    }

    @Override
    public void afterInit() {
        // The listener reads the views found in initViews, so it is attached only after they
        // exist.
        confirmButton.setOnClickListener(clickListener);
    }

    @Override
    public void onBackClicked() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.addActivity(this);
    }

    @Override
    public void onToolbarReady() {
        setTitleRes(R.string.setting_password_toolbar_title);
    }
}
