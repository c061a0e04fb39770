/*
 * Lists a room's notices with a SwipeRefreshLayout, a scroll listener, keyword search and an add
 * action for owners and managers. initData clears the list and starts NoticeInitTask. The refresh
 * and scroll listeners take this activity, and fields such as notices, isLoadingMore, hasMore and
 * noticeTotal are left package-visible. fetchNotices works out which range of server rows to
 * request next. Search narrows notices into filteredNotices and hands one of the two lists to the
 * adapter. Bus messages update the owner and manager flags and rebuild the options menu.
 */
package org.rennenix.mixun.ui.room.notice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.FeedEntity;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.message.BusMessage;
import org.rennenix.mixun.message.MessageBus;
import org.rennenix.mixun.task.ThreadPools;
import org.rennenix.mixun.ui.BaseActivity;
import org.rennenix.mixun.util.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomNoticeListActivity extends BaseActivity implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
	protected final static String TAG = RoomNoticeListActivity.class.getSimpleName();
	String roomId;
	
	SwipeRefreshLayout refreshLayout;
	ListView listView;
	 NoticeListAdapter adapter;
	
	int roomType;
	// total from server
	int noticeTotal;
	 boolean isManager;
	boolean isOwner;
	
	 List topNotices;
	 public boolean loadEnabled = true;
	 boolean isLoadingMore;
	 boolean isSearching;
	String currentUuid;
	 boolean hasMore;
	 List notices = new LinkedList();
	 
	String lastKeyword;
	
	// 搜索控件成员变量
    private SearchView searchView;
    String searchText;
    private List filteredNotices = null;

	
	/**
	 * isOwner only sets the starting state; channel 32 and 33 messages can change it later.
	 */
	public static void start(Activity context, String roomId, boolean isOwner) {
		Intent intent = new Intent();
		intent.setClass(context, RoomNoticeListActivity.class);
		intent.putExtra("roomid", roomId);
		intent.putExtra("roomowner", isOwner);
		context.startActivity(intent);
	}

	@Override
	public void handleIntent(Intent intent) {
		roomId = intent.getStringExtra("roomid"); 
		isOwner = intent.getBooleanExtra("roomowner", false);
	}

	@Override
	public int getLayoutId() {
		return R.layout.room_notice_list_activity;
	}

	@Override
	public void initViews() {
		refreshLayout = (SwipeRefreshLayout)findViewById(R.id.srl_refresh);
		listView = (ListView) findViewById(R.id.lv_notice);
	}

	@Override
	public void initData() {
	    // roomType is read first, then the list is cleared and filteredNotices is recreated, so
	    // a re-run of initData starts from an empty list.
	    roomType = DatabaseManager.getRoomStore().getRoomType(roomId);
	    notices.clear();
		filteredNotices = new ArrayList();
	    new NoticeInitTask(this).executeOnExecutor(ThreadPools.fixedPool);
	}

  
	@Override
	public void afterInit() {
		refreshLayout.setOnRefreshListener(new NoticeRefreshListener(this));
		listView.setOnScrollListener(new NoticeScrollListener(this));
	}
	
	@Override
	public void onBackClicked() {  
		finish();
	}
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	
	/**
	 * Matches case-sensitively on the raw content, brackets included, and skips notices with empty
	 * content. For example, key "Meet" keeps "[Meeting]Bring laptops".
	 */
	private void filterNotices(String key) {
		filteredNotices.clear();
		for (int i = 0; i < notices.size(); i++) {
			FeedEntity feed = (FeedEntity) notices.get(i);
			if (!TextUtils.isEmpty(feed.content)) {
				if (feed.content.contains(key)) {
					filteredNotices.add(feed); 
				}
			}
		}
	} 
	
	/**
	 * An empty or null key puts the full notices list back in the adapter, while any other key
	 * rebuilds filteredNotices first. Either way the key goes to the adapter before the list is
	 * redrawn.
	 */
	final void applyFilter(String key) {
		if (TextUtils.isEmpty(key)) {
			adapter.setItems(notices);
		} else {
			filterNotices(key);
			adapter.setItems(filteredNotices);
		}
		adapter.setSearchKeyword(key);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Runs the service and sync calls in the calling thread. It returns null for an empty roomId,
	 * and an empty list when the room, the server reply or its total cannot be read.
	 */
	final List fetchNotices(String roomId) {
		if (TextUtils.isEmpty(roomId))
			return null;
		RoomEntity room = DatabaseManager.getRoomStore().getRoom(roomId);
		if (room == null) return new ArrayList();
		int roomType = room.roomType;
		JSONObject result = AppController.getServiceManager().getNoticeTotal(roomId, roomType);
		if (result == null) return new ArrayList();
		try {
			String totalStr = result.getString("total");
			noticeTotal = Integer.parseInt(totalStr);
			
			// notices already stored locally; the next page starts after them
			int localRowCount = DatabaseManager.getNoticeStore().countByRoomId(roomId);
			int startPos = localRowCount;
			int endPos = noticeTotal - 1;
			// When at least 20 rows lie beyond the local ones, a full page after them is
			// requested: total 50 with 10 local requests rows 10–29. Otherwise the last 20 rows
			// are requested, clamped at 0: total 25 with 10 local requests 5–24, and total 8
			// requests 0–7.
			if (noticeTotal - localRowCount >= 20) {
				endPos = startPos + 20 - 1;
			} else {
				startPos = noticeTotal - 20;
				if (startPos < 0) startPos = 0;
			}
 
			final List feeds = AppController.getSyncManager().getNotices(roomId,  String.valueOf(startPos), String.valueOf(endPos));
			if (feeds == null) return null;
			Logger.a(TAG, "start is " + startPos +",end is " + endPos + ",serverCount is " + noticeTotal + ",beans.size() is " + feeds.size());
		
			// The short-page case can request rows that are already held locally, so each fetched
			// feed goes through the uuid check against the group store before the list is
			// returned.
			for (int i = 0; i < feeds.size(); i++) {
				FeedEntity feed = (FeedEntity) feeds.get(i);
				if (DatabaseManager.getNoticeStore().exists(feed.uuid)) 
					DatabaseManager.getNoticeStore().deleteByUuid(feed.uuid);
				feed.save();
			}
			return feeds;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return new ArrayList();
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
		
		// Channels 14 and 22 go to listeners that take this activity. Channel 28 drops manager
		// rights and tells the adapter, and channels 32 and 33 set the owner flag. Each flag
		// change calls invalidateOptionsMenu so that onPrepareOptionsMenu re-evaluates the add
		// item.
		switch (msg.getChannel()) {
		case 14:
			MessageBus.dispatch(msg, new RoomEventListener(this, msg.getChannel()));
			break;
		case 22:
			MessageBus.dispatch(msg, new NoticeEventListener(this, msg.getChannel()));
			break;
		case 28:
			Logger.d(TAG, "you are not manager now...");
			isManager = false;  // 刷新重置状态
			invalidateOptionsMenu();
			if (adapter != null)
				adapter.setCanManage(isManager);
			invalidateOptionsMenu();
			break;
		case 32:
			isOwner = true;  
			invalidateOptionsMenu();
			break;
		case 33:
			isOwner = false;  // 刷新重置状态
			invalidateOptionsMenu();
			break;
		}
	}
	
// 搜索相关回调  --start	
	@Override
	public boolean onClose() {
		adapter.setItems(notices);
		return false;
	}

	@Override
	public boolean onQueryTextChange(String query) {
		// Filtering runs on every keystroke, so submitting adds nothing and onQueryTextSubmit just
		// returns false.
		searchText = query;
		applyFilter(searchText);
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.room_notice_option_menu, menu);
       
        return true;
	}
	
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.option_menu_notice_add:
			Intent addIntent = new Intent(this, RoomNoticeAddActivity.class);
			// No update_notice extra is added, so the add screen opens in publish mode.
			addIntent.putExtra("roomid", roomId);
			startActivity(addIntent);
			break;	
		}
		return super.onOptionsItemSelected(item);
	}
	
	 @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem addItem = menu.findItem(R.id.option_menu_notice_add);

		// The add item is only ever made visible here, and only when the user is the owner or a
		// manager.
		if (isOwner || isManager)
				addItem.setVisible(true);
		 
		// load menu
		final MenuItem searchItem = menu.findItem(R.id.option_menu_search);
		// actionview
		searchView = (SearchView)searchItem.getActionView();
		// setting
		searchView.setInputType(InputType.TYPE_CLASS_TEXT);
		// The search view is set up again on every prepare, so each invalidateOptionsMenu call
		// also reattaches this activity as its query and close listener.
		searchView.setQueryHint(getString(R.string.search_input_keyword));
		searchView.setSubmitButtonEnabled(true);
		// set listener
		searchView.setOnQueryTextListener(this);
		searchView.setOnCloseListener(this);
		// with support
		MenuItemCompat.setOnActionExpandListener(searchItem, new MenuExpandListener(this));
		
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Reflects isManager, which the channel-28 message sets to false.
	 */
	public boolean canManage() { 
	    return isManager;
	}
	

}
