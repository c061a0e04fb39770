/*
 * A long press on an image switches the shared gallery into SHARE mode, which notifies the mode
 * listeners.
 */
package org.rennenix.mixun.ui.gallery;

import android.view.View;

class ItemLongClickListener implements View.OnLongClickListener {

	final GalleryAdapter adapter;

	ItemLongClickListener(GalleryAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public boolean onLongClick(View v) {
		GalleryManager.getInstance().setMode(GalleryMode.SHARE);
		// Returning false reports the long press as not consumed.
		return false;
	}

}
