/*
 * Loads chat image records and turns them into gallery items. doInBackground lists the records of
 * one type and keeps those whose date key parses as an integer and whose thumbnail file exists. It
 * formats each key for display and gives items a group id per distinct key. onPostExecute merges
 * the items into GalleryManager, sorts them newest first, and, if the fragment and its activity
 * remain, dismisses the dialog, builds the adapter and attaches it with a scroll listener.
 */
package org.rennenix.mixun.ui.gallery;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.rennenix.mixun.R;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.ui.custom.LoadingDialog;

/**
 * Loads the chat image records and wraps them as gallery items.
 */
class LoadImagesTask extends AsyncTask<Void, Void, Void> {

	private final WeakReference<GalleryFragment> fragmentRef;

	private LoadingDialog progressDialog;

	/**
	 * Maps each date key to its group id, so all items sharing a key end up under one header.
	 */
	private Map<String, Integer> dateIndex = new HashMap<String, Integer>();

	/**
	 * Group ids start at 1 and grow by one for each new key. Keys A, B, A get ids 1, 2, 1.
	 */
	private int nextIndex = 1;

	/**
	 * Filled on the background thread and handed to the shared manager only in onPostExecute, on
	 * the main thread.
	 */
	private final List<GalleryImage> loadedItems = new ArrayList<GalleryImage>();
	
	public LoadImagesTask(GalleryFragment fragment) {
		super();
		fragmentRef = new WeakReference<GalleryFragment>(fragment);
	}

	@Override
	protected Void doInBackground(Void... params) {
		List<ExtraRecord> records = DatabaseManager.getFileExtraStore().listByType(100004);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日");
		for (ExtraRecord item : records) {
			// Group records take their extraId as the group title; others get null.
			String groupTitle = item.isGroup() ? item.extraId : null;
			try {
				// The date key is stored in encryptFilePath, and records whose key is not an
				// integer are skipped.
				Integer.parseInt(item.encryptFilePath);
			} catch (NumberFormatException e) {
				continue;
			} catch (Exception e) {
				continue;
			}
			String dateText = "";
			try {
				dateText = sdf2.format(sdf.parse(item.encryptFilePath));
			} catch (ParseException e) {
				e.printStackTrace();
				// If parsing fails, the header shows the raw key instead.
				dateText = item.encryptFilePath;
			}
			File temp = new File(item.getThumbPath());
			// Records whose thumbnail is missing or is not a regular file never become items.
			if (!temp.exists() || !temp.isFile()) {
				continue;
			} else {
				GalleryImage photo = new GalleryImage(null,
						item.getFileDirPath(), item.getThumbPath(), dateText,
						item.encryptFilePath, groupTitle, item.fileId);
				loadedItems.add(photo);
				if (!dateIndex.containsKey(item.encryptFilePath)) {
					photo.setGroupId(nextIndex);
					dateIndex.put(item.encryptFilePath, nextIndex);
					nextIndex++;
				} else {
					photo.setGroupId(dateIndex.get(item.encryptFilePath));
				}
			}
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// addItem skips items already held, so a repeat load adds only new ones.
		for (GalleryImage photo : loadedItems) {
			GalleryManager.getInstance().addItem(photo);
		}
		// Newest dates first
		Collections.sort(GalleryManager.getInstance().getItems(),
				new DateDescComparator(this));
		GalleryFragment fragment = fragmentRef.get();
		if (fragment != null) {
			// The dialog exists only if the fragment was alive in onPreExecute.
			progressDialog.dismiss();
			GalleryActivity activity = (GalleryActivity) fragment.getActivity();
			if (activity != null) {
				activity.updateActionBar();
				// The adapter wraps the manager's live list, so later changes to that list appear
				// after notifyDataSetChanged.
				fragment.galleryAdapter = new GalleryAdapter(
						fragment.getActivity(), GalleryManager.getInstance()
								.getItems(), R.layout.image_gallery_list_item);
				fragment.gridView.setAdapter(fragment.galleryAdapter);
				// Attached after galleryAdapter is assigned, because the listener reads that field
				// on every state change.
				fragment.gridView.setOnScrollListener(new GalleryScrollListener(this, fragment));
				fragment.galleryAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onPreExecute() {
		Fragment fragment = fragmentRef.get();
		if (fragment != null) {
			progressDialog = new LoadingDialog(fragment.getActivity());
			progressDialog.setMessage(R.string.image_gallery_load_image);
			progressDialog.show();
		}
		super.onPreExecute();
	}
}
