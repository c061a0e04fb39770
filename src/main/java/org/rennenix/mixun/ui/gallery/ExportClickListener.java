/*
 * Starts ExportImagesTask for the gallery on the shared fixed thread pool as soon as the export
 * button is tapped, with no confirmation step.
 */
package org.rennenix.mixun.ui.gallery;

import android.view.View;

import org.rennenix.mixun.task.ThreadPools;

class ExportClickListener implements View.OnClickListener {
	final GalleryActivity activity;

	ExportClickListener(GalleryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		new ExportImagesTask(this.activity).executeOnExecutor(
				ThreadPools.fixedPool, new Void[0]);
	}
}
