/*
 * Pauses the transfer of the file stored as the tag of the clicked view.
 */
package org.rennenix.mixun.ui.room;

import android.view.View;

import org.rennenix.mixun.data.model.FileEntity;
import org.rennenix.mixun.util.Logger;

/**
 * 暂停操作 
 */
class PauseClickListener implements View.OnClickListener {

	final RoomCloudFileAdapter owner;

	PauseClickListener(RoomCloudFileAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		Logger.d(RoomCloudFileAdapter.TAG, "点击暂停");
		// The tag must be a FileEntity, or the cast throws.
		FileEntity file = (FileEntity) v.getTag();
		owner.pauseTask(file);
	}
}
