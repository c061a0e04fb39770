/*
 * Confirms receipt of the file held in the tapped view's tag through the connection manager,
 * passing its metadata and the decrypted password; only when that call returns true is the status
 * changed and the entity saved.
 */
package org.rennenix.mixun.ui.room;

import android.view.View;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.FileEntity;

/**
 * 保存文件信息，成功后更新文件状态
 */
class ConfirmReceiveRunnable implements Runnable {

    final View view;
    final ConfirmReceiveClickListener listener;

    ConfirmReceiveRunnable(ConfirmReceiveClickListener listener, View view) {
	this.listener = listener;
	this.view = view;
    }

    @Override
    public void run() {
	// The tag must be a FileEntity, or this cast throws on the background thread.
	FileEntity file = (FileEntity) view.getTag();
	String decrypedPassword = Preferences.getInstance().getDecryptedPassword(); // 解密密码
	if (AppController.getConnectionManager().confirmFileReceive(file.peerId,
		file.fileId, file.fileName, String.valueOf(file.fileSize),
		file.hash, file.fileKey, file.nonce, decrypedPassword)) {
	    file.status = 300007;
	    DatabaseManager.getRoomCloudFileStore().saveAndNotify(file); 
	}
    }
}
