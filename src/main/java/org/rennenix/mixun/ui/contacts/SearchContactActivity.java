/*
 * Takes a peer id typed by the user and searches for it. The toolbar action hides the keyboard,
 * trims the input and runs SearchContactTask when the input is non-empty. Otherwise it hides the
 * no-result area and shows a toast. A clear icon empties the field.
 */
package org.rennenix.mixun.ui.contacts;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.ui.BaseActivity;
import org.rennenix.mixun.ui.widget.MaterialEditText;
import org.rennenix.mixun.util.ToastUtils;

public class SearchContactActivity extends BaseActivity implements View.OnClickListener{
	private MaterialEditText peerIdEdit;
	RelativeLayout noResultLayout;
	private TextView actionView;
	private ImageView clearButton;
	@Override
	public int getLayoutId() {
		return R.layout.contacts_search_activity;
	}

	@Override
	public void initViews() {
		clearButton = (ImageView) findViewById(R.id.iv_clear);
		noResultLayout = (RelativeLayout) findViewById(R.id.rl_no_result);
		peerIdEdit = (MaterialEditText) findViewById(R.id.et_peerid);
	}

	@Override
	public void initData() {
		// actionView is assigned in onToolbarReady, which has to run before this method.
		actionView.setText(R.string.search);
	}

	@Override
	public void afterInit() {
		actionView.setOnClickListener(this);
		clearButton.setOnClickListener(this);
	}

	@Override
	public void onBackClicked() {
		finish();
	}

	@Override
	public void onToolbarReady() {
		setCenterTitle("添加联系人");

		/** init action view **/
		actionView = (TextView) findViewById(R.id.tv_action);
		actionView.setVisibility(View.VISIBLE);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_action:
			InputMethodManager inputManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden whether or not the input turns out to be empty.
			if (inputManager.isActive()) {
				inputManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			}
			String peerId = peerIdEdit.getText().toString().trim();
			if (!TextUtils.isEmpty(peerId)) {
				// Unlike the other tasks on these screens, this one uses execute() rather than
				// ThreadPools.fixedPool.
				new SearchContactTask(this, peerId).execute();
			} else {
				// Clears any earlier no-result view, so only the toast reports the empty input.
				noResultLayout.setVisibility(View.GONE);
				ToastUtils.showToast(this, R.string.contacts_search_input_empty_tip);
			}
			break;
		case R.id.iv_clear:
			peerIdEdit.setText("");
			break;
		}
	
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppController.addActivity(this);
	}

}
