/*
 * Opens ShareActivity for the current selection, passing the selected count and, when exactly one
 * image is chosen, its file id; request code 2 brings the result back to
 * GalleryActivity.onActivityResult, which starts the share task.
 */
package org.rennenix.mixun.ui.gallery;

import android.content.Intent;
import android.view.View;

import org.rennenix.mixun.ui.share.ShareActivity;

class ShareClickListener implements View.OnClickListener {
	final GalleryActivity activity;

	ShareClickListener(GalleryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		int count = GalleryManager.getInstance().selectedCount();
		Intent intent = new Intent();
		intent.setClass(this.activity, ShareActivity.class);
		intent.setAction("org.rennenix.mixun.share");
		intent.putExtra("inner_share_count", count);
		if (count == 1)
			intent.putExtra("fileid", ((GalleryImage) GalleryManager
					.getInstance().getSelected().get(0)).getFileId());
		this.activity.startActivityForResult(intent, 2);
	}
}
