/*
 * Lists the members of a room in a ListView, with search, sorting and role actions. initData loads
 * the RoomEntity, builds a RoomMemberAdapter that knows the owner id, creates the filtered and
 * manager lists and starts MemberListLoadTask. Search swaps the adapter's source between members
 * and filteredMembers, while managers is always passed unchanged. Bus channels 27 and 28 add or
 * remove a peer id in managers and reset the adapter to the full list. Role actions chosen from
 * the bottom sheets are handed to listener and callback classes.
 */
package org.rennenix.mixun.ui.room;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.cocosw.bottomsheet.BottomSheet;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.message.BusMessage;
import org.rennenix.mixun.message.MessageBus;
import org.rennenix.mixun.task.ThreadPools;
import org.rennenix.mixun.ui.BaseActivity;
import org.rennenix.mixun.ui.contacts.ContactDetailActivity;
import org.rennenix.mixun.util.DialogUtil;

/**
 * 聊天室成员列表
 *
 */
public class NormalRoomMemberActivity extends BaseActivity implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {

	protected static final String TAG = NormalRoomMemberActivity.class.getSimpleName();
	
	private ListView memberListView;
	
	private SearchView searchView;
	
	/**
	 * 接收查看更多时传过来的聊天室id
	 */
	String roomId;
	
	/**
	 * 根据roomId去数据库查询到的房间实体信息
	 */
	RoomEntity room;
	
	/**
	 * 聊天室成员持久化数据List
	 */
	List members = new LinkedList();
	
	/**
	 * 持久化过滤成员列表数据
	 */
	private List filteredMembers = null;
	
	/**
	 * 聊天室管理员数据List
	 */
	List managers = null;
	
	/**
	 * 聊天室成员持久化Adapter
	 */
	RoomMemberAdapter adapter;
	
	/**
	 * 要改变角色的成员userId
	 */
	String changedPeerId;

	void showMemberMenu(Contact contact) {
		BottomSheet.Builder builder = new BottomSheet.Builder(NormalRoomMemberActivity.this);
		// "Check" is always the first option. The room owner also gets kick, transfer and promote
		// or demote for anyone but themselves. A manager who is not the owner gets kick only for
		// targets that are neither managers nor the owner. For example, owner A tapping manager B
		// sees check, kick, transfer and degrade; a plain member sees only check.
		builder.sheet(R.id.action_menu_contact_check, R.string.global_action_check);
		
		String userId = DatabaseManager.getUserId();
		if (userId.equals(room.ownerId)) {
			if (!contact.peerId.equals(userId)) {
				builder.sheet(R.id.action_menu_contact_kick, R.string.room_check_member_kick);
				builder.sheet(R.id.action_menu_contact_owner_transfer,R.string.room_check_member_owner_transfer);
				if(isManager(contact.peerId)){
					builder.sheet(R.id.action_menu_contact_mark,R.string.room_check_member_degrade);
				} else {
					builder.sheet(R.id.action_menu_contact_mark,R.string.room_check_member_upgrade);					
				}
			}
		} else { // 判断是否为管理员,普通参与者
			//当前用户是管理员
			if (isManager(userId)) {
				//对方不是管理者，并且对方不是创建者
				if (!isManager(contact.peerId) && !contact.peerId.equals(room.ownerId)) {
					builder.sheet(R.id.action_menu_contact_kick, R.string.room_check_member_kick);
				}
			}
			//普通参与者没有任何菜单
		}

		builder.listener(new MemberActionListener(this, contact));
		builder.show();
	}

	void openContactDetail(Contact contact) {
		Intent intent = new Intent();
		intent.setClass(NormalRoomMemberActivity.this, ContactDetailActivity.class);
		intent.putExtra("peerid", contact.peerId);
		startActivity(intent);
	}

	void updateTitleCount(int memberCount) {
		String totalTitle;
		// A count of zero or less shows the title without a number, which is what onToolbarReady
		// uses before any members load. A count of 25 is put into the formatted title.
		if (memberCount <= 0) {
			totalTitle = getString(R.string.room_check_member_toolbar_title_init);
		} else {
			totalTitle = String.format(getString(R.string.room_check_member_toolbar_title), memberCount);
		}
		setCenterTitle(totalTitle);
	}
	
