/*
 * Room-picking screen for forwarding a cloud file. It stores the file's metadata from the intent,
 * loads every room through LoadRoomsTask into RoomPickAdapter, and filters the rooms by name as
 * the search text changes. LoadRoomsTask writes allRooms and drives the adapter from outside, so
 * those fields are package-visible. ForwardToRoomTask reads fileType and filePath from this
 * activity. Submitting a search only returns false.
 */
package org.rennenix.mixun.ui.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.task.ThreadPools;
import org.rennenix.mixun.ui.BaseActivity;

public class CloudFileForwardRoomActivity extends BaseActivity implements
		SearchView.OnCloseListener, SearchView.OnQueryTextListener {
	public static final String LOG_TAG = CloudFileForwardRoomActivity.class
			.getSimpleName();
	List allRooms = null;
	/**
	 * Cleared and refilled by filterRooms, so the adapter keeps showing the same list object.
	 */
	private List filteredRooms = null;

	// 界面列表和适配器
	private ListView listView;
	RoomPickAdapter adapter;
	private SearchView searchView;
	// fileName,fileId,fileLength,fileHash,encryptKey,encryptNonce,
	// fileType,filePath;
	String fileName, fileId, fileLength, fileHash, encryptKey, encryptNonce,
			fileType, filePath;

	@Override
	public void handleIntent(Intent paramIntent) {
		// Uses the same extra keys as the contact picker, including "encyrptnonce".
		// ForwardToRoomTask later reads fileType and filePath from these fields.
		fileName = paramIntent.getStringExtra("filename");
		fileId = paramIntent.getStringExtra("fileid");
		fileHash = paramIntent.getStringExtra("filehash");
		fileLength = paramIntent.getStringExtra("filelength");

		encryptKey = paramIntent.getStringExtra("encryptkey");
		encryptNonce = paramIntent.getStringExtra("encyrptnonce");

		fileType = paramIntent.getStringExtra("filetype");
		filePath = paramIntent.getStringExtra("filepath");
	}

	/**
	 * Only roomName is searched, so a room with a null or empty name never matches. The test is a
	 * case-sensitive substring: query "dev" keeps "devops" and drops "Dev". Leaves filteredRooms
	 * empty while allRooms is still null.
	 */
	public void filterRooms(String paramString) {
		filteredRooms.clear();
		if (allRooms == null) {
			return;
		}
		for (int index = 0; index < allRooms.size(); index++) {
			String str = "";
			RoomEntity roomEntity = (RoomEntity) allRooms.get(index);
			if (!TextUtils.isEmpty(roomEntity.roomName)) {
				str = roomEntity.roomName;
			}
			if (!TextUtils.isEmpty(str) && str.contains(paramString)) {
				filteredRooms.add(roomEntity);
			}
		}
	}

	@Override
	public int getLayoutId() {
		// This screen uses the contacts_pick_activity layout and its lv_contacts_pick list.
		return R.layout.contacts_pick_activity;
	}

	@Override
	public void initViews() {
		this.listView = ((ListView) findViewById(R.id.lv_contacts_pick));
	}

	@Override
	public void initData() {
		// The adapter is attached before the rooms load; LoadRoomsTask fills it when it finishes.
		this.adapter = new RoomPickAdapter(this);
		this.listView.setAdapter(this.adapter);
		this.filteredRooms = new ArrayList<RoomEntity>();
		new LoadRoomsTask(this).executeOnExecutor(ThreadPools.fixedPool,
				new String[0]);
	}

	@Override
	public void onBackClicked() {
		this.onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Back navigation reports RESULT_CANCELED (0).
		this.setResult(0);
		super.onBackPressed();
	}

	@Override
	public boolean onClose() {
		// Restores the full room list when the search closes.
		this.adapter.setItems(this.allRooms);
		this.listView.setAdapter(this.adapter);
		return false;
	}

	@Override
	public boolean onContextItemSelected(MenuItem paramMenuItem) {
		return super.onContextItemSelected(paramMenuItem);
	}

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		AppController.addActivity(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu paramContextMenu,
			View paramView, ContextMenu.ContextMenuInfo paramContextMenuInfo) {
		super.onCreateContextMenu(paramContextMenu, paramView,
				paramContextMenuInfo);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu paramMenu) {
		this.getMenuInflater().inflate(R.menu.room_pick_option_menu, paramMenu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu paramMenu) {
		MenuItem item = paramMenu.findItem(R.id.option_menu_search);
		searchView = (SearchView) item.getActionView();
		searchView.setInputType(InputType.TYPE_CLASS_TEXT);
		searchView.setQueryHint(getString(R.string.search_input_keyword));
		searchView.setSubmitButtonEnabled(true);
		searchView.setOnQueryTextListener(this);
		searchView.setOnCloseListener(this);
		return super.onPrepareOptionsMenu(paramMenu);
	}

	@Override
	public boolean onQueryTextChange(String paramString) {
		// An empty query shows allRooms unfiltered. Any other query rebuilds filteredRooms first.
		if (TextUtils.isEmpty(paramString)) {
			this.adapter.setItems(this.allRooms);
		} else {
			filterRooms(paramString);
			this.adapter.setItems(this.filteredRooms);
		}
		this.listView.setAdapter(this.adapter);
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String paramString) {
		// Returning false leaves submit to SearchView's default handling; no forward starts here.
		return false;
	}

	@Override
	public void onToolbarReady() {
		setTitleRes(R.string.cloudfile_forward_choose_room);
	}
}
