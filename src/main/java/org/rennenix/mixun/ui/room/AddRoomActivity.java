/*
 * Screen for creating a chat room, with options for a mask room, role change and advance mode. The
 * mask-room checkbox shows or hides the period settings. Tapping the period row opens a list
 * dialog of periods, which starts from the current periodSeconds. The create button runs
 * createRoom, which rejects a blank name and starts CreateRoomTask on the shared fixed pool.
 * Contacts picked on another screen come back through onActivityResult and are invited by
 * InviteMembersTask.
 */
package org.rennenix.mixun.ui.room;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.task.ThreadPools;
import org.rennenix.mixun.ui.BaseActivity;
import org.rennenix.mixun.ui.setting.ListDialog;
import org.rennenix.mixun.util.ToastUtils;

public class AddRoomActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	static final String TAG = AddRoomActivity.class.getSimpleName();

	String memberIds = null;
	String inviteList = null;

	EditText roomNameInput;
	CheckBox maskRoomCheck;
	CheckBox changeRoleCheck;
	CheckBox advanceCheck;
	Button createButton;

	String ownerId;
	String roomId;
	String draftRoomName;
	String draftTag;

	private LinearLayout maskRoomWrapper;
	private LinearLayout maskRoomPeriodLayout;
	TextView maskRoomPeriodText;

	String[] periodNames;
	String[] periodValues;

	int selectedPeriodIndex;
	long periodSeconds;

	// 设置马甲有效期
	private void showMaskPeriodPicker() {
		// The adapter gets the current periodSeconds, and SelectedValueListener gets both this
		// activity and the dialog, so the picked period is reported back here.
		ListDialog dialog = new ListDialog(this);
		MaskPeriodAdapter adapter = new MaskPeriodAdapter(AddRoomActivity.this, periodSeconds);
		adapter.setPeriodListener(new SelectedValueListener(this, dialog));
		dialog.setTitle(getString(R.string.room_setting_maskroom_period));
		dialog.setAdapter(adapter);
		dialog.show();
	}

	/**
	 * These listeners are built in field initializers, so they exist before afterInit attaches
	 * createClickListener to the create button.
	 */
	private View.OnClickListener createClickListener = new CreateRoomClickListener(this);
	View.OnClickListener periodClickListener = new AddRoomContactsClickListener(this);
	View.OnClickListener memberClickListener = new AddRoomFinishClickListener(this);
			
	// 创建聊天室
	final void createRoom() {
		// The name is trimmed before the check, so a name of only spaces such as "   " becomes ""
		// and is rejected with the toast.
		String name = roomNameInput.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			ToastUtils.showToast(this, getString(R.string.room_create_input_room_name));
			return;
		}
		new CreateRoomTask(this).executeOnExecutor(ThreadPools.fixedPool);
	}

	@Override
	public int getLayoutId() {
		return R.layout.room_add_activity;
	}

	@Override
	public void initViews() {
		roomNameInput = (EditText) findViewById(R.id.et_room_name);
		maskRoomCheck = (CheckBox) findViewById(R.id.cb_mask_room);
		maskRoomWrapper = (LinearLayout) findViewById(R.id.ll_maskroom_wrapper);
		maskRoomPeriodLayout = (LinearLayout) findViewById(R.id.ll_maskroom_period);
		maskRoomPeriodText = (TextView) findViewById(R.id.tv_maskroom_period);
		changeRoleCheck = (CheckBox) findViewById(R.id.cb_change_role);
		advanceCheck = (CheckBox) findViewById(R.id.cb_advance);
		createButton = (Button) findViewById(R.id.btn_create);
	}

	@Override
	public void initData() {
		// The two arrays are read as parallel lists, so the entry at index 0 names the default
		// period and holds its value in seconds. maskRoomPeriodText must already be bound by
		// initViews before this runs.
		periodNames = getResources().getStringArray(R.array.maskroom_period_setting);
		periodValues = getResources().getStringArray(R.array.maskroom_period_setting_values);
		maskRoomPeriodText.setText(periodNames[0]);
		try {
			// If the first value entry is not a plain integer, the default falls back to 3600
			// seconds.
			periodSeconds = Long.parseLong(periodValues[0]);
		} catch (NumberFormatException e) {
			periodSeconds = 3600;
		}
	}

	@Override
	public void afterInit() {
		maskRoomCheck.setOnCheckedChangeListener(this);
		changeRoleCheck.setOnCheckedChangeListener(this);
		advanceCheck.setOnCheckedChangeListener(this);
		maskRoomPeriodLayout.setOnClickListener(this);
		createButton.setOnClickListener(createClickListener);
	}

	@Override
	public void onBackClicked() {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are dropped. For request 101, the "contacts" string array is passed on
		// as the task's parameters only when it is present and non-empty.
		if (RESULT_OK != resultCode) {
			return;
		}
		switch (requestCode) {
		// 选择联系人返回
		case 101:
			if (data == null) {
				return;
			}
			String[] selected = data.getStringArrayExtra("contacts");
			if (selected != null && selected.length > 0) {
				new InviteMembersTask(this).executeOnExecutor(ThreadPools.fixedPool, selected);
			}
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the mask-room checkbox changes the layout here. The role-change and advance
		// checkboxes reach this listener but match no case.
		switch (buttonView.getId()) {
		case R.id.cb_mask_room:
			if (isChecked) {
				maskRoomWrapper.setVisibility(View.VISIBLE);
			} else {
				maskRoomWrapper.setVisibility(View.GONE);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_maskroom_period:
			showMaskPeriodPicker();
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
		setTitleRes(R.string.room_create_room_actionbar_title);
	}
}
