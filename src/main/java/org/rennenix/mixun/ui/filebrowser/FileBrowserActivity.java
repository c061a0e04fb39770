/*
 * Lets the user browse external storage, pick a file and choose to send or delete it, reopening at
 * the last directory visited. initViews creates the views and the adapter. initData then loads the
 * remembered path from SharedPreferences and fills the FileBrowserModel, and onPause writes
 * currentPath back, so prefs must be set before the activity first pauses. ItemClickListener
 * navigates or raises the send/delete dialog, and SortListener reorders fileList.files through the
 * sortBy methods.
 */
package org.rennenix.mixun.ui.filebrowser;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;

import java.io.File;
import java.util.Collections;
import java.util.Vector;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.ui.BaseActivity;

public class FileBrowserActivity extends BaseActivity {

	public static final String TAG = FileBrowserActivity.class.getSimpleName();
	public TextView pathView;
	public ListView listView;
	final FileBrowserModel fileList = new FileBrowserModel();
	String currentPath;
	/**
	 * The external storage root, used when no directory was saved or the saved one no longer
	 * exists.
	 */
	private String defaultPath;
	public FileBrowserAdapter adapter;
	private SharedPreferences prefs;
	private File lastDir;

	// 将带有单位的数值转换为相应的数值
	public Double parseSize(FileItem item) {
		// Removes uppercase letters from the size text, parses the rest and scales it by the unit.
		// For example, "512KB" becomes 512 × 1024 = 524288, and "300B" stays 300. A leftover
		// non-numeric character makes Double.parseDouble throw NumberFormatException, which ends
		// the sort.
		String sizeString = item.getSize();
		StringBuffer temp = new StringBuffer("");

		for (int i = 0; i < sizeString.length(); i++) {
			char c = sizeString.charAt(i);
			if (!(c > 'A' && c < 'Z')) {
				temp.append(sizeString.charAt(i));
			}
		}

		double size = Double.parseDouble(temp.toString());
		if (sizeString.contains("GB")) {
			size = size * 1024 * 1024 * 1024;
		} else if (sizeString.contains("MB")) {
			size = size * 1024 * 1024;
		} else if (sizeString.contains("KB")) {
			size = size * 1024;
		} else if (sizeString.contains("B")) {
		}
		return size;
	}

	@Override
	public int getLayoutId() {
		return R.layout.file_browser_activity;
	}

	@Override
	public void initViews() {

		// initData reads defaultPath, pathView and adapter, so this method has to run before
		// initData.
		defaultPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		adapter = new FileBrowserAdapter(this, this);
		listView = (ListView) findViewById(R.id.list);
		pathView = (TextView) findViewById(R.id.path);
	}

	@Override
	public void initData() {
		prefs = getSharedPreferences("mixun_last_open_dir", MODE_PRIVATE);
		// Uses defaultPath when nothing has been stored under "dir".
		currentPath = prefs.getString("dir", defaultPath);
		lastDir = new File(currentPath);
		// Only a saved path that no longer exists is replaced by defaultPath.
		if (!lastDir.isDirectory() && !lastDir.exists()) {
			currentPath = defaultPath;
		}
		pathView.setText(currentPath);
		fileList.changeDirectory(currentPath);
		listView.setAdapter(adapter);
	}

	@Override
	public void afterInit() {
		listView.setOnItemClickListener(new ItemClickListener(this));
	}

	@Override
	public void onBackClicked() {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppController.addActivity(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.filebrowser_option_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.option_menu_sort:
			showSortMenu();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves the directory on screen so the next initData reopens it; commit writes
		// synchronously before onPause returns.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("dir", currentPath);
		editor.commit();
	}

	@Override
	public void onToolbarReady() {
		setTitleRes(R.string.cloudfile_choose_actionbar_title);
	}

	public void sortByName() {
		NameComparator nameComparator = new NameComparator(this);
		Collections.sort(fileList.files, nameComparator);
		adapter.notifyDataSetChanged();
	}

	public void sortByTime() {
		TimeComparator timeComparator = new TimeComparator(this);
		Collections.sort(fileList.files, timeComparator);
		// 倒序排列
		Vector vec = new Vector();
		// Reverses the ascending order so the greatest date text comes first; [a, b, c] becomes
		// [c, b, a].
		for (int i = fileList.files.size() - 1; i >= 0; i--) {
			vec.add(fileList.files.elementAt(i));
		}
		fileList.files.clear();
		for (int i = 0; i < vec.size(); i++) {
			fileList.files.add(vec.get(i));
		}
		vec.clear();
		adapter.notifyDataSetChanged();
	}

	public void sortBySize() {
		SizeComparator sizeComparator = new SizeComparator(this);
		Collections.sort(fileList.files, sizeComparator);
		adapter.notifyDataSetChanged();
	}

	public void showSortMenu() {
		// The id of each sheet entry is the value SortListener receives and switches on.
		BottomSheet.Builder builder = new BottomSheet.Builder(this);
		builder.sheet(R.id.action_menu_sort_by_time, R.string.sort_by_time);
		builder.sheet(R.id.action_menu_sort_by_name, R.string.sort_by_name);
		builder.sheet(R.id.action_menu_sort_by_size, R.string.sort_by_size);
		builder.listener(new SortListener(this));
		builder.show();
	}
}
