/*
 * Lets the user tick contacts in a list and returns their peer ids to the caller. initData builds
 * the adapter on the shared contacts list, and two background tasks fill the data. Typing in the
 * toolbar SearchView switches the adapter's items between the full list and filteredContacts. The
 * done menu item packs the checked contacts' ids into a "contacts" String array with RESULT_OK,
 * and back reports RESULT_CANCELED. A sort item opens a bottom sheet whose choice is handled by
 * SortMenuListener.
 */
package org.rennenix.mixun.ui.contacts;

import android.app.Activity;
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
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.task.ThreadPools;
import org.rennenix.mixun.ui.BaseActivity;

public class ContactsPickActivity extends BaseActivity implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {
	protected static final String TAG = ContactsPickActivity.class.getSimpleName();

	String roomId;

	ContactPickAdapter adapter;
	/**
	 * Backing list given to the adapter; an empty query shows it in full.
	 */
	List contacts = new LinkedList();
	/**
	 * Created in initData and reused by every search; each query clears it rather than replacing
	 * it.
	 */
	private List filteredContacts = null;
	private List selectedContacts = null;

	private ListView listView;
	private SearchView searchView;

	@Override
	public void handleIntent(Intent intent) {
		roomId = intent.getStringExtra("roomid");
	}

	public void filterContacts(String searchStr) {
		// Example: remark "Ann", userName "Bob", peerId "1234". Query "An" matches on the remark
		// and "23" matches on the id. "Bo" matches nothing, because a non-empty remark hides the
		// user name. Matching is a case-sensitive contains.
		filteredContacts.clear();
		for (int i = 0; i < contacts.size(); i++) {
			String filter = "";
			Contact member = (Contact) contacts.get(i);
			if (!TextUtils.isEmpty(member.remark)) {
				filter = member.remark;
			} else if (!TextUtils.isEmpty(member.userName)) {
				filter = member.userName;
			}
			if (!TextUtils.isEmpty(filter)) {
				if (filter.contains(searchStr)) {
					filteredContacts.add(member);
				} else if (member.peerId.contains(searchStr)) {
					filteredContacts.add(member);
				}
			} else {
				if (member.peerId.contains(searchStr)) {
					filteredContacts.add(member);
				}
			}
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.contacts_pick_activity;
	}

	@Override
	public void initViews() {
		listView = (ListView) findViewById(R.id.lv_contacts_pick);
	}

	@Override
	public void initData() {
		adapter = new ContactPickAdapter(this, contacts, R.layout.contacts_pick_list_item);
		listView.setAdapter(adapter);
		// Must exist before any query arrives, since filterContacts clears it without a null
		// check.
		filteredContacts = new ArrayList();
		new LoadPickContactsTask(this).executeOnExecutor(ThreadPools.fixedPool);
		new LoadFilteredContactsTask(this).executeOnExecutor(ThreadPools.fixedPool);
	}

	@Override
	public void onBackClicked() {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	public void onToolbarReady() {
		setTitleRes(R.string.contacts_pick_toolbar_title);
	}

	@Override
	public boolean onClose() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppController.addActivity(this);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The SearchView is wired each time the menu is prepared, so its listeners are still
		// present after the menu is rebuilt.
		searchView = (SearchView) menu.findItem(R.id.option_menu_search).getActionView();
		searchView.setInputType(InputType.TYPE_CLASS_TEXT);
		searchView.setQueryHint(getString(R.string.search_input_keyword));
		searchView.setSubmitButtonEnabled(true);
		searchView.setOnQueryTextListener(this);
		searchView.setOnCloseListener(this);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onQueryTextChange(String text) {
		if (TextUtils.isEmpty(text)) {
			// The adapter is set on the list view again after every change, so the list redraws
			// from the new item list.
			adapter.setItems(contacts);
		} else {
			filterContacts(text);
			adapter.setItems(filteredContacts);
		}
		listView.setAdapter(adapter);
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.contacts_pick_option_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.option_menu_sort:
			showSortMenu();
			break;
		case R.id.option_menu_done:
			returnSelectedContacts();
			break;
		}
		// Handled items still fall through to the superclass.
		return super.onOptionsItemSelected(item);
	}

	private void returnSelectedContacts() {
		selectedContacts = adapter.getCheckedContacts();
		int count = selectedContacts.size();
		// One id per checked contact, in the adapter's order; with nothing checked an empty array
		// is still returned with RESULT_OK.
		String[] ids = new String[count];
		for (int i = 0; i < count; i++) {
			ids[i] = ((Contact) selectedContacts.get(i)).peerId;
		}
		Intent intent = new Intent();
		intent.putExtra("contacts", ids);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	public void showSortMenu() {
		final BottomSheet.Builder builder = new BottomSheet.Builder(this);
		builder.sheet(R.id.action_menu_sort_by_peerid, R.string.sort_by_peerid);
		builder.sheet(R.id.action_menu_sort_by_name, R.string.sort_by_name);
		builder.listener(new SortMenuListener(this));
		builder.show();
	}
}
