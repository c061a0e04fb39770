/*
 * Lets the user browse external storage and pick a file, starting at the storage root on every
 * visit. The FileBrowserModel in fileList holds the current listing. CertFileAdapter draws
 * fileList.files, and CertItemClickListener either moves between directories or confirms a file
 * choice. The sort sheet's CertSortListener calls back into the sortBy methods, which reorder
 * fileList.files in place and then refresh the adapter. parseSize turns the displayed size text
 * into a byte count for CertSizeComparator.
 */
package org.rennenix.mixun.ui.filebrowser;

import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;

import java.util.Collections;
import java.util.Vector;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.ui.BaseActivity;

public class CertFileBrowserActivity extends BaseActivity {

	public static final String TAG = CertFileBrowserActivity.class.getSimpleName();
	public TextView pathView;
	public ListView listView;
	/**
	 * This listing is shared by the adapter, the click listener and the comparators, and its files
	 * Vector is sorted in place.
	 */
	final FileBrowserModel fileList = new FileBrowserModel();
	/**
	 * Holds the directory shown now; CertItemClickListener and CertConfirmListener read and
	 * overwrite it directly.
	 */
	String currentPath;
	public CertFileAdapter adapter;

	// 将带有单位的数值转换为相应的数值
	public Double parseSize(FileItem item) {
		// Removes uppercase letters from the size text, parses what is left and scales it by the
		// unit. For example, "1.5MB" becomes "1.5", and 1.5 × 1024 × 1024 = 1572864. If anything
		// non-numeric is left, Double.parseDouble throws NumberFormatException.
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

		// Always opens at the external storage root; nothing from an earlier visit is restored.
		currentPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		adapter = new CertFileAdapter(this, this);
		listView = (ListView) findViewById(R.id.list);
		pathView = (TextView) findViewById(R.id.path);

		pathView.setText(currentPath);
		// The model is loaded before the adapter is attached, because getCount reads
		// fileList.files.
		fileList.changeDirectory(currentPath);
		listView.setAdapter(adapter);
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void afterInit() {
		listView.setOnItemClickListener(new CertItemClickListener(this));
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
	public void onToolbarReady() {
		setTitleRes(R.string.cloudfile_choose_actionbar_title);
	}

	public void sortByName() {
		CertNameComparator nameComparator = new CertNameComparator(this);
		Collections.sort(fileList.files, nameComparator);
		// Sorting changes the Vector in place, so the ListView redraws only after this
		// notification.
		adapter.notifyDataSetChanged();
	}

	public void sortByTime() {
		CertTimeComparator timeComparator = new CertTimeComparator(this);
		Collections.sort(fileList.files, timeComparator);
		// 倒序排列
		Vector vec = new Vector();
		// Reverses the ascending order through a temporary Vector so the greatest date text comes
		// first; [a, b, c] becomes [c, b, a].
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
		CertSizeComparator sizeComparator = new CertSizeComparator(this);
		Collections.sort(fileList.files, sizeComparator);
		adapter.notifyDataSetChanged();
	}

	public void showSortMenu() {
		// The id of each sheet entry is the value CertSortListener receives and switches on.
		BottomSheet.Builder builder = new BottomSheet.Builder(this);
		builder.sheet(R.id.action_menu_sort_by_time, R.string.sort_by_time);
		builder.sheet(R.id.action_menu_sort_by_name, R.string.sort_by_name);
		builder.sheet(R.id.action_menu_sort_by_size, R.string.sort_by_size);
		builder.listener(new CertSortListener(this));
		builder.show();
	}
}
