/*
 * Asks for confirmation before deleting the selected gallery images; the deletion itself starts
 * only from DeleteConfirmListener after the user confirms.
 */
package org.rennenix.mixun.ui.gallery;

import android.view.View;

import org.rennenix.mixun.R;
import org.rennenix.mixun.util.DialogUtil;

class DeleteClickListener implements View.OnClickListener {
	final GalleryActivity activity;

	DeleteClickListener(GalleryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		DialogUtil.showConfirmDialog(this.activity, R.string.image_gallery_delete_tip,
				new DeleteConfirmListener(this));
	}
}
