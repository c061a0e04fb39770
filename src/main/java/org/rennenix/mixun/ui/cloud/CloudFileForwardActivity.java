/*
 * Lets the user tick one or more contacts to receive a cloud file and then confirm the forward.
 * handleIntent copies the file's metadata into package fields. initData starts LoadContactsTask,
 * which fills allContacts and hands it to ReceiverListAdapter, and the search view swaps the
 * adapter between allContacts and filteredContacts. Ticks live in the adapter's map keyed by
 * peerId, so confirmForward reads them back, lists their names in a dialog and attaches
 * ForwardStartListener to its confirm button. ForwardFilesTask and SortOptionListener read and
 * change these package fields directly.
 */
package org.rennenix.mixun.ui.cloud;

import android.app.AlertDialog;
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
import android.widget.Toast;

import com.cocosw.bottomsheet.BottomSheet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.task.ThreadPools;
import org.rennenix.mixun.ui.BaseActivity;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.StringUtils;

public class CloudFileForwardActivity extends BaseActivity implements
		SearchView.OnCloseListener, SearchView.OnQueryTextListener {
	public static final String LOG_TAG = CloudFileForwardActivity.class
			.getSimpleName();
	// fileName,fileId,fileHash,fileLength,encryptKey,encryptNonce,
	// fileType,filePath,
	String fileName, fileId, fileLength, fileHash, encryptKey, encryptNonce,
			fileType, filePath;
	// 全部联系人、过滤后的联系人
	List allContacts = null;
	/**
	 * Created empty in initData and refilled in place by filterContacts, so the adapter can keep
	 * pointing at the same list object.
	 */
	private List filteredContacts = null;
	/**
	 * Snapshot taken by confirmForward and read later by ForwardFilesTask; ticks changed after the
	 * dialog opens only reach it if confirmForward runs again.
	 */
	List selectedReceivers = null;
	// 界面列表和适配器
	private ListView listView;
	/**
	 * Package-visible because LoadContactsTask and SortOptionListener call the adapter directly.
	 */
	ReceiverListAdapter adapter;
	private SearchView searchView;

	/**
	 * Takes a fresh copy of the ticked contacts. With none it only shows a toast; otherwise it
	 * builds a confirmation dialog and leaves the sending to the confirm button's listener.
	 */
	private void confirmForward() {

		selectedReceivers = adapter.getSelectedContacts();
		if (selectedReceivers.size() == 0) {
			// 请至少选择一个接收人
			Toast.makeText(this,
					getString(R.string.cloudfile_forward_no_receiver),
					Toast.LENGTH_SHORT).show();
		} else {
			// 让用户确认一下接受人是谁
			StringBuilder sb = new StringBuilder();
			for (Iterator iterator = selectedReceivers.iterator(); iterator
					.hasNext();) {
				Contact contact = (Contact) iterator.next();
				// 获取联系人昵称
				sb.append(StringUtils.getDisplayName(contact) + "、");
			}
			// Each name is followed by 、, so dropping the last char removes the trailing
			// separator: two receivers give "a、b、" and then "a、b". The list is non-empty here, so
			// sb always has at least one char.
			String names = sb.substring(0, sb.length() - 1);
			Logger.info(LOG_TAG, "names: " + names);
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(getString(R.string.cloudfile_forward_dialog_title));
			// 注意此处msg根据filetype的不同而定
			String msg = null;
			// fileType must not be null, since equals is called on it. Images are described by the
			// fixed word 图片, and any other type by 文件： plus the file name.
			if (fileType.equals("image")) {
				msg = String.format(
						getString(R.string.cloudfile_forward_dialog_message),
						"图片", names);
			} else {
				msg = String.format(
						getString(R.string.cloudfile_forward_dialog_message),
						"文件：" + fileName, names);
			}
			alertDialog.setMessage(msg);
			alertDialog.setPositiveButton(
					getString(R.string.global_action_confirm),
					new ForwardStartListener(this));
			alertDialog.setNegativeButton(
					getString(R.string.global_action_cancel),
					new CancelDialogListener(this));
			alertDialog.create();
			alertDialog.show();
		}
	}

	@Override
	public void handleIntent(Intent paramIntent) {
		// The extra keys must match what the sender put in; the nonce is read under "encyrptnonce"
		// exactly as spelled. All values stay Strings, and fileLength is parsed only later in
		// ForwardFilesTask.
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
	 * Rebuilds filteredContacts from allContacts, leaving it empty until they are loaded. The label is the
	 * remark, else the userName. A contact matches when its label contains the query, or failing
	 * that when its peerId does, so each contact is added at most once. Matching is a
	 * case-sensitive substring test. Example: query "12" matches remark "work" with peerId "81234"
	 * through the peerId branch.
	 */
	public void filterContacts(String paramString) {
		filteredContacts.clear();
		if (allContacts == null) {
			return;
		}
		for (int index = 0; index < allContacts.size(); index++) {
			String str = "";
			Contact contact = (Contact) allContacts.get(index);
			if (!TextUtils.isEmpty(contact.remark)) {
				str = contact.remark;
			} else if (!TextUtils.isEmpty(contact.userName)) {
				str = contact.userName;
			}
			if (!TextUtils.isEmpty(str)) {
				if (!str.contains(paramString)) {
					if (contact.peerId.contains(paramString)) {
						filteredContacts.add(contact);
					}
				} else {
					filteredContacts.add(contact);
				}
			} else if (contact.peerId.contains(paramString)) {
				filteredContacts.add(contact);
			}
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.receiver_pick_activity;
	}

	@Override
	public void initViews() {
		this.listView = ((ListView) findViewById(R.id.lv_contacts_receiver_pick));
	}

	@Override
	public void initData() {
		// The adapter is attached before any data exists, and getCount returns 0 while its list is
		// null, so the list stays empty until LoadContactsTask finishes.
		this.adapter = new ReceiverListAdapter(this);
		this.listView.setAdapter(this.adapter);
		this.filteredContacts = new ArrayList();
		new LoadContactsTask(this).executeOnExecutor(ThreadPools.fixedPool,
				new String[0]);
	}

	@Override
	public void onBackClicked() {
		this.onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Result code 0 is Activity.RESULT_CANCELED, so a caller waiting for a result sees the
		// pick as cancelled.
		this.setResult(0);
		super.onBackPressed();
	}

	@Override
	public boolean onClose() {
		// Closing the search restores the full list. Returning false lets SearchView run its
		// default close handling.
		this.adapter.setItems(this.allContacts);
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
		this.getMenuInflater().inflate(R.menu.contacts_pick_option_menu,
				paramMenu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
		int id = paramMenuItem.getItemId();
		switch (id) {
		case R.id.option_menu_sort:
			showSortDialog();
			break;
		case R.id.option_menu_done:
			confirmForward();
			break;
		}
		// Handled items still fall through to the superclass, so the base activity sees every menu
		// click.
		return super.onOptionsItemSelected(paramMenuItem);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu paramMenu) {
		MenuItem item = paramMenu.findItem(R.id.option_menu_search);
		// This may run each time the menu is prepared; every run fetches the action view again and
		// reattaches this activity as its listeners.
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
		// An empty query shows allContacts directly and skips filtering. Setting the adapter again
		// makes the ListView rebuild its rows for the swapped list.
		if (TextUtils.isEmpty(paramString)) {
			this.adapter.setItems(this.allContacts);
		} else {
			filterContacts(paramString);
			this.adapter.setItems(this.filteredContacts);
		}
		this.listView.setAdapter(this.adapter);
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String paramString) {
		// Submitting the search acts like the done item and opens the same confirmation.
		confirmForward();
		return false;
	}

	@Override
	public void onToolbarReady() {
		this.setTitleRes(R.string.contacts_pick_toolbar_title);
	}

	/**
	 * The item ids given to sheet() are what SortOptionListener receives as which.
	 */
	public void showSortDialog() {
		BottomSheet.Builder dialog = new BottomSheet.Builder(this);
		dialog.sheet(R.id.action_menu_sort_by_peerid,
				R.string.sort_by_peerid);
		dialog.sheet(R.id.action_menu_sort_by_name, R.string.sort_by_name);
		dialog.listener(new SortOptionListener(this));
		dialog.show();
	}

}
