/*
 * Forwards every selected image to every recipient id passed as the first execute argument. The
 * constructor flag chooses between a copy and a plain forward. When done, it shows a toast on the
 * main thread.
 */
package org.rennenix.mixun.ui.gallery;

import android.os.AsyncTask;

import java.util.ArrayList;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.transfer.MessageSender;
import org.rennenix.mixun.util.ToastUtils;

/**
 * Forwards the selected images to the given recipients.
 */
class ShareImagesTask extends AsyncTask<ArrayList, Void, Void> {

	final GalleryActivity activity;

	/**
	 * When true, each image goes out through forwardMessageCopy; otherwise through forwardMessage.
	 */
	private boolean copyMode;

	public ShareImagesTask(GalleryActivity activity, boolean copyMode) {
		super();
		this.activity = activity;
		this.copyMode = copyMode;
	}

	@Override
	protected Void doInBackground(ArrayList... params) {

		@SuppressWarnings("unchecked")
		ArrayList<String> friends = (ArrayList<String>) params[0];
		ArrayList<GalleryImage> selected = new ArrayList<GalleryImage>();
		// The selection is copied before it is cleared, so the loop below still sees every
		// selected item.
		selected.addAll(GalleryManager.getInstance().getSelected());
		GalleryManager.getInstance().clearSelected();

		// One message per recipient and image pair: two recipients and three images give six
		// forwards.
		for (String jid : friends) {
			for (GalleryImage item : selected) {
				ExtraRecord record = DatabaseManager.getFileExtraStore().findByFileId(
						item.getFileId());
				if (copyMode) {
					MessageSender.forwardMessageCopy(jid, record);
				} else {
					MessageSender.forwardMessage(jid, record);
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		ToastUtils.showToast(activity, "已分享");
	}

}
