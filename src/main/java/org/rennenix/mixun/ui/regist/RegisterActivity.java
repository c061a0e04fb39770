/*
 * Hosts the registration screens in one container and switches between them. It keeps the
 * username, password and peer id the steps collect, and it creates each step's fragment on first
 * use and then reuses it. currentFragment tracks which one is shown. nextStep moves forward from
 * username to password to profile to finish, onBackPressed goes one step back or closes, and
 * updateToolbarTitle picks the title from currentFragment.
 */
package org.rennenix.mixun.ui.regist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.ui.BaseActivity;

/**
 * 注册界面的管理类，Fragment的切换都由该类调用
 */

public class RegisterActivity extends BaseActivity {

    protected static final String TAG = RegisterActivity.class.getSimpleName();
    private String username;
    private String password;
    private String peerId;
    private UsernameFragment usernameFragment;
    private PasswordFragment passwordFragment;
    private ProfileFragment profileFragment;
    private FinishFragment finishFragment;
    /**
     * This is set before each transaction is committed, so a fragment calling updateToolbarTitle
     * from its onCreateView already sees itself as current.
     */
    private Fragment currentFragment;
    private FragmentTransaction transaction;
    private FragmentManager fragmentManager;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPeerId(String peerId) {
        this.peerId = peerId;
    }

    @Override
    public int getLayoutId() {
        return R.layout.regist_activity;
    }

    /**
     * Adds the username step as the first screen; every later switch uses replace, so the
     * container holds one step at a time.
     */
    @Override
    public void initViews() {
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();

        if (usernameFragment == null)
            usernameFragment = new UsernameFragment(this);
        currentFragment = usernameFragment;

        transaction.add(R.id.fr_regist, usernameFragment);
        transaction.commit();
    }

    @Override
    public void initData() {

    }

    @Override
    public void onBackClicked() {
        onBackPressed();
    }

    /**
     * Back moves from password to username and from profile to password. From the username or
     * finish step it closes the activity, so the finish screen never returns to the profile step.
     */
    @Override
    public void onBackPressed() {
        if (currentFragment instanceof UsernameFragment)
            finish();
        else if (currentFragment instanceof PasswordFragment) {
            if (usernameFragment == null)
                usernameFragment = new UsernameFragment(this);
            currentFragment = usernameFragment;
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fr_regist, usernameFragment).commit();
        } else if (currentFragment instanceof ProfileFragment) {
            if (passwordFragment == null)
                passwordFragment = new PasswordFragment(this);
            currentFragment = passwordFragment;
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fr_regist, passwordFragment).commit();
        } else if (currentFragment instanceof FinishFragment) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added to the window, so this comes
        // ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        AppController.addActivity(this);
    }

    @Override
    public void onToolbarReady() {
        updateToolbarTitle();
    }

    /**
     * Called when the toolbar is ready and also by each fragment from its onCreateView. With no
     * step matched, the title is left unchanged.
     */
    public void updateToolbarTitle() {
        if (currentFragment instanceof UsernameFragment)
            setTitleRes(R.string.regist_one_toolbar_title);
        else if (currentFragment instanceof PasswordFragment)
            setTitleRes(R.string.regist_two_toolbar_title);
        else if (currentFragment instanceof ProfileFragment)
            setTitleRes(R.string.regist_three_toolbar_title);
        else if (currentFragment instanceof FinishFragment)
            setTitleRes(R.string.regist_finish_toolbar_title);
    }

    /**
     * There is no branch for FinishFragment, so nothing happens on the last screen. Reused
     * fragments keep their cached views, so going forward again shows the earlier input.
     */
    public void nextStep() {
        if (currentFragment instanceof UsernameFragment) {
            if (passwordFragment == null)
                passwordFragment = new PasswordFragment(this);
            currentFragment = passwordFragment;
            fragmentManager.beginTransaction().replace(R.id.fr_regist, passwordFragment).commit();
        } else if (currentFragment instanceof PasswordFragment) {
            if (profileFragment == null)
                profileFragment = new ProfileFragment(this);
            currentFragment = profileFragment;
            fragmentManager.beginTransaction().replace(R.id.fr_regist, profileFragment).commit();
        } else if (currentFragment instanceof ProfileFragment) {
            if (finishFragment == null)
                finishFragment = new FinishFragment(this);
            currentFragment = finishFragment;
            fragmentManager.beginTransaction().replace(R.id.fr_regist, finishFragment).commit();
        }
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getPeerId() {
        return peerId;
    }
}
