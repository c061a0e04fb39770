/*
 * Shows the app's about screen. It displays the formatted version number and offers three tappable
 * entries that open the user protocol, the guide pages and the Chrome guide. A long press on the
 * logo is handed to DevToolsLongClickListener. The views are looked up in initViews, filled in
 * initData and wired in afterInit, so those fields must be assigned before afterInit registers
 * listeners on them. The activity registers itself with AppController on create and removes itself
 * on destroy.
 */
package org.rennenix.mixun.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.AppState;
import org.rennenix.mixun.ui.regist.ProtocolActivity;
import org.rennenix.mixun.util.DeviceUtils;

/**
 * 关于界面
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    protected static final String logTag = AboutActivity.class.getSimpleName();
    private TextView logoView; // 调试按钮
    private TextView versionView; // 显示版本号
    private TextView protocolView; // 显示用户使用协议
    private TextView welcomeView; // 显示引导页
    private TextView chromeView; // 显示chrome按钮
    

    /**
     * 打开用户使用协议界面
     * */
    private void openProtocol(){
        Intent intent = new Intent();
        intent.setClass(this, ProtocolActivity.class);
        startActivity(intent);
    }
    /**
     * 打开引导页
     * */
    private void openGuide(){
        Intent intent = new Intent();
        intent.setClass(this, GuideActivity.class);
        // GuideActivity reads this flag in handleIntent and stores it in its fromAbout field.
        intent.putExtra("isAbout", true);
        startActivity(intent);
    }
    /**
     * 打开chrome使用指南
     * */
    private void openChromeGuide(){
        Intent intent = new Intent();
        intent.setClass(this, ChromeGuideActivity.class);
        startActivity(intent);
    }

    @Override
    public int getLayoutId(){
        return R.layout.about_activity;
    }
    
    @Override
    public void initViews(){
        logoView = (TextView) findViewById(R.id.tv_logo);
        versionView = (TextView) findViewById(R.id.tv_version);
        protocolView = (TextView) findViewById(R.id.tv_protocol);
        welcomeView = (TextView) findViewById(R.id.tv_welcome);
        chromeView = (TextView) findViewById(R.id.tv_chrome);
    }

    @Override
    public void initData() {
        String versionName = DeviceUtils.getVersionName(AppState.getInstance().getContext());
        // The app_version string is used as a format pattern whose placeholder receives the
        // installed version name.
        String versionStr = String.format(getString(R.string.app_version), versionName);
        versionView.setText(versionStr);

    }
    @Override
    public void afterInit(){
        protocolView.setOnClickListener(this);
        welcomeView.setOnClickListener(this);
        chromeView.setOnClickListener(this);
        // Only the logo gets a long-click listener, and it is not part of onClick, so a short tap
        // on it does nothing here.
        logoView.setOnLongClickListener(new DevToolsLongClickListener(this));
    }



    @Override
    public void onBackClicked() {
        finish();
    }


    @Override
    public void onClick(View view){
        // Dispatch is by view id; any other view that routes clicks here falls through to default
        // and is ignored.
        switch (view.getId()){
            case R.id.tv_protocol:
                openProtocol();
                break;
            case R.id.tv_welcome:
                openGuide();
                break;
            case R.id.tv_chrome:
                openChromeGuide();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppController.removeActivity(this);
    }
}
