/*
 * Hosts the contacts tab: a swipe-to-refresh list with a new-friends header at position 0, a
 * contact-count footer and a letter side bar. The view tree is inflated once and reused.
 * onActivityCreated builds the adapter, starts LoadContactsTask and wires the listeners. Bus
 * messages arriving on the main thread go to subscriber classes that edit the shared contacts
 * list. Because of the header, list positions are one higher than adapter indexes, and the click,
 * long-click and side-bar listeners correct for this.
 */
package org.rennenix.mixun.ui.contacts;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.message.MessageBus;
import org.rennenix.mixun.message.BusMessage;
import org.rennenix.mixun.task.ThreadPools;
import org.rennenix.mixun.ui.MainActivity;
import org.rennenix.mixun.ui.widget.SideBar;
import org.rennenix.mixun.util.ConfirmCallback;
import org.rennenix.mixun.util.DialogUtil;
import org.rennenix.mixun.util.Logger;

public class ContactsFragment extends Fragment {
	protected static final String TAG = ContactsFragment.class.getSimpleName();
	private View rootView;
	/** 刷新控件 */
	SwipeRefreshLayout refreshLayout;
	/** 通讯录列表 */
	ListView listView;
	/** 新的朋友列表项顶部View */
	private View headerView;
	/** 未读朋友请求View */
	TextView unreadRequestView;
	/** 通讯录总数View */
	private View countFooterView;
	TextView contactCountView;
	/** 通讯录数据消息 */
	List contacts = Collections.synchronizedList(new LinkedList());
	/** 通讯录适配器 */
	ContactAdapter adapter;
	/** 快速定位列表view */
	private SideBar sideBar;
	/** 是否有新的朋友 */
	public static boolean hasNewFriends = false;
	/** 通讯录点击事件监听器 */
	private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);
	private AdapterView.OnItemLongClickListener itemLongClickListener = new ItemLongClickListener(this);
	public MainActivity mainActivity;

	private void loadContacts() {
		// The adapter doubles as a once-only guard, so a repeated onActivityCreated does not
		// reload from the database.
		if (adapter == null) {
			LoadContactsTask loadContactsTask;
			// The adapter starts with the contacts list. Tasks and subscribers later edit that
			// field or, in LoadContactsTask, replace it and pass the new list through setItems.
			adapter = new ContactAdapter(getActivity(), contacts,
					R.layout.contacts_list_item, listView);
			listView.setAdapter(adapter);
			loadContactsTask = new LoadContactsTask(this);
			loadContactsTask.executeOnExecutor(ThreadPools.fixedPool, new String[0]);
		}
	}

	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		loadContacts();
		setListeners();
	}

	private void setListeners() {
		countFooterView.setOnClickListener(null);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(itemLongClickListener);
		refreshLayout.setOnRefreshListener(new ContactsRefreshListener(this));
		listView.setOnScrollListener(new ContactsScrollListener(this));
		sideBar.setOnTouchingLetterChangedListener(new SideBarLetterListener(this));
	}

	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		// Registering here and unregistering in onDetach keeps the subscription alive while the
		// view is recreated.
		MessageBus.register2(this);
	}

	public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		// The first call inflates and caches the whole tree, including header and footer. Later
		// calls return the same views.
		if (rootView == null) {
			Logger.d(TAG, "inflate contact fragment layout...");
			rootView = inflater.inflate(R.layout.contacts_fragment, container, false);
			refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srl_refresh);
			listView = (ListView) rootView.findViewById(R.id.lv_contacts);
			sideBar = (SideBar) rootView.findViewById(R.id.sidrbar);
			headerView = LayoutInflater.from(getActivity()).inflate(
					R.layout.contacts_new_friends_view, null);
			unreadRequestView = (TextView) headerView.findViewById(R.id.tv_unread_request);
			listView.addHeaderView(headerView);
			countFooterView = LayoutInflater.from(getActivity()).inflate(
					R.layout.contacts_count_view, null);
			listView.addFooterView(countFooterView);
			contactCountView = (TextView) countFooterView.findViewById(R.id.tv_contact_count);
		}
		ViewGroup viewGroup = (ViewGroup) rootView.getParent();
		// A view can have only one parent, so the cached root is detached from its old container
		// before being returned.
		if (viewGroup != null) {
			viewGroup.removeView(rootView);
		}
		return rootView;
	}

	public void onDetach() {
		super.onDetach();
		try {
			// Clears the support Fragment's private child manager field by reflection. A failure
			// is only logged, and unregistering still follows.
			Field field = Fragment.class.getDeclaredField("mChildFragmentManager");
			field.setAccessible(true);
			field.set(this, null);
		} catch (Exception e) {
			Logger.e(TAG, "onDetach error...");

		}
		Logger.e(TAG, "unregister eventbus");
		MessageBus.unregister2(this);
	}

	public void onEventMainThread(BusMessage message) {
		// Messages that arrive before onActivityCreated are dropped, because the subscribers use
		// the adapter.
		if (adapter == null) {
			return;
		}

		switch (message.getChannel()) {
		case 12: {
			ContactChangeSubscriber contactChangeSubscriber;
			contactChangeSubscriber = new ContactChangeSubscriber(this, 12);
			MessageBus.dispatch(message, contactChangeSubscriber);
		}
			break;

		case 35: {
			NewFriendEventSubscriber newFriendEventSubscriber;
			newFriendEventSubscriber = new NewFriendEventSubscriber(this, 35);
			MessageBus.dispatch(message, newFriendEventSubscriber);
		}
			break;

		default:
			break;
		}

	}

	public void onResume() {
		// The adapter exists by now, because onActivityCreated runs before onResume.
		adapter.notifyDataSetChanged();
		adapter.prefetchVisibleItems();
		if (mainActivity == null) {
			mainActivity = (MainActivity) getActivity();
		}

		// hasNewFriends is static, so it survives this instance. NewFriendEventSubscriber sets it,
		// and mainActivity, assigned just above, must be set before that subscriber runs.
		if (hasNewFriends) {
			// 0 is View.VISIBLE and 4 is View.INVISIBLE, so the header keeps its height when the
			// marker is hidden.
			unreadRequestView.setVisibility(0);
			mainActivity.showNewFriendBadge();
		} else {
			unreadRequestView.setVisibility(4);
			mainActivity.hideNewFriendBadge();

		}
		super.onResume();
	}

	/**
	 * i is already an adapter index, because the long-click listener subtracted the header.
	 */
	final void editContact(int i) {
		String peerId;
		Contact contact = (Contact) adapter.getItem(i);
		peerId = contact.peerId;
		Intent editContactActivity = new Intent(getActivity(), EditContactActivity.class);
		editContactActivity.putExtra("peerid", peerId);
		startActivity(editContactActivity);
	}

	final void confirmDelete(int i) {
		ConfirmCallback confirmCallback = new DeleteConfirmListener(this, i);
		DialogUtil.showConfirmDialog(getActivity(), R.string.contact_delete_tip, confirmCallback);
	}

	public void showContactMenu(int i) {
		BottomSheet.Builder builder = new BottomSheet.Builder(getActivity());
		builder.sheet(R.id.action_menu_contact_edit, R.string.contact_edit);
		builder.sheet(R.id.action_menu_contact_delete, R.string.contact_delete);
		DialogInterface.OnClickListener onClickListener = new ContactMenuListener(this, i);
		builder.listener(onClickListener);
		builder.show();
	}
}
