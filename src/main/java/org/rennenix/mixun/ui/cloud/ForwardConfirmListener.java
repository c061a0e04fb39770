/*
 * Positive-button handler for the forward dialog. It starts a ForwardToRoomTask on the shared
 * fixed pool with the chosen room and the file details held by the forwarding activity.
 */
package org.rennenix.mixun.ui.cloud;

import android.content.DialogInterface;

import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.task.ThreadPools;

class ForwardConfirmListener implements DialogInterface.OnClickListener {
	final ForwardItemClickListener parent;
	final RoomEntity room;

	ForwardConfirmListener(ForwardItemClickListener parent, RoomEntity room) {
		this.parent = parent;
		this.room = room;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The eleven values go as a positional array, so their order decides what each index
		// carries to the task.
		String maskId;
		// Only roomType 300001 sends its own maskId; every other room type sends "-1".
		if (room.roomType == 300001) {
			maskId = room.maskId;
		} else {
			maskId = "-1";
		}
		// 执行转发
		new ForwardToRoomTask(parent.adapter.activity).executeOnExecutor(
				ThreadPools.fixedPool,
				new String[] {
						parent.adapter.activity.fileId,
						parent.adapter.activity.fileName,
						parent.adapter.activity.fileLength,
						parent.adapter.activity.fileHash,
						parent.adapter.activity.encryptKey,
						parent.adapter.activity.encryptNonce,
						room.roomId,
						String.valueOf(room.roomType),
						maskId,
						room.privateKey,
						parent.adapter.activity.fileType
				});

	}
}
