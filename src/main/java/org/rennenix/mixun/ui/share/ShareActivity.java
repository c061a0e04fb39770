/*
 * Hosts the share flow started by an incoming intent and swaps two fragments in the fr_share
 * container: ShareFragment first, then ShareContactFragment after showContactFragment.
 * handleIntent keeps the intent, and initViews creates the first fragment and a transaction.
 * initData then either forwards the intent to SplashActivity when the service is not running, or
 * commits the first fragment. The action view stays hidden on the first step. On the contact step
 * it becomes the confirm button, and clicking it calls ShareContactFragment.send. Back from the
 * contact step returns to ShareFragment; back from the first step finishes the activity.
 */
package org.rennenix.mixun.ui.share;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.ui.BaseActivity;
import org.rennenix.mixun.ui.SplashActivity;

public class ShareActivity extends BaseActivity implements View.OnClickListener{
    protected static final String TAG = ShareActivity.class.getSimpleName();
    
	private ShareFragment targetFragment;
	/**
	 * Tracks which fragment is on screen; onBackPressed and initData branch on its type.
	 */
	private Fragment currentFragment;
    private FragmentManager fragmentManager;
    private TextView actionView;
    /**
     * Created in initViews and committed once in initData; later swaps use fresh transactions.
     */
    private FragmentTransaction transaction;
    private ShareContactFragment contactFragment;
    
    private Intent intent;
    private String action;
    private String type;

    @Override
    public void handleIntent(Intent intent) {
        // Kept whole so initData can forward the same intent, with its shared content, to
        // SplashActivity.
        this.intent = intent;
        action = intent.getAction();
        type   = intent.getType();
    }
    
	@Override
    public int getLayoutId() {
	    return R.layout.new_share_activity;
    }

    @Override
    public void initViews() {
        fragmentManager = getSupportFragmentManager();
        this.transaction = this.fragmentManager.beginTransaction();
        if (null == this.targetFragment) {
            this.targetFragment = new ShareFragment(this);
        }
        this.currentFragment = targetFragment;
    }

	@Override
	public void initData() {
		//消息服务已退出
		if(!AppController.isServiceRunningNow()){
			// Re-targets the incoming intent, so its action, type and extras go to SplashActivity
			// along with the "share" flag.
			this.intent.setClass(this, SplashActivity.class);
			this.intent.putExtra("share", true);
			startActivity(this.intent);
			finish();
		}else{
	        if (this.currentFragment instanceof ShareFragment) {
				// Reads actionView, which is only assigned in onToolbarReady, so that callback
				// must already have run.
				this.actionView.setVisibility(View.GONE);
			}
	        transaction.add(R.id.fr_share, targetFragment);
	        transaction.commit();
		}
	}
	
    @Override
	public void afterInit() {
		super.afterInit();
		this.actionView.setOnClickListener(this);
	}

	@Override
    public void onBackClicked() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (this.currentFragment instanceof ShareFragment) {
            finish();
        } else if (this.currentFragment instanceof ShareContactFragment) {
            if (null == this.targetFragment) {
                this.targetFragment = new ShareFragment(this);
            }
            currentFragment = targetFragment;
            // replace rather than add, so only one fragment occupies the container at a time.
            getSupportFragmentManager().beginTransaction().replace(R.id.fr_share, targetFragment).commit();
            this.actionView.setVisibility(View.GONE);
        }
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_action:
				// send reads the selection from this fragment's adapter, so it acts on the
				// contacts picked in the contact step.
				if (null == this.contactFragment) {
			            this.contactFragment = new ShareContactFragment(this);
			    }
				this.contactFragment.send();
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
    public void onToolbarReady() {
        super.onToolbarReady();
        setTitleRes(R.string.share_to_someone);
        this.actionView = (TextView) findViewById(R.id.tv_action);
        // Hidden until showContactFragment makes it the confirm button.
        this.actionView.setVisibility(View.GONE);
    }

    public void setActionText(String txt) {
    	this.actionView.setText(txt);
    }
    
	public void showContactFragment() {
		// Created lazily and reused, so repeat visits to the contact step get the same fragment
		// instance.
		if (null == this.contactFragment) {
		    this.contactFragment = new ShareContactFragment(this);
		}
		currentFragment = contactFragment;
		fragmentManager.beginTransaction().replace(R.id.fr_share, contactFragment).commit();

		this.actionView.setVisibility(View.VISIBLE);
		this.actionView.setText(R.string.global_action_confirm);
	}
	
}
