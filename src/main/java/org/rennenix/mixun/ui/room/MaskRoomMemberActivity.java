/*
 * Read-only member list for a mask room. The room id from the intent is required, and the room is
 * looked up in the local room store. MaskRoomMemberAdapter shows the shared members list and also
 * acts as the list's scroll listener. LoadMembersTask fills the list on the fixed pool, and a
 * runnable posted 800 ms later refreshes it. Bus messages on channels 27, 32 and 33 replace this
 * screen with the owner or manager view. Channel 29 redraws avatars, and channel 14 is passed on
 * to MaskRoomMemberListener.
 */
package org.rennenix.mixun.ui.room;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ListView;

import java.util.LinkedList;
import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.MaskInfo;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.message.BusMessage;
import org.rennenix.mixun.message.MessageBus;
import org.rennenix.mixun.task.ThreadPools;
import org.rennenix.mixun.ui.BaseActivity;
import org.rennenix.mixun.util.Logger;

public class MaskRoomMemberActivity extends BaseActivity {

	protected static final String TAG = MaskRoomMemberActivity.class.getSimpleName();

	private ListView memberList;

	List members = new LinkedList();
	RoomEntity room;
	MaskRoomMemberAdapter memberAdapter;

	String roomId;

	@Override
	public void handleIntent(Intent intent) {
		roomId = intent.getStringExtra("roomid");
		// A null or empty room id ends setup with a RuntimeException instead of showing an empty
		// screen.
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
		// When the room is not stored locally, the activity finishes and memberAdapter is never
		// created.
		if (room == null) {
			finish();
		} else {
			memberAdapter = new MaskRoomMemberAdapter(this, members, R.layout.room_mask_member_list_item, memberList);
			memberList.setAdapter(memberAdapter);
			memberList.setOnScrollListener(memberAdapter);
			new LoadMembersTask(this).executeOnExecutor(ThreadPools.fixedPool);
			// The Handler is made on the calling thread, so the delayed refresh runs on that
			// thread's looper after 800 ms.
			new Handler().postDelayed(new RefreshMembersRunnable(this), 800);
		}
	}

	@Override
	public void onBackClicked() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppController.addActivity(this);
		MessageBus.register2(this);
	}

	@Override
	protected void onDestroy() {
		MessageBus.unregister2(this);
		super.onDestroy();
	}

	public void onEventMainThread(BusMessage msg) {
		switch (msg.getChannel()) {
		case 14:
			MessageBus.dispatch(msg, new MaskRoomMemberListener(this, 14));
			break;
		// Channels 27, 33 and 32 each open MaskRoomMemberForOwnerActivity for the same room with
		// "isadvance" false. They differ only in the flag they send: "ismanager" true, "isowner"
		// false or "isowner" true. This screen then finishes, so the two member views never stack.
		case 27:
			Intent managerIntent = new Intent();
			managerIntent.putExtra("roomid", roomId);
			managerIntent.putExtra("ismanager", true);
			managerIntent.putExtra("isadvance", false);
			managerIntent.setClass(this, MaskRoomMemberForOwnerActivity.class);
			startActivity(managerIntent);
			finish();
			break;
		case 33:
			Intent memberIntent = new Intent();
			memberIntent.putExtra("roomid", roomId);
			memberIntent.putExtra("isowner", false);
			memberIntent.putExtra("isadvance", false);
			memberIntent.setClass(this, MaskRoomMemberForOwnerActivity.class);
			startActivity(memberIntent);
			finish();
			break;
		case 32:
			Intent intent = new Intent();
			intent.putExtra("roomid", roomId);
			intent.putExtra("isowner", true);
			intent.putExtra("isadvance", false);
			intent.setClass(this, MaskRoomMemberForOwnerActivity.class);
			startActivity(intent);
			finish();
			break;
		// A mask-head update redraws the whole list rather than a single row.
		case 29:
			MaskInfo mask = (MaskInfo) msg.getPayload();
			if (mask != null) {
				Logger.d(TAG, "update mask room user head...");
				memberAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is redrawn on each resume so that changes made elsewhere while this screen was
		// hidden show up.
		memberAdapter.notifyDataSetChanged();
	}

	@Override
	public void onToolbarReady() {
		setTitleRes(R.string.room_check_member_toolbar_title_init);
	}

}
