/*
 * Member list for the owner or a manager of a mask room, with search, per-member actions and role
 * marking. initData loads the room, creates the lists and manager ids, and starts
 * LoadOwnerMembersTask plus a refresh 800 ms later. Tapping a member goes through the item
 * listeners to showMemberMenu. The menu choices come back to confirmKick, confirmTransferOwner,
 * toggleMark or openContactDetail. The search box swaps the adapter between the full list and
 * filteredMembers. Bus messages update a member's mask alias, are passed on to
 * MaskRoomOwnerListener, or switch to the plain member view.
 */
package org.rennenix.mixun.ui.room;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.widget.ListView;

import com.cocosw.bottomsheet.BottomSheet;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.data.model.MaskInfo;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.message.BusMessage;
import org.rennenix.mixun.message.MessageBus;
import org.rennenix.mixun.task.ThreadPools;
import org.rennenix.mixun.ui.BaseActivity;
import org.rennenix.mixun.ui.contacts.ContactDetailActivity;
import org.rennenix.mixun.util.DialogUtil;
import org.rennenix.mixun.util.Logger;

public class MaskRoomMemberForOwnerActivity extends BaseActivity implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {

	protected static final String TAG = MaskRoomMemberForOwnerActivity.class.getSimpleName();

	private ListView memberList;
	private SearchView searchView;

	List allMembers = new LinkedList<Contact>();
	/**
	 * filteredMembers and managerIds stay null until initData finds the room. filterMembers,
	 * isManager and toggleMark depend on that having happened.
	 */
	private List filteredMembers = null;
	MemberListAdapter memberAdapter;
	RoomEntity room;
	List managerIds = null;

	String roomId;

	// 检查群成员菜单
	void showMemberMenu(Contact data) {
		// Every viewer gets the "check" entry. The owner also gets kick, transfer and, outside
		// advance mode, mark or unmark for every member except themselves. A manager who is not
		// the owner gets only kick, and only for members who are neither managers nor the owner.
		BottomSheet.Builder menuBuilder = new BottomSheet.Builder(this);
		menuBuilder.sheet(R.id.action_menu_contact_check, R.string.global_action_check);
		String myPeerId = DatabaseManager.getUserId();
		// 聊天室管理员
		if (myPeerId.equals(room.ownerId)) {
			if (!data.peerId.equals(myPeerId)) {
				// 踢人
				menuBuilder.sheet(R.id.action_menu_contact_kick, R.string.room_check_member_kick);
				menuBuilder.sheet(R.id.action_menu_contact_owner_transfer, R.string.room_check_member_owner_transfer);
				// 进阶状态不能标记成员
				if (!room.advance) {
					// The same menu id is used for both directions. The label says degrade for a
					// current manager and upgrade otherwise, matching the toggle in toggleMark.
					if (isManager(data.peerId)) {
						menuBuilder.sheet(R.id.action_menu_contact_mark, R.string.room_check_member_degrade);
					} else {
						menuBuilder.sheet(R.id.action_menu_contact_mark, R.string.room_check_member_upgrade);
					}
				}
			}
		} else if (isManager(myPeerId)) {// 聊天室普通管理员
			if (!isManager(data.peerId) && !data.peerId.equals(room.ownerId)) {
				menuBuilder.sheet(R.id.action_menu_contact_kick, R.string.room_check_member_kick);
			}
		}
		menuBuilder.listener(new MemberMenuClickListener(this, data));
		menuBuilder.show();
	}

	void openContactDetail(Contact contact) {
		Intent intent = new Intent();
		intent.setClass(this, ContactDetailActivity.class);
		intent.putExtra("peerid", contact.peerId);
		startActivity(intent);
	}

	void updateTitle(int members) {
		String title = "";
		// For example, 5 members fills 5 into the formatted title. A count of 0 or below, as sent
		// by onToolbarReady, shows the initial title.
		if (members <= 0) {
			title = getString(R.string.room_check_member_toolbar_title_init);
		} else {
			title = String.format(getString(R.string.room_check_member_toolbar_title), members);
		}		
		setCenterTitle(title);
	}

	private void filterMembers(String filter) {
		// The display name is the remark if set, otherwise the userName. Matching uses
		// String.contains, so it is case-sensitive. For example, remark "Ann", userName "Annie"
		// and filter "nie" uses "Ann", fails, and then tests the peer id.
		filteredMembers.clear();
		for (int i = 0; i < allMembers.size(); i++) {
			Contact contact = (Contact) allMembers.get(i);
			String name = "";
			if (!TextUtils.isEmpty(contact.remark)) {
				name = contact.remark;
			} else if (!TextUtils.isEmpty(contact.userName)) {
				name = contact.userName;
			}

			if (!TextUtils.isEmpty(name)) {
				if (name.contains(filter)) {
					filteredMembers.add(contact);
				} else if (contact.peerId.contains(filter)) {
					filteredMembers.add(contact);
				}
			} else {
				// A member with no remark or user name matches on the peer id, or else on the name
				// of the mask found by the contact's alias in the head store.
				if (contact.peerId.contains(filter)) {
					filteredMembers.add(contact);
				} else {
					MaskInfo mi = DatabaseManager.getHeadStore().findByUuid(contact.alias);
					if (mi != null && mi.maskName.contains(filter)) {
						filteredMembers.add(contact);
					}
				}
			}
		}
	}

