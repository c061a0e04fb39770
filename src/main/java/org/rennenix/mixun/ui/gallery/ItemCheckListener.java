/*
 * Mirrors a grid checkbox into the shared selection and refreshes the activity's action bar after
 * every change.
 */
package org.rennenix.mixun.ui.gallery;

import android.widget.CompoundButton;

class ItemCheckListener implements CompoundButton.OnCheckedChangeListener {

	final GalleryAdapter adapter;

	ItemCheckListener(GalleryAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		// The item comes from the tag bindItem set; a checkbox without a tag is ignored.
		GalleryImage item = (GalleryImage) buttonView.getTag();
		if (item != null) {
			if (isChecked) {
				GalleryManager.getInstance().selectItem(item);
				adapter.activity.updateActionBar();
			} else {
				GalleryManager.getInstance().deselectItem(item);
				adapter.activity.updateActionBar();
			}
		}
	}

}
