/*
 * On confirm, starts the image thread for the captured file through MessageSender; the confirm
 * argument is ignored.
 */
package org.rennenix.mixun.ui.room;

import org.rennenix.mixun.data.model.FileEntity;
import org.rennenix.mixun.transfer.MessageSender;
import org.rennenix.mixun.util.ConfirmCallback;

class StartImageThreadCallback implements ConfirmCallback {
	final RoomCloudFileAdapter adapter;
	final FileEntity file;
	StartImageThreadCallback(RoomCloudFileAdapter adapter, FileEntity file) {
		this.adapter = adapter;
		this.file = file;
	}
	@Override
	public void onConfirm(Object arg) {
		MessageSender.startImageThread(file);
	}
}
