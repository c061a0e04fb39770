/*
 * Deletes the selected images in the background. For each selected gallery image that has a
 * database record, it removes the thumbnail file and drops the item from the shared GalleryManager
 * list, then clears the selection. Back on the main thread it shows a toast and refreshes the
 * fragment's adapter and the action bar, but only if the activity can still be reached through its
 * weak reference.
 */
package org.rennenix.mixun.ui.gallery;

import android.os.AsyncTask;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.util.ToastUtils;

/**
 * Deletes the selected images' thumbs and update the gallery.
 */
class DeleteImagesTask extends AsyncTask<Void, Void, Void> {

	/**
	 * A weak reference, so a finished or destroyed activity is not kept alive by the running task.
	 */
	private final WeakReference<GalleryActivity> activityRef;

	public DeleteImagesTask(GalleryActivity activity) {
		super();
		activityRef = new WeakReference<GalleryActivity>(activity);
	}

	@Override
	protected Void doInBackground(Void... params) {
		final List<GalleryImage> selected = GalleryManager.getInstance()
				.getSelected();
		for (GalleryImage item : selected) {
			ExtraRecord r = DatabaseManager.getFileExtraStore().findByFileId(item.getFileId());
			// Items with no record stay in both lists until the selection is cleared below.
			if (r != null) {
				File thumb = new File(r.getThumbPath());
				if (thumb.exists() && thumb.isFile()) {
					thumb.delete();
				}
				GalleryManager.getInstance().removeItem(item);
			}
		}
		// This runs only after the loop, because the loop iterates the manager's live selected
		// list.
		GalleryManager.getInstance().clearSelected();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		GalleryActivity activity = activityRef.get();
		if (activity != null) {
			ToastUtils.showLong(R.string.image_gallery_delete_success);
			activity.galleryFragment.refreshAdapter();
			activity.updateActionBar();
		}
	}
}
