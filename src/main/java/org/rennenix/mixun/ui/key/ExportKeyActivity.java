/*
 * Lets the user type and confirm a password, then export the stored private key and signing key to
 * a certificate file. initViews finds the two password fields and the export button. afterInit
 * then attaches an ExportKeyClickListener, which reads those fields when the button is tapped. The
 * activity registers itself with AppController when created and closes itself on back.
 */
package org.rennenix.mixun.ui.key;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.ui.BaseActivity;

/**
 * key export
 */
public class ExportKeyActivity extends BaseActivity {

	/**
	 * Also used as the log tag by ExportKeyTask.
	 */
	static final String TAG = ExportKeyActivity.class.getSimpleName();

	/**
	 * Left package-private so ExportKeyClickListener can read the typed text directly.
	 */
	EditText passwordInput;
	EditText passwordConfirmInput;
	private TextView exportButton;

	@Override
	public int getLayoutId() {
		return R.layout.export_key_activity;
	}

	@Override
	public void initViews() {
		this.passwordInput = (EditText) findViewById(R.id.et_input);
		this.passwordConfirmInput = (EditText) findViewById(R.id.et_input_confirm);
		this.exportButton = (TextView) findViewById(R.id.tv_export_key);
	}

	@Override
	public void initData() {
	}

	@Override
	public void afterInit() {
		// Runs after initViews has looked up the button, so the field is set by the time the
		// listener is attached.
		this.exportButton.setOnClickListener(new ExportKeyClickListener(this));
	}

	@Override
	public void onBackClicked() {
		this.finish();
	}

	@Override
	public void onToolbarReady() {
		this.setTitleRes(R.string.export_key_toolbar_title);

	}

	// ~ Activity lifecycle
	// ================================================================================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppController.addActivity(this);
	}

}