	//确定踢出聊天室成员
	void confirmKickMember(Contact contact) {
		// Only asks for confirmation; MemberKickCallback does the removal for this contact.
		DialogUtil.showConfirmDialog(this,R.string.room_check_member_kick_tip_message,
				new MemberKickCallback(NormalRoomMemberActivity.this, contact));
	}
	
	//设置或取消管理员
	final void toggleManager(Contact contact){
		// Sends "false" to demote a peer already in managers and "true" to promote anyone else.
		// The peer goes in through the constructor and the role as the only task argument.
		// managers itself is not changed here; it changes only when channel 27 or 28 arrives.
		String role = "true";
		if (managers.contains(contact.peerId)) {
			role = "false";
		}
		new MemberRoleUpdateTask(this, contact.peerId).executeOnExecutor(
				ThreadPools.fixedPool, new String[] { role });
	}
	
	//判断是否为管理员
	boolean isManager(String peerId){
		// managers is created in initData, so this needs initData to have run.
		return managers.contains(peerId);
	}

	private void filterMembers(String keyword) {
		// Rebuilds filteredMembers from scratch each time. The display name is the remark if
		// present, otherwise userName. The match is a case-sensitive substring test on that name,
		// then on peerId. For example, with remark "Alice" and keyword "al", the name does not
		// match and the contact is kept only if its peerId contains "al".
		filteredMembers.clear();
		for (int i = 0; i < members.size(); i++) {
			String name = "";
			Contact contact = (Contact) members.get(i);
			if (!TextUtils.isEmpty(contact.remark)) {
				name = contact.remark;
			} else if (!TextUtils.isEmpty(contact.userName)) {
				name = contact.userName;
			}
			if (!TextUtils.isEmpty(name)) {
				if (name.contains(keyword)) {
					filteredMembers.add(contact);
				} else if (contact.peerId.contains(keyword)) {
					filteredMembers.add(contact);
				}
			} else {
				if (contact.peerId.contains(keyword)) {
					filteredMembers.add(contact);
				}
			}
		}
	}
	
