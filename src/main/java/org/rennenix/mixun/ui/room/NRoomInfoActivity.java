/*
 * Shows the details screen of one chat room. It loads the RoomEntity for the "roomid" extra and
 * works out whether the current user owns the room. From the room type and the owner and manager
 * flags it picks labels, visible rows and the adapter for the member grid. initData reads roomId,
 * which handleIntent sets, and the views that initViews finds, so both must run first. Clicks, the
 * notification switch and grid taps go to separate listener classes that call back into the
 * package-private methods here. Bus messages change isOwner or isManager and then reload the
 * members or rerun initData.
 */
package org.rennenix.mixun.ui.room;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import java.util.LinkedList;
import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.AppState;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.message.BusMessage;
import org.rennenix.mixun.message.MessageBus;
import org.rennenix.mixun.task.ThreadPools;
import org.rennenix.mixun.ui.BaseActivity;
import org.rennenix.mixun.ui.contacts.ContactDetailActivity;
import org.rennenix.mixun.ui.custom.CustomGridView;
import org.rennenix.mixun.ui.room.notice.RoomNoticeListActivity;
import org.rennenix.mixun.ui.room.question.QuestionListActivity;
import org.rennenix.mixun.util.DialogUtil;
import org.rennenix.mixun.util.Logger;

public class NRoomInfoActivity extends BaseActivity {

	protected static final String TAG = NRoomInfoActivity.class.getSimpleName();
	
	private CustomGridView photoGrid; //成员头像列表控件
	
	/**
	 * 是否是房主
	 */
	boolean isOwner;
	
	/**
	 * 是否是管理员
	 */
	boolean isManager;
	
	/**
	 * 房间名称
	 */
	TextView roomNameText;
	
	/**
	 * 聊天室名称下的成员列表的人数
	 */
	TextView roomCountText;
	
	/**
	 * 右上角的总共人数
	 */
	TextView totalCountText;
	
	/**
	 * 房间名称的返回icon
	 */
	private ImageView roomNameBackIcon;
	
	/**
	 * 接收消息提醒开关
	 */
	private SwitchButton messageTipSwitch;
	
	/**
	 * 了解房规的按钮
	 */
	private LinearLayout ruleLayout;
	
	/**
	 * 清空聊天记录按钮
	 */
	private LinearLayout clearRecordLayout;
	
	/**
	 * 查看群公告按钮
	 */
	private LinearLayout noticeLayout;
	
	/**
	 * 查看群答疑列表布局
	 */
	private LinearLayout questionLayout;
	
	/**
	 * 点击按钮跳转到文件列表
	 */
	private LinearLayout fileLayout;
	
	/**
	 * 查看所有成员按钮
	 */
	private RelativeLayout memberListLayout;
	
	/**
	 * 房间名称布局
	 */
	private LinearLayout roomNameLayout;
	
	/**
	 * 退出聊天室按钮
	 */
	private Button exitButton;
	
	/**
	 * 接受跳转传过来的roomId
	 */
	String roomId;
	
	/**
	 * 根据房间id查询出来的房间详细信息实体
	 */
	RoomEntity room;
	
	/**
	 * 获取当前登录用户的userId
	 */
	String currentUserId;
	
	/**
	 * 普通聊天室或房主/管理员查看时的成员列表数据
	 */
	List maskMembers = new LinkedList<>();
	
	/**
	 * 马甲聊天室普通参与者查看时的成员列表数据
	 */
	List normalMembers = new LinkedList<>();
	
	/**
	 * 普通聊天室或房主/管理员查看时的成员Adapter
	 */
	InviteMemberAdapter maskMemberAdapter;
	
	/**
	 * 马甲聊天室普通参与者查看时的成员Adapter
	 */
	ContactMemberAdapter normalMemberAdapter;
	
	/**
	 * Set to this in onCreate and used when building dialogs in showRuleDialog and
	 * onActivityResult, so it is null before onCreate.
	 */
	Context context;
	
	/**
	 * Cleared in onPause and set in onResume, so loadMembers runs once each time the screen comes
	 * back to the foreground and not again until the next pause.
	 */
	protected boolean resumed = false;
	
	void setFormattedText(TextView view, int msgId, String param) {
		// The string resource holds a format placeholder that param fills. For example, a member
		// count of 12 is passed as "12" into roominfo_total_count.
		String text = String.format(getString(msgId), param);
		view.setText(text);
	}
	
