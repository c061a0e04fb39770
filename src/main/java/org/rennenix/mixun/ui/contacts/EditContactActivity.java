/*
 * Edits the remark of a contact that is already in the store. The peer id comes from the "peerid"
 * extra, and the current remark is loaded from the contact store into the text field. The
 * toolbar's action view starts EditContactSaveTask with the trimmed new remark.
 */
package org.rennenix.mixun.ui.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.task.ThreadPools;
import org.rennenix.mixun.ui.BaseActivity;

public class EditContactActivity extends BaseActivity implements View.OnClickListener {

	String peerId;
	String remark;
	private EditText remarkEdit;
	private TextView actionView;

	@Override
	public void handleIntent(Intent intent) {
		peerId = intent.getStringExtra("peerid");
	}

	@Override
	public int getLayoutId() {
		return R.layout.contacts_edit_activity;
	}

	@Override
	public void initViews() {
		remarkEdit = (EditText) findViewById(R.id.et_contact_remark);

	}

	@Override
	public void initData() {
		// actionView is only assigned in onToolbarReady, so that method must run before initData.
		actionView.setText(R.string.global_action_finish);

		Contact contact = DatabaseManager.getContactStore().getByPeerId(peerId);
		if (contact == null) {
			// A missing contact aborts the screen, so this screen only works for contacts already
			// in the store.
			throw new RuntimeException("Get user info failed.");
		}
		remarkEdit.setText(contact.remark);
		if (!TextUtils.isEmpty(contact.remark)) {
			// Puts the cursor after the existing remark, so typing appends to it.
			remarkEdit.setSelection(contact.remark.toString().length());
		}
	}

	@Override
	public void afterInit() {
		actionView.setOnClickListener(this);
	}

	@Override
	public void onBackClicked() {
		finish();
	}

	@Override
	public void onToolbarReady() {
		setTitleRes(R.string.contacts_edit_toolbar_title);

		/** init action view **/
		actionView = (TextView) findViewById(R.id.tv_action);
		actionView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_action:
			saveRemark();
			break;
		}

	}

	private void saveRemark() {
		// Surrounding whitespace is removed; an empty result is still passed to the task.
		String newRemark = remarkEdit.getText().toString().trim();
		new EditContactSaveTask(this).executeOnExecutor(ThreadPools.fixedPool, new String[] { newRemark });
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppController.addActivity(this);
	}

}
