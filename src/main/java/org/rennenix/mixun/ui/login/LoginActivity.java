/*
 * Login screen that collects the account id and password, then hands them to a LoginTask that logs
 * in off the main thread. start() relaunches it from anywhere with a prefilled id and an exit
 * reason, handleIntent reads those extras (falling back to the last id used), and initData shows
 * them. LoginTask reaches back into this activity's fields to lock the inputs, to set
 * loginInProgress so Back is ignored, and to forward the launching intent in share mode. The
 * action button is looked up in onToolbarReady, so that callback must have run before initData and
 * afterInit use it.
 */
package org.rennenix.mixun.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.AppState;
import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.ui.BaseActivity;
import org.rennenix.mixun.ui.key.ImportKeyActivity;
import org.rennenix.mixun.ui.regist.RegisterActivity;
import org.rennenix.mixun.util.DeviceUtils;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.ToastUtils;

public class LoginActivity extends BaseActivity implements View.OnClickListener{
    public static final String ACTIVITY_TAG=LoginActivity.class.getSimpleName();

    /**
     * Package-private so LoginTask can disable them and read the entered id.
     */
    EditText     usernameEdit,passwordEdit;    // 要输入的帐号
    /**
     * The intent that opened the screen; in share mode LoginTask redirects it, with its extras, to
     * the main screen.
     */
    Intent intent;

    TextView registerView,importView;
    private TextView actionView;

    private String peerId;                    // 如果有值，就为自动登录所会填充的值
    private String reason;
    /**
     * Set by LoginTask for as long as a login runs.
     */
    boolean loginInProgress;
    /**
     * Static so LoginTask can read it and reset it after forwarding the shared intent.
     */
    static boolean shareMode;

    /**
     * 启动登录界面,并传入帐号和退出原因
     */
    public static void start(String peers, String reason) {
        AppController.clearLoginState();

        Context context = AppState.getInstance().getContext();

        Intent intent = new Intent();
        intent.putExtra("peerid", peers);
        intent.putExtra("reason", reason);

        // The screen is started from the application context, which Android allows only with
        // FLAG_ACTIVITY_NEW_TASK. CLEAR_TOP removes activities above an existing login screen in
        // the task, and because the flags are distinct bits, adding them equals OR-ing them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * 处理获得的Intent,在相对应的界面中覆盖该方法
     */
    @Override
    public void handleIntent(Intent intent) {
        this.intent = intent;
        shareMode = intent.getBooleanExtra("share", false);
        try {
            peerId = intent.getStringExtra("peerid");
            // An empty or missing "peerid" extra falls back to the account that last logged in.
            if(TextUtils.isEmpty(peerId)) {
                peerId = Preferences.getInstance().getLastLoginPeerId();
            }
            reason = intent.getStringExtra("reason");
        }catch (Exception e) {
            // A failure while reading the extras is logged and swallowed, keeping whatever peerId
            // and reason were read before it.
            e.printStackTrace();
            Logger.error(ACTIVITY_TAG, "防止通用型拒绝服务漏洞");
        }
    }

    /**
     * 得到布局文件的ID
     */
    @Override
    public int getLayoutId() {
        return R.layout.login_acitivity;
    }

    /**
     * 初始化ui
     */
    @Override
    public void initViews() {
        usernameEdit= (EditText) findViewById(R.id.et_peerid);
        passwordEdit= (EditText) findViewById(R.id.et_password);
        registerView= (TextView) findViewById(R.id.tv_regist);
        importView= (TextView) findViewById(R.id.tv_import);
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        // Relies on onToolbarReady having already assigned actionView.
        actionView.setText(R.string.global_action_finish);
        if( !TextUtils.isEmpty(peerId) ) {
            usernameEdit.setText(peerId);
        }
        if( !TextUtils.isEmpty(reason) ) {
            // Only "timeout" and "crashed" produce a toast; other reasons are ignored.
            if("timeout".equals(reason)) {   // 检查是否是超时退出
                ToastUtils.showToast(this,R.string.login_timeout);
            }else if("crashed".equals(reason)) {
                ToastUtils.showToast(this,R.string.login_mixun_crash);
            }
        }
    }

    /**
     * 在所有view和data初始化后作的操作
     */
    @Override
    public void afterInit() {
        registerView.setOnClickListener(this);
        importView.setOnClickListener(this);
        actionView.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a login runs, so the screen stays until LoginTask finishes it or
        // unlocks it.
        if( !loginInProgress) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_action:
                // Login needs mounted external storage; without it only a toast appears and no
                // task starts.
                if (!DeviceUtils.isExternalStorageMounted()) {
                    ToastUtils.showToast(LoginActivity.this, R.string.login_sdcard_error);
                    break;
                }
                String peers = usernameEdit.getText().toString();
                String password = passwordEdit.getText().toString();
                if (TextUtils.isEmpty(peers) || TextUtils.isEmpty(password)) {
                    ToastUtils.showToast(this, R.string.login_username_or_password_null);
                } else {
                    // The id goes through untrimmed, and LoginTask trims it only when saving the
                    // last login id.
                    new LoginTask(LoginActivity.this).execute(new String[]{peers, password});
                }
                break;
            case R.id.tv_regist: {
                Intent intent = new Intent();
                intent.setClass(this, RegisterActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.tv_import: {
                Intent intent = new Intent();
                intent.setClass(this,ImportKeyActivity.class);
                startActivity(intent);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before content is added, so this comes ahead of
        // super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);    //去掉标题栏

        super.onCreate(savedInstanceState);
        AppController.addActivity(this);    // 添加到活动列表管理器里
    }

    @Override
    public boolean showBackButton() {
        return false;
    }

    @Override
    public void onToolbarReady() {
        // 设置标题
        setTitleRes(R.string.login_title);
        // The action button sits in the toolbar, so it is found here rather than in initViews, and
        // it is made visible.
        actionView=(TextView) findViewById(R.id.tv_action);
        actionView.setVisibility(View.VISIBLE);
    }
}
