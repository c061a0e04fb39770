/*
 * Lists incoming friend requests and keeps them current. initData creates FriendRequestAdapter
 * over the requests list once and starts LoadFriendListTask to fill it. MessageBus events on
 * channels 12 and 35 go to the matching listeners once the adapter exists. While resumed, the
 * screen marks the page active in preferences, clears notifications tagged "3" and the fragment's
 * new-friends flag; onPause clears the active mark.
 */
package org.rennenix.mixun.ui.contacts;

import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.data.model.PeerNotice;
import org.rennenix.mixun.message.BusMessage;
import org.rennenix.mixun.message.MessageBus;
import org.rennenix.mixun.task.ThreadPools;
import org.rennenix.mixun.ui.BaseActivity;
import org.rennenix.mixun.util.Notifier;

public class NewFriendActivity extends BaseActivity {

	protected static final String TAG = NewFriendActivity.class.getSimpleName();

	ListView listView;
	TextView emptyView;

	FriendRequestAdapter adapter;
	List<PeerNotice> notices = new LinkedList<PeerNotice>();

	@Override
	public int getLayoutId() {
		return R.layout.contacts_new_friend_activity;
	}

	@Override
	public void initViews() {
		listView = (ListView) findViewById(R.id.lv_newfriends);
		emptyView = (TextView) findViewById(R.id.tv_no_result);
	}

	@Override
	public void initData() {
		// The null check stops the adapter and the load task from being created again if initData
		// runs more than once.
		if (adapter == null) {
			adapter = new FriendRequestAdapter(this, notices, R.layout.contacts_new_friend_item, listView);
			listView.setAdapter(adapter);
			new LoadFriendListTask(this).executeOnExecutor(ThreadPools.fixedPool);
		}

	}

	/**
	 * Both listeners are created when the instance is constructed, so they exist before afterInit
	 * attaches them.
	 */
	private AdapterView.OnItemLongClickListener longClickListener = new NewFriendLongClickListener(this);
	private AdapterView.OnItemClickListener clickListener = new NewFriendItemClickListener(this);

	@Override
	public void afterInit() {
		listView.setOnItemClickListener(clickListener);
		listView.setOnItemLongClickListener(longClickListener);
	}

	@Override
	public void onBackClicked() {
		finish();
	}

	@Override
	public void onToolbarReady() {
		setCenterTitle("新的联系人");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MessageBus.register2(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MessageBus.unregister2(this);
	}

	public void onEventMainThread(BusMessage message) {
		// Events that arrive before initData has created the adapter are dropped.
		if (adapter != null) {
			switch (message.getChannel()) {
			case 12:
				MessageBus.dispatch(message, new NewFriendRequestListener(this, 12));
				break;
			case 35:
				MessageBus.dispatch(message, new NewFriendDataListener(this, 35));
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onPause() {
		AppController.getPreferences().setNotificationsOn(false);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Set before super.onResume and reset in onPause, so the flag is true only while this page
		// is in the foreground.
		AppController.getPreferences().setNotificationsOn(true);
		Notifier.cancelIfTagged(this, "3");
		ContactsFragment.hasNewFriends = false;
		super.onResume();
	}
}
