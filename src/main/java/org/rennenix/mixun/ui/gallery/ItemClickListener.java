/*
 * Opens ImagePreviewActivity2 for the tapped image and passes its file id under the "fileid"
 * extra. The adapter attaches this listener in every mode.
 */
package org.rennenix.mixun.ui.gallery;

import android.content.Intent;
import android.view.View;

class ItemClickListener implements View.OnClickListener {

	final GalleryAdapter adapter;

	ItemClickListener(GalleryAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		GalleryImage item = (GalleryImage) v.getTag();
		if (item != null) {
			Intent intent = new Intent();
			intent.putExtra("fileid",
					item.getFileId());
			intent.setClass(adapter.activity, ImagePreviewActivity2.class);
			adapter.activity.startActivity(intent);
		}
	}
	
}