	final void refreshRoomState() {

		// Needs room to be non-null; initData makes sure of this before calling. The label and
		// the owner flag always come from the stored room, not from the intent.
		roomNameText.setText(room.roomName);
		currentUserId = DatabaseManager.getProfile().peerId;
		// Ownership is found by comparing the logged-in profile's userId with room.ownerId.
		// This only ever sets isOwner to true. Clearing it is left to bus channel 33, which sets
		// it false before initData runs this check again.
		if (currentUserId.equals(room.ownerId)) {
			isOwner = true;
			Logger.info(TAG, "the current user[" + currentUserId + "] is owner");
		}
		// The owner's button dismisses the whole room, while everyone else only leaves it. The
		// same split decides the tip in showExitDialog.
		if (isOwner) {
			exitButton.setText(R.string.roominfo_delete_and_dismiss);
		} else {
			exitButton.setText(R.string.roominfo_delete_and_exit);
		}
	}
	
	void openContactDetail(Contact contact) {
		Intent intent = new Intent();
		intent.setClass(NRoomInfoActivity.this, ContactDetailActivity.class);
		// Only the peer id is passed, under the "peerid" key; ContactDetailActivity looks up the
		// rest itself.
		intent.putExtra("peerid", contact.peerId);
		startActivity(intent);
	}

	/*
	 * 加载成员列表数据
	 */
	private void loadMembers() {
		// 300000: 普通聊天室
		if(room.roomType == 300000 || isManager || isOwner){
			// A room of type 300000, or any viewer who is owner or manager, gets
			// InviteMemberAdapter over maskMembers. Others get ContactMemberAdapter over
			// normalMembers. Each call builds a fresh adapter and a fresh load task, so a role
			// change can swap views. For example, a plain member of another room type sees
			// normalMembers until channel 27 sets isManager, and the next call shows maskMembers.
			maskMemberAdapter = new InviteMemberAdapter(NRoomInfoActivity.this, maskMembers, R.layout.image_roominfo_list_item, photoGrid);
			photoGrid.setAdapter(maskMemberAdapter);
			new RoomMaskMemberLoadTask(this).executeOnExecutor(
					ThreadPools.fixedPool, new String[] {});
		} else {
			normalMemberAdapter = new ContactMemberAdapter(NRoomInfoActivity.this, normalMembers, R.layout.image_roominfo_list_item, photoGrid);
			photoGrid.setAdapter(normalMemberAdapter);
			new RoomMemberLoadTask(this).executeOnExecutor(
					ThreadPools.fixedPool, new String[] {});
		}
	}

