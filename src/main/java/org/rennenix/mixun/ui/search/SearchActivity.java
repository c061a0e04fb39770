/*
 * Implements a live search screen. The toolbar holds a custom input, and its text watcher starts
 * background tasks whose results fill a single flat list. In that list, a header item with
 * category 1 comes before each non-empty group of contacts, rooms or records. The watcher, the two
 * query tasks and the delete subscribers all read and write this activity's package-visible fields
 * directly: searchInput, keyword, lastQuery, results, adapter, emptyView, the two lengths and
 * recordQueryPending. Only onToolbarReady assigns searchInput, yet afterInit and onResume
 * dereference it, so that callback has to run first. Message-bus channels 17 and 18 prune the cached
 * record index and re-run the query.
 */
package org.rennenix.mixun.ui.search;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.data.model.NoticeInfo;
import org.rennenix.mixun.message.BusMessage;
import org.rennenix.mixun.message.MessageBus;
import org.rennenix.mixun.ui.BaseActivity;
import org.rennenix.mixun.ui.custom.CustomEditView;

/**
 * Search screen for contacts, rooms and chat records.
 */
public class SearchActivity extends BaseActivity {
	/**
	 * Also used as the log tag by SearchQueryTask and RecordQueryTask for their timing messages.
	 */
	protected static final String TAG = SearchActivity.class.getSimpleName();

	// ui begin
	private ListView resultList;

	/** 自定义search_input 搜索输入框 */
	CustomEditView searchInput;

	/** empty view ,when no data, show this view */
	TextView emptyView;

	/** adapter of result list view */
	CategoryResultAdapter adapter;

	/** list of summary */
	List results = new LinkedList();

	/** keywords of last query */
	String lastQuery = "";

	/** keywords of record query */
	String keyword = "";

	/** trimmed text length before the change */
	int previousLength = 0;

	/** trimmed text length after the change */
	int currentLength = 0;

	/** fire record query flag*/
	boolean recordQueryPending;

	/**
	 * Built with this activity at construction time, but it only receives edits once afterInit
	 * adds it to searchInput.
	 */
	private TextWatcher textWatcher = new QueryTextWatcher(this);

	/**
	 *  search the index 
	 * @param query key words of query
	 * @return search result
	 */
	private ArrayList searchRecords(String query) {
		ArrayList ret = new ArrayList();
		// Records are searched only when the query still contains keyword, the text the record
		// index was last built for. For example, with keyword "a", the query "ab" searches the
		// index, while "bc" returns an empty list without touching it.
		if (query.contains(keyword)) {
			ArrayList result = SearchHelper.searchRecords(this, query);
			ret.addAll(result);
		}
		return ret;
	}

	/**
	 * search with category, include contacts, room, record
	 * 
	 * @param query	key words of query
	 * @return search result
	 */
	final ArrayList searchAll(String query) {

		// Groups are appended in a fixed order: contacts, rooms, then records. Each non-empty
		// group gets a category-1 header, which the adapter draws as a tag row and disables. For
		// example, 2 contacts, no rooms and 3 records give 7 items: header, 2 contacts, header, 3
		// records. This runs on SearchQueryTask's background thread.
		ArrayList ret = new ArrayList();

		// search contact
		ArrayList contacts = SearchHelper.searchContacts(this, query);
		if (contacts != null && contacts.size() > 0) {
			NoticeInfo tag = new NoticeInfo();
			tag.name = getString(R.string.search_tag_contacts);
			tag.category = 1; // tag item
			ret.add(tag);
			ret.addAll(contacts);
		}

		// search room
		ArrayList rooms = SearchHelper.searchRooms(query);
		if (rooms != null && rooms.size() > 0) {
			NoticeInfo tag = new NoticeInfo();
			tag.name = getString(R.string.search_tag_room);
			tag.category = 1; // tag item
			ret.add(tag);
			ret.addAll(rooms);
		}

		// search record
		ArrayList records = searchRecords(query);
		if (records != null && records.size() > 0) {
			NoticeInfo tag = new NoticeInfo();
			tag.name = getString(R.string.search_tag_record);
			tag.category = 1; // tag item
			ret.add(tag);
			ret.addAll(records);
		}

		return ret;
	}

	/**
	 * close activity with no animation
	 */
	final void closeActivity() {
		finish();
		// Called right after finish so that the exit transition has no animation.
		overridePendingTransition(0, 0);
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
		this.emptyView = ((TextView) findViewById(R.id.tv_empty));
		// The list shows emptyView whenever the adapter is empty. The watcher and SearchQueryTask
		// swap its text between the click-back and no-data strings.
		this.resultList.setEmptyView(this.emptyView);
	}

	/**
	 * init activity data
	 */
	@Override
	public void initData() {
		// Replaces the initial LinkedList with an ArrayList and gives that same list to the
		// adapter. SearchQueryTask later clears and refills it in place.
		this.results = new ArrayList();
		adapter = new CategoryResultAdapter(this, this.results,
				R.layout.search_list_item);
		this.resultList.setAdapter(adapter);
	}

	/**
	 * do something after page loading
	 */
	@Override
	public void afterInit() {
		this.searchInput.addTextChangedListener(textWatcher);
		// Tapping the empty view closes the screen only while the input is empty, as
		// BackClickListener checks.
		this.emptyView.setOnClickListener(new BackClickListener(this));
	}

	/**
	 * handle back
	 */
	@Override
	public void onBackPressed() {
		closeActivity();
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
		// Registration makes onEventMainThread receive bus messages. onDestroy unregisters before
		// calling super.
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
		// The payload is a ChatMessage. The subscriber removes that record from the peer's cached
		// index and repeats the current search.
		case 17: {
			MessageBus.dispatch(message, new ContactDeleteSubscriber(this,
					17)); // 删除指定联系人聊天记录响应
			break;

		}
		// The payload is a MessageEntity. The room's cached index entry is dropped, then the
		// search is repeated.
		case 18: {
			MessageBus.dispatch(message, new RoomDeleteSubscriber(this,
					18)); // 删除指定讨论组聊天记录响应
			break;
		}
		default: {
			break;
		}
		}
	}

	/**
	 * Hook method 2 receiving menu item select event
	 * 
	 * @see Activity#onOptionsItemSelected(MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Home closes without animation, and the event is still passed on to super.
		case android.R.id.home: {
			closeActivity();
			break;
		}
		default: {
			break;
		}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Did provide lifecycle dispatch of activity
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Overwrites keyword with the whole trimmed text, not just the first character the watcher
		// stores. searchRecords then checks later queries against this longer string.
		keyword = this.searchInput.getText().toString().trim();
		if (!TextUtils.isEmpty(keyword)) {
			// Re-running on resume refreshes results that may have changed while the screen was
			// hidden. An empty input leaves the list as it is.
			new SearchQueryTask(this).execute(new String[] { keyword });
		}
	}

	/**
	 * init tool bar
	 */
	@Override
	public void onToolbarReady() {

		Toolbar toolbar = getToolbar();

		// inflate view
		RelativeLayout customTitleView = (RelativeLayout) LayoutInflater.from(
				this).inflate(R.layout.search_toolbar, null);
		// The view is inflated with a null parent, so the MATCH_PARENT params passed to addView
		// below decide its size.
		this.searchInput = ((CustomEditView) customTitleView
				.findViewById(R.id.et_search));
		this.searchInput.requestFocus();

		// add search view to toolbar
		toolbar.addView(customTitleView, new Toolbar.LayoutParams(
				Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT));
	}
}
