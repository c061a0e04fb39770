/*
 * Composes and sends a friend verification request to one peer. The peer id must be present in the
 * "peerid" extra. The message field is prefilled from the user's profile name. The toolbar's send
 * action starts CheckVersionTask with the peer id, and a clear icon empties the message.
 */
package org.rennenix.mixun.ui.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.task.ThreadPools;
import org.rennenix.mixun.ui.BaseActivity;
import org.rennenix.mixun.ui.widget.MaterialEditText;

public class VerifyContactActivity extends BaseActivity implements View.OnClickListener{

	protected static final String TAG = VerifyContactActivity.class.getSimpleName();
	
	String peerId;
	MaterialEditText verifyEdit;
	private TextView sendView;
	private ImageView clearButton;
	@Override
	public void handleIntent(Intent intent) {
		peerId = intent.getStringExtra("peerid");
		if (TextUtils.isEmpty(peerId)) {
			// Fails at once when launched without an id, since every later step uses it.
			throw new RuntimeException("Mixun id is empty.");
		}
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.contacts_verify_activity;
	}

	@Override
	public void initViews() {
		verifyEdit = (MaterialEditText) findViewById(R.id.et_contact_verify);
		clearButton = (ImageView) findViewById(R.id.iv_clear);
	}

	@Override
	public void initData() {
		// sendView is assigned in onToolbarReady, which has to run before initData.
		sendView.setText(R.string.global_action_send);
		String profileName = DatabaseManager.getProfile().getUsername();
		// With no profile name the field is left empty instead of showing a template with a blank
		// name.
		if (!TextUtils.isEmpty(profileName)) {
			verifyEdit.setText(String.format(getString(R.string.contacts_verify_request_text), profileName));
		}
	}

	@Override
	public void afterInit() {
		sendView.setOnClickListener(this);
		clearButton.setOnClickListener(this);
	}

	@Override
	public void onBackClicked() {
		finish();
	}

	@Override
	public void onToolbarReady() {
		setCenterTitle("验证申请");
		
		/** init action view **/
		sendView = (TextView) findViewById(R.id.tv_action);
		sendView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_action:
			// The peer id is the task's only argument.
			new CheckVersionTask(this).executeOnExecutor(ThreadPools.fixedPool, new String[]{peerId});
			break;
		case R.id.iv_clear:
			verifyEdit.setText("");
			break;
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppController.addActivity(this);
	}
}