	//显示确认移交创建角色的
	void confirmTransferOwner(Contact contact) {
		// Only asks for confirmation; OwnerTransferCallback carries out the transfer for the
		// chosen contact.
		DialogUtil.showConfirmDialog(NormalRoomMemberActivity.this,
				R.string.room_check_member_ownertransfer_tip_message,
				new OwnerTransferCallback(NormalRoomMemberActivity.this, contact));
	}
	
	
	/**=======================OVERRIDE BaseActivity Code=======================*/ 
	@Override
	public void handleIntent(Intent intent) {
		roomId = intent.getStringExtra("roomid");
		// A missing or empty room id throws and stops the activity from starting.
		if(TextUtils.isEmpty(roomId)){
			throw new RuntimeException("Parameter error.");
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.room_member_activity;
	}

	@Override
	public void initViews() {
		memberListView = (ListView) findViewById(R.id.lv_room_member);
	}

	@Override
	public void initData() {
		// If the room is not found, the activity finishes before the adapter and lists exist.
		room = DatabaseManager.getRoomStore().getRoom(roomId);
		if (room == null) {
			finish();
			return;
		} else {
			adapter = new RoomMemberAdapter(NormalRoomMemberActivity.this, members, R.layout.room_member_list_item, memberListView, room.ownerId);
			
			memberListView.setAdapter(adapter);
			// The adapter also listens to scrolling on the same ListView.
			memberListView.setOnScrollListener(adapter);
			// Both lists are created before the load task starts, so the task, the search methods
			// and the bus handlers find them non-null.
			filteredMembers = new ArrayList();
			managers = new ArrayList();
			new MemberListLoadTask(this).executeOnExecutor(
					ThreadPools.fixedPool, new String[] {});
		}
	}

	@Override
	public void afterInit() {
		memberListView.setOnItemClickListener(new MemberClickListener(this));
		memberListView.setOnItemLongClickListener(new MemberLongClickListener(NormalRoomMemberActivity.this));
	}

	@Override
	public void onToolbarReady() {
		updateTitleCount(0);
	}

	@Override
	public void onBackClicked() {
		finish();
	}
	
	/**=======================OVERRIDE BaseActivity Code ENDED=======================*/
	
	
	/**=======================ACTIVITY OVERRIDEN CODE STARTED=======================*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppController.addActivity(this);
		MessageBus.register2(this);
	}
	
	@Override
	protected void onDestroy() {
		// The null checks cover an activity that finished in initData before the lists were
		// created.
		if (members != null)
			members.clear();
		if (managers != null)
			managers.clear();
		if (filteredMembers != null)
			filteredMembers.clear();

		MessageBus.unregister2(this);
		super.onDestroy();
	}
	
	public void onEventMainThread(BusMessage m) {
		switch (m.getChannel()) {
		// The payload may be a plain peer id or a Contact; either way, only that peer's row is
		// rebound. Other payload types are ignored.
		case 12: {
			Object target = m.getPayload();
			if (target instanceof String) {
				String peerId = (String) m.getPayload();
				adapter.rebindPeer(peerId);
			} else if (target instanceof Contact) {
				Contact contact = (Contact) target;
				adapter.rebindPeer(contact.peerId);
			}
			break;
		}
		case 14: {
			MessageBus.dispatch(m, new MemberEventReceiver(this, 14));
			break;
		}
		case 27: {
			// The payload is cast straight to String. Both cases also reset the adapter to the
			// full members list, which drops any search filter in effect.
			changedPeerId = (String) m.getPayload();
			managers.add(changedPeerId);
			adapter.updateMembers(members, managers);
			adapter.notifyDataSetChanged();
			break;
		}
		case 28: {
			changedPeerId = (String) m.getPayload();
			managers.remove(changedPeerId);
			adapter.updateMembers(members, managers);
			adapter.notifyDataSetChanged();
			break;
		}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the rows after returning from another screen, such as contact details.
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onClose() {
		//恢复显示全部列表
		adapter.updateMembers(members, managers);
		adapter.notifyDataSetChanged();
		return false;
	}
	
	@Override
	public boolean onQueryTextChange(String newText) {
		// An empty query shows everything again. Any other query narrows the list to
		// filteredMembers, while the manager list passed to the adapter stays the same.
		if (TextUtils.isEmpty(newText)) {
			//恢复显示全部列表
			adapter.updateMembers(members, managers);
		} else {
			//过滤掉不符合条件的其他成员，但是管理员内容不变
			filterMembers(newText);
			//由于显示的内容发生改变，此时传入过滤之后的数据源
			adapter.updateMembers(filteredMembers, managers);
		}
		adapter.notifyDataSetChanged();
		return false;
	}
	
	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true tells Android to show the inflated menu.
		getMenuInflater().inflate(R.menu.room_member_option_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the sort item is handled, yet true is returned for every item.
		switch (item.getItemId()) {
		case R.id.option_menu_sort:
			showSortMenu();
			break;
		}
		return true;
	}
	
	public void showSortMenu() {
		BottomSheet.Builder builder = new BottomSheet.Builder(this);

		// Offers three sort orders; MemberSortListener applies whichever the user picks.
		builder.sheet(R.id.action_menu_sort_by_peerid, R.string.sort_by_peerid);
		builder.sheet(R.id.action_menu_sort_by_name, R.string.sort_by_name);
		builder.sheet(R.id.action_menu_sort_by_status, R.string.sort_by_status);

		builder.listener(new MemberSortListener(this));
		builder.show();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs every time the menu is prepared. It assumes option_menu_search has a SearchView
		// action view, and it sets this activity again as both the query and the close listener.
		MenuItem item = menu.findItem(R.id.option_menu_search);
		searchView = (SearchView) item.getActionView();
		searchView.setInputType(InputType.TYPE_CLASS_TEXT);
		searchView.setQueryHint(NormalRoomMemberActivity.this.getString(R.string.search_input_keyword));
		searchView.setSubmitButtonEnabled(true);
		searchView.setOnQueryTextListener(this);
		searchView.setOnCloseListener(this);
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**=======================ACTIVITY OVERRIDEN CODE ENDED=======================*/
	
}
