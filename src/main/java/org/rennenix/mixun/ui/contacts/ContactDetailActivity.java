/*
 * Shows one peer's profile and offers the actions that fit the relationship: edit remark, start
 * chat and delete for friends, add friend for numeric non-friend ids, and nothing for the
 * signed-in user's own id. The peer id arrives in the intent. onResume reads the contact from the
 * local store, renders it through bindContact, then starts LoadContactDetailTask. While the
 * activity is alive it is registered on MessageBus, and channel-12 messages are handed to
 * ContactDetailDataListener. The buttons open EditContactActivity or VerifyContactActivity with
 * the same "peerid" extra, or open the session chat.
 */
package org.rennenix.mixun.ui.contacts;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.regex.Pattern;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.cache.BitmapFileCache;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.message.BusMessage;
import org.rennenix.mixun.message.MessageBus;
import org.rennenix.mixun.task.ThreadPools;
import org.rennenix.mixun.ui.BaseActivity;
import org.rennenix.mixun.ui.session.SessionChatActivity;
import org.rennenix.mixun.ui.widget.CircleImageView;
import org.rennenix.mixun.util.StringUtils;

public class ContactDetailActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = ContactDetailActivity.class.getSimpleName();

	/**
	 * Set once from the "peerid" extra and reused by every action and lookup; onResume assumes it
	 * is non-null.
	 */
	String peerId;
	/**
	 * Reloaded on every onResume and set by bindContact, which reads the avatar hash, peer id and
	 * phone from it.
	 */
	Contact contact;

	private CircleImageView avatarView;

	private TextView nameView;
	private TextView peerIdView;
	private TextView phoneView;
	private LinearLayout editLayout;
	private Button startChatButton;
	private Button addFriendButton;
	private Button deleteButton;

	@Override
	public void handleIntent(Intent intent) {
		// getExtras() must be non-null, so the launching intent has to carry at least one extra.
		peerId = intent.getExtras().getString("peerid");
	}

	@Override
	public int getLayoutId() {
		return R.layout.contacts_info_activity;
	}

	@Override
	public void initViews() {
		avatarView = (CircleImageView) findViewById(R.id.iv_contact_icon);
		nameView = (TextView) findViewById(R.id.tv_contact_name);
		peerIdView = (TextView) findViewById(R.id.tv_contact_peerid);
		editLayout = (LinearLayout) findViewById(R.id.ll_edit);
		phoneView = (TextView) findViewById(R.id.tv_contact_phone);
		startChatButton = (Button) findViewById(R.id.btn_start_chat);
		addFriendButton = (Button) findViewById(R.id.btn_add_friend);
		deleteButton = (Button) findViewById(R.id.btn_delete_contact);
	}

	@Override
	public void initData() {

	}

	@Override
	public void afterInit() {
		editLayout.setOnClickListener(this);
		startChatButton.setOnClickListener(this);
		addFriendButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
	}

	@Override
	public void onBackClicked() {
		onBackPressed();
	}

	@Override
	public void onToolbarReady() {
		setTitleRes(R.string.check_info_toolbar_title);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ll_edit:
			intent = new Intent();
			intent.putExtra("peerid", peerId);
			intent.setClass(getApplicationContext(), EditContactActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_start_chat:
			// Opens the chat and finishes, so going back does not return to this profile.
			SessionChatActivity.openChat(peerId, null);
			finish();
			break;
		case R.id.btn_add_friend:
			intent = new Intent();
			intent.putExtra("peerid", peerId);
			intent.setClass(getApplicationContext(), VerifyContactActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_delete_contact:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.global_action_tip));
			builder.setMessage(getString(R.string.contact_delete_tip));
			// The delete listener is attached to the negative button; the positive button has no
			// listener and only closes the dialog.
			builder.setNegativeButton(getString(R.string.global_action_del), new DeleteContactClickListener(this));
			builder.setPositiveButton(getString(R.string.global_action_cancel), null);
			builder.create();
			builder.show();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with unregister2 in onDestroy; without this registration onEventMainThread would
		// receive nothing.
		MessageBus.register2(this);
		AppController.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		MessageBus.unregister2(this);
		super.onDestroy();
	}

	public void onEventMainThread(BusMessage message) {
		switch (message.getChannel()) {
		// Only channel 12 is handled; every other channel is ignored.
		case 12:
			MessageBus.dispatch(message, new ContactDetailDataListener(this, 12));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so a remark saved in EditContactActivity shows up on return.
		contact = DatabaseManager.getContactStore().getByPeerId(peerId);
		if (contact == null) {
			// An unknown peer gets a minimal non-friend Contact whose name is the id itself, so
			// bindContact never receives null.
			contact = new Contact();
			contact.peerId = peerId;
			contact.userName = peerId;
			contact.isFriend = false;
		}

		bindContact(contact);
		// The task starts after the local data is bound, so the screen shows stored data first.
		new LoadContactDetailTask(this).executeOnExecutor(ThreadPools.fixedPool);
		super.onResume();
	}

	void bindContact(Contact info) {
		contact = info;
		// Viewing one's own id hides every action, whatever the friend flag says.
		if (DatabaseManager.getUserId().equals(peerId)) {
			editLayout.setVisibility(View.GONE);
			startChatButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			addFriendButton.setVisibility(View.GONE);
		} else {
			if (info.isFriend) {
				startChatButton.setVisibility(View.VISIBLE);
				editLayout.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.VISIBLE);
				addFriendButton.setVisibility(View.GONE);
			} else {
				startChatButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);
				editLayout.setVisibility(View.GONE);
				// A non-numeric id is treated as a room id: the add-friend button and the id row
				// are hidden, and the name below is taken from the notice store's room.
				if (!isNumeric(peerId)) {
					addFriendButton.setVisibility(View.GONE);
					peerIdView.setVisibility(View.GONE);
				} else {
					addFriendButton.setVisibility(View.VISIBLE);
				}
			}
		}
		Bitmap bitmap = BitmapFileCache.getInstance().loadBitmap(contact.headHash);
		String name;
		// Example: peerId "10086" uses StringUtils.getDisplayName and falls back to the id when
		// that is empty; peerId "abc" looks up a room and shows its name, or the unknown-room
		// label when no room is found.
		if (isNumeric(contact.peerId)) {
			name = StringUtils.getDisplayName(contact);
			if (TextUtils.isEmpty(name))
				name = peerId;
		} else {
			RoomEntity room = DatabaseManager.getRoomStore().getRoom(contact.peerId);
			if (room == null) {
				name = "来自未知群";
			} else {
				name = "来自群:" + room.roomName;
			}
		}
		if (bitmap != null) {
			avatarView.setImageBitmap(bitmap);
		} else {
			avatarView.setImageResource(R.drawable.default_avatar);
		}
		nameView.setText(name);
		String peeridStr = String.format(getString(R.string.check_info_peerid), info.peerId);
		peerIdView.setText(peeridStr);
		// An empty or null phone shows the check_info_nothing text instead.
		String mobile = TextUtils.isEmpty(contact.phone) ? getString(R.string.check_info_nothing) : contact.phone;
		phoneView.setText(mobile);
	}

	/**
	 * The pattern allows zero digits, so "" returns true, "123" true and "12a" false; the pattern
	 * is compiled on every call.
	 */
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

}