	// 踢人
	void confirmKick(Contact contact) {
		DialogUtil.showConfirmDialog(this, R.string.room_check_member_kick_tip_message, new KickConfirmCallback(this, contact));
	}

	// 移交管理员权限
	void confirmTransferOwner(Contact contact) {
		DialogUtil.showConfirmDialog(this, R.string.room_check_member_ownertransfer_tip_message, new OwnerTransferConfirmCallback(this, contact));
	}

	boolean isManager(String peerId) {
		return managerIds.contains(peerId);
	}

	// 标记成员
	final void toggleMark(Contact contact) {
		String status;
		// The status is sent as a string: "false" removes the manager role from a current manager,
		// and "true" grants it to anyone else.
		if (managerIds.contains(contact.peerId)) {
			status = "false";
		} else {
			status = "true";
		}
		new SetManagerRoleTask(this, contact.peerId).execute(new String[] { status });
	}

	@Override
	public void handleIntent(Intent intent) {
		roomId = intent.getStringExtra("roomid");
		if (TextUtils.isEmpty(roomId)) {
			throw new RuntimeException("Parameter error.");
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.room_member_activity;
	}

	@Override
	public void initViews() {
		memberList = (ListView) findViewById(R.id.lv_room_member);
	}

	@Override
	public void initData() {
		room = DatabaseManager.getRoomStore().getRoom(roomId);
		// If the room is missing, the activity finishes before the lists are created. That is why
		// onDestroy checks each one for null.
		if (room == null) {
			finish();
		} else {
			memberAdapter = new MemberListAdapter(this, allMembers, R.layout.room_mask_owner_member_list_item, memberList, room.ownerId, room.advance);
			memberList.setAdapter(memberAdapter);
			allMembers = new LinkedList<Contact>();
			filteredMembers = new ArrayList<Contact>();
			managerIds = new ArrayList<String>();
			new LoadOwnerMembersTask(this).executeOnExecutor(ThreadPools.fixedPool);
			new Handler().postDelayed(new RefreshOwnerMembersRunnable(this), 800);
		}
	}

	@Override
	public void afterInit() {
		memberList.setOnItemClickListener(new MemberItemClickListener(this));
		memberList.setOnItemLongClickListener(new MemberItemLongClickListener(this));
	}

	@Override
	public void onBackClicked() {
		finish();
	}

	@Override
	public boolean onClose() {
		// Closing the search restores the full member list. Returning false leaves SearchView's
		// own close handling in place.
		memberAdapter.setMembers(allMembers, managerIds);
		memberAdapter.notifyDataSetChanged();
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppController.addActivity(this);
		MessageBus.register2(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.room_member_option_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		MessageBus.unregister2(this);
		// The shared lists are emptied on destroy. Each may still be null if initData finished
		// early.
		if (allMembers != null) {
			allMembers.clear();
		}
		if (managerIds != null) {
			managerIds.clear();
		}
		if (filteredMembers != null) {
			filteredMembers.clear();
		}
		super.onDestroy();
	}

	public void onEventMainThread(BusMessage msg) {
		switch (msg.getChannel()) {
		case 12:
			String maskId = (String) msg.getExtra("maskid");
			String peerId = (String) msg.getExtra("peerid");
			Logger.d(TAG, "new mask id: " + maskId + ", peerid: " + peerId);
			// 通知列表刷新，获取新值
			for (Contact contact : (List<Contact>) allMembers) {
				if (contact.peerId.equals(peerId)) {
					contact.alias = maskId;
					break;
				}
			}
			memberAdapter.rebindPeer(peerId != null ? peerId : ((Contact) msg.getPayload()).peerId);
			break;
		case 14:
			MessageBus.dispatch(msg, new MaskRoomOwnerListener(this, 14));
			break;
		case 28:
			// Channel 28 swaps this screen for the plain member view of the same room, and the
			// finish keeps only one of the two open.
			Intent memberIntent = new Intent();
			memberIntent.putExtra("roomid", roomId);
			memberIntent.setClass(this, MaskRoomMemberActivity.class);
			startActivity(memberIntent);
			finish();
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.option_menu_sort).setVisible(false);

		searchView = (SearchView) menu.findItem(R.id.option_menu_search).getActionView();
		searchView.setInputType(InputType.TYPE_CLASS_TEXT);
		searchView.setQueryHint(getString(R.string.search_input_keyword));
		searchView.setSubmitButtonEnabled(true);
		searchView.setOnQueryTextListener(this);
		searchView.setOnCloseListener(this);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// An empty query shows all members. Any other text rebuilds filteredMembers first. Both
		// paths pass managerIds so that role labels stay correct.
		if (TextUtils.isEmpty(newText)) {
			memberAdapter.setMembers(allMembers, managerIds);
		} else {
			filterMembers(newText);
			memberAdapter.setMembers(filteredMembers, managerIds);
		}
		memberAdapter.notifyDataSetChanged();
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		memberAdapter.notifyDataSetChanged();
	}

	@Override
	public void onToolbarReady() {
		updateTitle(0);
	}

}
