/*
 * Exports the selected images. onPreExecute shows a loading dialog. doInBackground decrypts each
 * selected item's stored file with its record's nonce and key, and writes the bytes under
 * StoragePaths.imagesDir as a .jpg named by the file hash. It publishes a 1-based counter for each
 * item, which onProgressUpdate turns into a message against the selected count. onPostExecute
 * dismisses the dialog and toasts the target directory. The dialog is created and touched only
 * while the activity is still reachable.
 */
package org.rennenix.mixun.ui.gallery;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.StoragePaths;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.transfer.FileCipher;
import org.rennenix.mixun.ui.custom.LoadingDialog;
import org.rennenix.mixun.util.BitmapUtils;
import org.rennenix.mixun.util.ToastUtils;

/**
 * Decrypts the selected images and exports them as JPEG files.
 */
class ExportImagesTask extends AsyncTask<Void, Integer, Void> {

	private final WeakReference<GalleryActivity> activityRef;

	/**
	 * Set in onPreExecute, and read later by the progress and completion callbacks on the main
	 * thread.
	 */
	private LoadingDialog progressDialog;

	public ExportImagesTask(GalleryActivity activity) {
		super();
		activityRef = new WeakReference<GalleryActivity>(activity);
	}

	@Override
	protected Void doInBackground(Void... params) {
		final List<GalleryImage> selected = GalleryManager.getInstance()
				.getSelected();
		int i = 0;
		for (GalleryImage item : selected) {
			// The pre-increment makes the counter 1-based: three selected items publish 1, 2, 3.
			// Items skipped below still advance it.
			publishProgress(++i);
			final ExtraRecord record = DatabaseManager.getFileExtraStore().findByFileId(
					item.getFileId());
			if (record != null) {
				byte[] data = FileCipher.decryptFileToBytes(
						record.getThumbPath(), record.fileNonce,
						record.fileKey);
				// A null decryption result skips this item without stopping the export of the
				// rest.
				if (data != null) {
					BitmapUtils.writeBytes(data,
							StoragePaths.imagesDir + record.fileHash + ".jpg");
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		GalleryActivity activity = activityRef.get();
		if (activity != null) {
			progressDialog.dismiss();
			ToastUtils.showLong(String.format(
					activity.getString(R.string.image_gallery_export_success),
					StoragePaths.imagesDir));
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		GalleryActivity activity = activityRef.get();
		if (activity != null) {
			// Formats the current index and the selection size into the progress text, for example
			// 2 and 5 while working on the second of five items.
			String tip = String.format(
					activity.getString(R.string.image_gallery_export_process),
					String.valueOf(values[0]),
					String.valueOf(GalleryManager.getInstance().selectedCount()));
			progressDialog.setMessage(tip);
		}
	}

	@Override
	protected void onPreExecute() {
		GalleryActivity activity = activityRef.get();
		if (activity != null) {
			progressDialog = new LoadingDialog(activity);
			progressDialog.setMessage(R.string.image_gallery_export_tip);
			progressDialog.show();
		}
		super.onPreExecute();
	}
}