	//显示房间规则Dialog
	final void showRuleDialog() {
		// The rule row is only visible for rooms that are not type 300000 (see initData). The
		// dialog uses the shared context field, so it needs onCreate to have run.
		@SuppressWarnings("deprecation")
		final Dialog dialog = new Dialog(this.context,
				android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
		LayoutInflater inflater = LayoutInflater.from(NRoomInfoActivity.this);
		View view = inflater.inflate(R.layout.room_mask_rules_dialog, null);
		dialog.setTitle(R.string.maskroom_rule_title);
		dialog.setContentView(view);

		TextView roleTextView = (TextView) view
				.findViewById(R.id.tv_rule_change_role);
		TextView knowTextView = (TextView) view
				.findViewById(R.id.tv_rule_about_me);
		TextView advanceTextView = (TextView) view
				.findViewById(R.id.tv_rule_advance);
		TextView cancelTextView = (TextView) view
				.findViewById(R.id.tv_cancel);

		// The owner and other members see differently worded lines for the same two flags,
		// allowChange and advance. The "about me" line is the same text for both.
		if (isOwner) { // 判断是否为房主,显示房主的规则
			if(room.allowChange){
				roleTextView.setText(R.string.maskroom_rule_owner_allow_change_role);
			} else {
				roleTextView.setText(R.string.maskroom_rule_owner_forbid_change_role);
			}
			knowTextView.setText(R.string.maskroom_rule_not_know_me);
			if(room.advance){
				advanceTextView.setText(R.string.maskroom_rule_owner_advance);
			} else {
				advanceTextView.setText(R.string.maskroom_rule_owner_not_advance);
			}
		} else {
			if(room.allowChange){
				roleTextView.setText(R.string.maskroom_rule_allow_change_role);
			} else {
				roleTextView.setText(R.string.maskroom_rule_forbid_change_role);
			}
			knowTextView.setText(R.string.maskroom_rule_not_know_me);
			if(room.advance){
				advanceTextView.setText(R.string.maskroom_rule_advance);
			} else {
				advanceTextView.setText(R.string.maskroom_rule_not_advance);
			}
		}

		// Only the cancel view closes the dialog, through DismissDialogListener, which is given
		// both the activity and the dialog.
		cancelTextView.setOnClickListener(new DismissDialogListener(this, dialog));

		
		dialog.show();
	}

	//查看聊天室成员固定公告
	final void openNoticeList() {
		RoomNoticeListActivity.start(NRoomInfoActivity.this, roomId, isOwner);
		// The room's notices are marked read as soon as the list activity is started, not when it
		// finishes.
		DatabaseManager.getProfile().setUnreadNotice(roomId, false);
	}

	//查看聊天室疑问列表
	final void openQuestionList() {
		QuestionListActivity.start(NRoomInfoActivity.this, roomId, null);
	}
	
	final void openMemberList() {
		Intent intent = new Intent();
		intent.putExtra("roomid", roomId);
		// The target screen is chosen by room type first. Type 300000 always opens
		// NormalRoomMemberActivity whatever the viewer's role, and other types split on owner or
		// manager. Only the room id is passed, so the target must load the room again.
		if (room.roomType == 300000) {
			intent.setClass(NRoomInfoActivity.this, NormalRoomMemberActivity.class);
		} else {
			if (isOwner || isManager) {
				intent.setClass(NRoomInfoActivity.this, MaskRoomMemberForOwnerActivity.class);
			} else {
				intent.setClass(NRoomInfoActivity.this, MaskRoomMemberActivity.class);
			}
		}
		startActivity(intent);
	}
	
	//显示退出聊天室的Dialog
	final void showExitDialog() {
		// The tip text is chosen here, but dismissing or leaving the room is done by
		// DismissRoomCallback after the user confirms.
		String tip;
		if (isOwner) {
			tip = getString(R.string.roominfo_dismiss_room);
		} else {
			tip = getString(R.string.roominfo_exit_room);
		}
		DialogUtil.showConfirmDialog(this, tip,
				new DismissRoomCallback(NRoomInfoActivity.this));
	}

	//显示聊天名称的Dialog，可编辑
	final void showEditNameDialog() {
		EditText input = DialogUtil.showInputDialog(this,
				R.string.roominfo_edit_roomname_tip,
				new RoomNameCallback(NRoomInfoActivity.this));
		// The input starts with the name now shown, and the cursor goes to its end so the user can
		// append or delete. Saving the new name is left to RoomNameCallback.
		if (roomNameText.getText() != null) {
			input.setText(roomNameText.getText());
			input.setSelection(roomNameText.getText().length());
		}
	}

	/**
	 * One listener instance serves all eight views registered in afterInit.
	 */
	private View.OnClickListener clickListener = new RoomInfoClickListener(this);

	/**=======================OVERRIDE BaseActivity Code=======================*/ 
	@Override
	public void handleIntent(Intent intent) {
		roomId = intent.getStringExtra("roomid");
		// A missing or empty room id throws and stops the activity from starting. The manager flag
		// comes from the caller and defaults to false, while ownership is never passed and is
		// always worked out in refreshRoomState.
		if(TextUtils.isEmpty(roomId)){
			throw new RuntimeException("Parameter error.");
		}
		isManager = intent.getBooleanExtra("ismanager", false);
	}

	@Override
	public int getLayoutId() {
		return R.layout.n_room_info_activity;
	}

	@Override
	public void initViews() {
		photoGrid = (CustomGridView) findViewById(R.id.gv_photo_list);
		ruleLayout = (LinearLayout) findViewById(R.id.ll_room_rule);
		clearRecordLayout = (LinearLayout) findViewById(R.id.ll_clear_record);
		noticeLayout = (LinearLayout) findViewById(R.id.ll_notice_list);
		questionLayout = (LinearLayout) findViewById(R.id.ll_question_list);
		fileLayout = (LinearLayout) findViewById(R.id.ll_file_list);
		roomNameText = (TextView) findViewById(R.id.tv_room_name);
		roomCountText = (TextView) findViewById(R.id.tv_room_count);
		exitButton = (Button) findViewById(R.id.btn_exit);
		roomNameBackIcon = (ImageView) findViewById(R.id.iv_room_name_back);
		totalCountText = (TextView) findViewById(R.id.tv_total_count);
		messageTipSwitch = (SwitchButton) findViewById(R.id.sb_message_tip);
		memberListLayout = (RelativeLayout) findViewById(R.id.rl_member_list);
		roomNameLayout = (LinearLayout) findViewById(R.id.rl_roominfo_name);
	}

	@Override
	public void initData() {
		// The room comes from the local notice store. If it is missing, the activity finishes and
		// nothing below runs. Channels 32 and 33 also call this method again, which refreshes
		// labels and visibility and starts another RoomInfoLoadTask.
		room = DatabaseManager.getRoomStore().getRoom(roomId);
		if (room == null) {
			finish();
			return;
		} else {
			// refresh dynamic state
			refreshRoomState();
			//根据不同类型聊天室显示不同布局
			if(room.roomType == 300000){
				ruleLayout.setVisibility(View.GONE);
			} else {
				ruleLayout.setVisibility(View.VISIBLE);
			}

			//根据当前用户是否是聊天室的创建者显示返回icon
			if (isOwner) {
				roomNameBackIcon.setVisibility(View.VISIBLE);
			} else {
				roomNameBackIcon.setVisibility(View.GONE);
			}
			//设置接受消息通知的开关
			boolean isNotify = (DatabaseManager.getRoomStore().getTipStatus(roomId) == 1);
			messageTipSwitch.setChecked(isNotify);
			new RoomInfoLoadTask(this).executeOnExecutor(ThreadPools.fixedPool,
					new String[] { roomId });
		}
	}

	@Override
	public void onToolbarReady() {
		setTitleRes(R.string.roominfo_toolbar_title);
	}
	
	@Override
	public void afterInit() {
		// All rows and the exit button share clickListener. The switch and the grid get their own
		// listeners.
		clearRecordLayout.setOnClickListener(clickListener);
		roomNameLayout.setOnClickListener(clickListener);
		noticeLayout.setOnClickListener(clickListener);
		questionLayout.setOnClickListener(clickListener);
		memberListLayout.setOnClickListener(clickListener);
		fileLayout.setOnClickListener(clickListener);
		exitButton.setOnClickListener(clickListener);
		ruleLayout.setOnClickListener(clickListener);
		
		messageTipSwitch.setOnCheckedChangeListener(new RoomInfoCheckedListener(this));
		photoGrid.setOnItemClickListener(new NRoomMemberItemClickListener(this));
	}

	@Override
	public void onBackClicked() {
		finish();
	}
	
	/**=======================OVERRIDE BaseActivity Code ENDED=======================*/
	
	
	/**=======================ACTIVITY OVERRIDEN CODE STARTED=======================*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Results are ignored unless they are RESULT_OK, and also when
		// AppState.showOfflineHintIfNeeded reports that it showed an offline hint. Request 1001
		// carries the chosen contact ids under "contacts".
		if (RESULT_OK != resultCode) {
			return;
		}
		
		if (AppState.showOfflineHintIfNeeded()) {
			return;
		}
		
		switch (requestCode) {
		case 1001: // 其他用户邀请新用户加入聊天室
			String[] addIds = data.getStringArrayExtra("contacts");
			if (addIds != null && addIds.length > 0) {
				// In a type 300000 room, or for an owner or manager, the invite task starts and
				// the screen closes without waiting for it. Everyone else is first asked for a
				// message of at most 50 characters, and the ids go to ShareConfirmCallback.
				if(room.roomType == 300000 || isOwner || isManager){
	                new UpdateSettingsTask(this).execute(addIds);
	                finish();
				} else {
					String message = this.getString(R.string.roominfo_invite_improve_rate);
					EditText input = DialogUtil.showInputDialog(this.context, message,
							new ShareConfirmCallback(this, addIds));
					InputFilter[] filter = { new InputFilter.LengthFilter(50) };
					input.setFilters(filter);
				}
			}
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering on MessageBus here is paired with unregistering in onDestroy, so bus events
		// reach this activity only while it exists.
		AppController.addActivity(this);
		context = this;
		MessageBus.register2(this);
	}
	
	@Override
	protected void onDestroy() {
		MessageBus.unregister2(this);
		super.onDestroy();
	}
	
	public void onEventMainThread(BusMessage m) {
		// Channel 14 is handed to RoomChangeListener. Channels 27 and 28 set or clear isManager
		// and rebuild the grid. Channels 32 and 33 change ownership and rerun initData. Channel 33
		// clears isManager as well, and after channel 32 refreshRoomState may still keep isOwner
		// true.
		switch (m.getChannel()) {
		case 14: {
			MessageBus.dispatch(m, new RoomChangeListener(this, 14));
			break;
		}
		case 27: {
			Logger.debug(TAG, "mask as room manager...");
			isManager = true;
			loadMembers();
			break;
		}
		case 28: {
			Logger.debug(TAG, "cancel manager permission...");
			isManager = false;
			loadMembers();
			break;
		}
		case 32: {
			Logger.debug(TAG, "mask as roomowner...");
			isOwner = true;
			initData();
			break;
		}
		case 33: {
			Logger.debug(TAG, "cancel as roomowner...");
			isOwner = false;
			isManager = false;
			initData();
			break;
		}
		}
	}
	
	@Override
	protected void onPause() {
		this.resumed = false;
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// Member loading runs before super.onResume and only on the first resume after each pause.
		if (!this.resumed) {
			this.resumed = true;
			loadMembers();
		}
		super.onResume();
	}
	
}
