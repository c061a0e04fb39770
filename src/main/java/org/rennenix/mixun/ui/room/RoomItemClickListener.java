/*
 * Chooses an upload action from the tapped file's status code: continue the upload, resolve a name
 * clash and then cancel, or cancel; other codes do nothing.
 */
package org.rennenix.mixun.ui.room;

import android.view.View;

import org.rennenix.mixun.data.model.FileEntity;
import org.rennenix.mixun.transfer.MessageSender;

/**
 * 根据文件的不同状态，采取不同操作
 */
class RoomItemClickListener implements View.OnClickListener {

	final RoomCloudFileAdapter owner;

	RoomItemClickListener(RoomCloudFileAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		// Disabled before dispatch to block repeat taps; nothing in this listener enables it
		// again.
		view.setEnabled(false);
		FileEntity file = (FileEntity)view.getTag();
		switch (file.status) {
		case 300002:
		case 300004:
		case 300006:
			MessageSender.continueImageUpload(file);
			break;
		case 300007:
			owner.resolveSameName(file);
			MessageSender.cancelImageUpload(file);
			break;
		case 300009:
		case 300012:
			MessageSender.cancelImageUpload(file);
			break;
		default:
			break;
		}
	}
}
