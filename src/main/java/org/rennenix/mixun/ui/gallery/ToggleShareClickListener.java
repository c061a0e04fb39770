/*
 * Toggles the gallery between DISPLAY and SHARE, leaving CHOOSE unchanged, and clears the
 * selection in every mode after the switch so each new mode starts with nothing selected.
 */
package org.rennenix.mixun.ui.gallery;

import android.view.View;

class ToggleShareClickListener implements View.OnClickListener {
	final GalleryActivity activity;

	ToggleShareClickListener(GalleryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		GalleryMode mode = GalleryManager.getInstance().getMode();
		if (GalleryMode.SHARE == mode) {
			GalleryManager.getInstance().setMode(GalleryMode.DISPLAY);
		} else if (GalleryMode.DISPLAY == mode) {
			GalleryManager.getInstance().setMode(GalleryMode.SHARE);
		}
		GalleryManager.getInstance().clearSelected();
	}
}
