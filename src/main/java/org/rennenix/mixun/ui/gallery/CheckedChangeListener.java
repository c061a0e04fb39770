/*
 * Applies the preview checkbox to the shared gallery selection, using the GalleryImage stored as
 * the checkbox tag. Checking the first image while in DISPLAY switches the mode to SHARE, and
 * unchecking the last one while in SHARE switches back to DISPLAY; otherwise only the activity
 * title is refreshed.
 */
package org.rennenix.mixun.ui.gallery;

import android.widget.CompoundButton;

class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	final ImagePreviewActivity2 activity;

	CheckedChangeListener(ImagePreviewActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		GalleryImage image = (GalleryImage) buttonView.getTag();
		if (image != null) {
			GalleryMode mode = GalleryManager.getInstance().getMode();
			if (isChecked) {
				GalleryManager.getInstance().selectItem(image);
				if ((mode == GalleryMode.DISPLAY)
						&& (GalleryManager.getInstance().selectedCount() == 1))
					GalleryManager.getInstance().setMode(GalleryMode.SHARE);
				else
					this.activity.updateTitle();
			} else {
				GalleryManager.getInstance().deselectItem(image);
				if ((mode == GalleryMode.SHARE)
						&& (GalleryManager.getInstance().selectedCount() == 0))
					GalleryManager.getInstance().setMode(GalleryMode.DISPLAY);
				else
					this.activity.updateTitle();
			}
		}
	}
}
