/*
 * Lists matching chat records inside one contact or room session. It is opened from a record row
 * in SearchActivity with peerid, roomid and keyword extras. A non-empty peerid marks a contact
 * session; otherwise the session is treated as a room. initData resolves the title from the
 * matching store, builds SearchResultAdapter with the keyword, title and isContact, then starts
 * RecordTagTask for the target id. It reuses the search_activity layout, and delete messages of
 * channels 17 and 18 go to dedicated handlers.
 */
package org.rennenix.mixun.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
import org.rennenix.mixun.util.StringUtils;

/**
 * Search result list of a single contact or room session.
 */
public class SearchListActivity extends BaseActivity {
	protected static final String TAG = SearchListActivity.class.getSimpleName();

	// ui begin
	private ListView resultList;

	/** adapter of list view */
	SearchResultAdapter adapter;

	/** peerid of session list item*/
	private String peerId;

	/** roomid of session list item */
	private String roomId;

	/** title */
	private String title;

	/** user id of contact or room */
	String targetId;

	/** key word of search */
	String keyword;

	/** is contact */
	private boolean isContact;

	/** list of summary */
	List results = new LinkedList();

	/** number of room member */
	private int memberCount;

	/**
	 * close activity with no animation
	 */
	private void closeActivity() {
		finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * handle intent
	 * 
	 * @param intent
	 */
	@Override
	public void handleIntent(Intent intent) {
		// CategoryResultClickListener always puts all three extras, but either peerid or roomid may be
		// null.
		peerId = intent.getExtras().getString("peerid");
		roomId = intent.getExtras().getString("roomid");
		keyword = intent.getExtras().getString("keyword");
		// TextUtils.isEmpty treats both null and "" as empty, so a missing peerid selects the room
		// branch.
		if (!TextUtils.isEmpty(peerId)) {
			isContact = true; // is chating with contact
		} else {
			isContact = false; // is chating with room
		}
	}

	/**
	 * get activity layout resource id
	 * 
	 * @return activity layout resource id
	 */
	@Override
	public int getLayoutId() {
		return R.layout.search_activity;
	}

	/**
	 * init activity views
	 */
	@Override
	public void initViews() {
		this.resultList = ((ListView) findViewById(R.id.lv_search_result));
		TextView emptyView = (TextView) findViewById(R.id.tv_empty);
		// setEmptyView is never called here, so hiding the view leaves an empty list simply blank.
		emptyView.setVisibility(View.GONE); // do not show empty view
	}

	/**
	 * init activity data
	 */
	@Override
	public void initData() {
		if (isContact) {
			targetId = peerId;
			Contact contact = DatabaseManager.getContactStore().getByPeerId(peerId);
			title = StringUtils.getDisplayName(contact);
			setCenterTitle(title);
		} else {
			// If the room is not found, title stays null and no center title is set; the adapter
			// is still built.
			targetId = roomId;
			RoomEntity room = DatabaseManager.getRoomStore().getRoom(
					roomId);
			if (room != null) {
				title = room.roomName;
				memberCount = room.roomType;
				setCenterTitle(title);
			}
		}

		// The adapter is created with the results list and the search context before RecordTagTask
		// starts with targetId.
		adapter = new SearchResultAdapter(this, this.results,
				R.layout.search_list_item, keyword, title, isContact);
		this.resultList.setAdapter(adapter);

		// record tag result
		new RecordTagTask(this).executeOnExecutor(ThreadPools.fixedPool,
				new String[] { targetId });
	}

	/**
	 * handle navigate back event
	 */
	@Override
	public void onBackClicked() {
		finish();
	}

	/**
	 * handle navigate back event
	 */
	@Override
	public void onBackPressed() {
		closeActivity();
		super.onBackPressed();
	}

	/**
	 * Called when the activity is first created.
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppController.addActivity(this);
		// Registration lets onEventMainThread receive bus messages until onDestroy unregisters.
		MessageBus.register2(this);
	}

	/**
	 * Destroying activity
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		MessageBus.unregister2(this);
		super.onDestroy();
	}

	/**
	 * handle messages
	 * 
	 * @param message message from message bus
	 */
	public void onEventMainThread(BusMessage message) {
		switch (message.getChannel()) {
		// Channel 17 goes to SearchListSessionDeleteHandler and channel 18 to
		// SearchListRoomDeleteHandler, each built with this activity.
		case 17: {
			MessageBus.dispatch(message, new SearchListSessionDeleteHandler(
					this, 17));
			break;

		}
		case 18: {
			MessageBus.dispatch(message, new SearchListRoomDeleteHandler(this,
					18));
			break;
		}
		default: {
			break;
		}
		}

	}

}
