/*
 * Runs on a background thread: reads the FileEntity from the view tag, reports the upload result
 * for its fileId to the service manager, and on a true reply sets status 300005 and saves it.
 */
package org.rennenix.mixun.ui.room;

import android.view.View;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.FileEntity;

class SaveRunnable implements Runnable {
	final View view;
	final SaveClickListener clickListener;

	SaveRunnable(SaveClickListener clickListener, View view) {
		this.clickListener = clickListener;
		this.view = view;
	}

	@Override
	public void run() {
		FileEntity item = (FileEntity) view.getTag();
	
		// On a false reply nothing changes, so the item keeps its status and the row keeps its
		// current action.
		if (AppController.getServiceManager().reportUploadResult(item.fileId, "true")) {
				item.status = 300005;
				DatabaseManager.getRoomCloudFileStore().saveAndNotify(item);
		}
	}
}
