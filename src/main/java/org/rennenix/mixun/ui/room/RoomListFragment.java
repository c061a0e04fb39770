/*
 * Shows the user's rooms in a list with pull-to-refresh, long-press menus and bus-driven updates.
 * The rooms list is one LinkedList shared by the adapter, LoadRoomsTask, DismissRoomTask and
 * RoomEventSubscriber, each of which changes it and then notifies the adapter. onActivityCreated
 * builds the adapter once and loads rooms from the database. Taps open chats, long presses open
 * the clear/exit menu, and confirmations start DeleteRecordListener or DismissRoomTask. The
 * fragment registers with the message bus in onCreate and unregisters in onDetach.
 */
package org.rennenix.mixun.ui.room;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cocosw.bottomsheet.BottomSheet;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.message.BusMessage;
import org.rennenix.mixun.message.MessageBus;
import org.rennenix.mixun.task.ThreadPools;
import org.rennenix.mixun.util.DialogUtil;
import org.rennenix.mixun.util.Logger;

public class RoomListFragment extends Fragment {
	protected static final String TAG = RoomListFragment.class.getSimpleName();
	
	/**
	 * Kept across onCreateView calls, so the layout and its views are inflated only once.
	 */
	private View rootView; 
	
	List rooms = new LinkedList();
	private ListView roomList;
	RoomSessionAdapter adapter;

	SwipeRefreshLayout refreshLayout;
	
	
	

	/**
	 * 初始化适配器
	 */
	private void initAdapter() {
		// This guard keeps a single adapter and a single initial load even if onActivityCreated
		// runs again.
		if (adapter == null) {
			adapter = new RoomSessionAdapter(getActivity(), rooms, R.layout.room_list_item, roomList);
			roomList.setAdapter(adapter);
			new LoadRoomsTask(this).executeOnExecutor(ThreadPools.fixedPool);
		}
	}

	private void bindListeners() {
		roomList.setOnItemClickListener(itemClickListener);
		roomList.setOnItemLongClickListener(itemLongClickListener);
		refreshLayout.setOnRefreshListener(new RoomListRefreshListener(this));

	}

	/**
	 * Created at construction; both handlers read adapter and refreshLayout only when invoked, and
	 * by then onActivityCreated has set them.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new ItemClickHandler(this);
	private AdapterView.OnItemLongClickListener itemLongClickListener = new ItemLongClickHandler(
			this);


	final void confirmDeleteRecords(RoomEntity item) {
		DialogUtil.showConfirmDialog(getActivity(), R.string.roominfo_delete_all_record, new DeleteRecordListener(this, item));
	}

	final void confirmExit(RoomEntity item) {
		String positive;
		// Owners dismiss the room and others leave it; only the confirm text differs, and the same
		// ExitConfirmListener handles both.
		if (DatabaseManager.getUserId().equals(item.ownerId)) {
			positive = getString(R.string.room_dismiss_confirm);
		} else {
			positive = getString(R.string.room_exit_confirm);
		}
		DialogUtil.showConfirmDialog(getActivity(), positive, new ExitConfirmListener(this, item));
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			Logger.d(TAG, "inflate room fragment layout...");
			rootView = inflater.inflate(R.layout.room_fragment, container, false);
			refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srl_refresh);
			roomList = (ListView) rootView.findViewById(R.id.lv_room);
		}

		// A cached view may still be attached to a previous container, and Android rejects adding
		// a view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initAdapter();
		bindListeners();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MessageBus.register2(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Sets Fragment's private mChildFragmentManager to null by reflection; any failure is only
		// logged, and unregistering still follows.
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (Exception e) {
			Logger.e(TAG, "onDetach error...");
		}
		MessageBus.unregister2(this);
		
	}

	/**
	 * 群信息变化
	 * 
	 * @param message
	 */
	public void onEventMainThread(BusMessage message) {
		// Every bus message goes through a new RoomEventSubscriber with id 14, the same id
		// DeleteRecordListener posts with.
		MessageBus.dispatch(message, new RoomEventSubscriber(this, 14));
	}

	/**
	 * 显示群会话操作菜单
	 * 
	 * @param item
	 */
	public void showRoomMenu(RoomEntity item) {
		BottomSheet.Builder builder = new BottomSheet.Builder(getActivity());
		builder.sheet(R.id.action_menu_room_clear_record,
				R.string.roominfo_clear_record_title);
		// Both branches use the same action id, so MenuActionListener handles dismiss and exit
		// alike.
		if (DatabaseManager.getUserId().equals(item.ownerId)) {
			builder.sheet(R.id.action_menu_room_exit, R.string.room_dismiss);
		} else {
			builder.sheet(R.id.action_menu_room_exit, R.string.room_exit);
		}
		builder.listener(new MenuActionListener(this, item));
		builder.show();
	}

	@Override
	public void onResume() {
		// Relies on onActivityCreated having already created the adapter.
		adapter.notifyDataSetChanged();
		super.onResume();
	}

}
