/*
 * Background job that reads the record from the tapped button's tag and asks the service manager
 * to accept that file. It passes the record's fields and the stored decrypted password. Only on
 * success does the status become 300007 and get saved.
 */
package org.rennenix.mixun.ui.cloud;

import android.view.View;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.FileRecord;

class DownloadTask implements Runnable{
	final DownloadClickListener listener;
	final View view;
	DownloadTask(DownloadClickListener listener,View view){
		this.listener = listener;
		this.view = view;
	}

	@Override
	public void run() {
		FileRecord bean = (FileRecord) view.getTag();
		String encryptKey = Preferences.getInstance()
				.getDecryptedPassword();
		boolean success = AppController.getServiceManager().acceptFile(
				bean.peerId, bean.fileId, bean.fileName,
				String.valueOf(bean.fileSize), bean.fileHash,
				bean.fileKey, bean.fileNonce, encryptKey);
		if (success) {
			bean.status = 300007;
			DatabaseManager.getCloudFileStore().saveAndNotify(bean);
		}
	}
}
