/*
 * Restores keys from an exported certificate. The user picks a ".cert" file through
 * CertFileBrowserActivity and enters a peer id, a login password and the certificate password; an
 * ImportKeyTask then does the work. The activity is the click listener for both of its buttons and
 * dispatches by view id in onClick. The chosen path comes back in onActivityResult under the
 * "filename" extra and is shown in filePathText. importKey later reads that text back as the file
 * to import, so the displayed text is the only record of the choice.
 */
package org.rennenix.mixun.ui.key;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.ui.BaseActivity;
import org.rennenix.mixun.ui.filebrowser.CertFileBrowserActivity;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.ToastUtils;

/**
 * import key
 */
public class ImportKeyActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Also used as the log tag by ImportKeyTask.
	 */
	static final String TAG = ImportKeyActivity.class.getSimpleName();

	// 导入密钥
	private TextView chooseFileButton;
	private TextView filePathText;
	private EditText peerIdInput;
	private EditText loginPasswordInput;
	private EditText verifyPasswordInput;
	private TextView importButton;

	/**
	 * Open certificate browser
	 */
	private void openFileBrowser() {
		Intent intent = new Intent();
		intent.setClass(this, CertFileBrowserActivity.class);
		// Request code 1 must match the check in onActivityResult, or the chosen path is ignored.
		startActivityForResult(intent, 1);
	}

	/**
	 * The file path is checked first and must be non-empty and end with ".cert". Then peer id,
	 * login password and certificate password are checked in turn, and each empty one shows its
	 * own tip.
	 */
	private void importKey() {
		String file = filePathText.getText().toString().trim();
		String peerId = peerIdInput.getText().toString().trim();
		String loginPassword = loginPasswordInput.getText().toString().trim();
		String verifyPassword = verifyPasswordInput.getText().toString().trim();
		// For example, a path ending in ".txt" shows the choose-certificate tip whatever the other
		// fields hold.
		if (!TextUtils.isEmpty(file) && file.endsWith(".cert")) {
			if (TextUtils.isEmpty(peerId)) {
				ToastUtils.showToast(getApplicationContext(),
						R.string.import_key_input_peerid_tip);
			} else if (TextUtils.isEmpty(loginPassword)) {
				ToastUtils.showToast(getApplicationContext(),
						R.string.import_key_input_login_password_tip);
			} else if (TextUtils.isEmpty(verifyPassword)) {
				ToastUtils.showToast(getApplicationContext(),
						R.string.import_key_input_digital_password_tip);
			} else {
				// The argument order is file, peer id, login password, certificate password.
				// ImportKeyTask reads them by index in that order. Unlike export, this uses the
				// default executor.
				new ImportKeyTask(this).execute(file, peerId, loginPassword,
						verifyPassword);
			}
		} else {
			ToastUtils.showToast(getApplicationContext(),
					R.string.import_key_choose_cert_tip);
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.import_key_activity;
	}

	@Override
	public void initViews() {
		this.chooseFileButton = (TextView) findViewById(R.id.tv_choose_file);
		this.filePathText = (TextView) findViewById(R.id.tv_file_path);
		this.peerIdInput = (EditText) findViewById(R.id.et_peerid);
		this.loginPasswordInput = (EditText) findViewById(R.id.et_login_password);
		this.verifyPasswordInput = (EditText) findViewById(R.id.et_verify_password);
		this.importButton = (TextView) findViewById(R.id.tv_import_key);

	}

	@Override
	public void initData() {

	}

	@Override
	public void afterInit() {
		// Both buttons share this activity as their listener; onClick tells them apart by id.
		this.chooseFileButton.setOnClickListener(this);
		this.importButton.setOnClickListener(this);
	}

	@Override
	public void onBackClicked() {
		this.finish();
	}

	@Override
	public void onToolbarReady() {
		this.setTitleRes(R.string.import_key_toolbar_title);
	}

	// ~ Activity lifecycle
	// ================================================================================================

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request 1 updates the path. A cancelled browse leaves the earlier
		// selection shown.
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			String filePath = data.getStringExtra("filename");
			Logger.d(TAG, "file path = " + filePath);
			filePathText.setText(filePath);
		}
	}

	// ~ @Override methods
	// ================================================================================================

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_choose_file:
			openFileBrowser();
			break;

		case R.id.tv_import_key:
			importKey();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppController.addActivity(this);
	}
}
