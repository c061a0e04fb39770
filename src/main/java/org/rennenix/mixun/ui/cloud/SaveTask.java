/*
 * Reports a successful upload to the service manager for the record tagged on the tapped view.
 * Only when that call returns true does the status become 300005 and get saved.
 */
package org.rennenix.mixun.ui.cloud;

import android.view.View;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.FileRecord;

class SaveTask implements Runnable{
	final SaveClickListener listener;
	final View view;
	SaveTask(SaveClickListener listener,View view){
		this.listener = listener;
		this.view = view;
	}
	@Override
	public void run() {
		FileRecord bean = (FileRecord) view.getTag();
		boolean result = AppController.getServiceManager().reportUploadResult(bean.fileId, "true");
		if (result) {
			bean.status = 300005;
			DatabaseManager.getCloudFileStore().saveAndNotify(bean);
		}
	}
	
}
