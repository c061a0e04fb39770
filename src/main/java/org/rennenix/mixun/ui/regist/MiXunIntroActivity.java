/*
 * Shows a fixed intro page, started from the username step. It supplies its layout and toolbar
 * title, registers itself with AppController on creation and finishes when back is pressed.
 * initData and initViews are left empty.
 */
package org.rennenix.mixun.ui.regist;

import android.os.Bundle;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.ui.BaseActivity;

public class MiXunIntroActivity extends BaseActivity {

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.regist_intro_activity;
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
        setTitleRes(R.string.regist_intro_actionbar_title);
    }
}
