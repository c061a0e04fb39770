/*
 * Transfers room ownership from the current owner to ownerId on a background thread. On success it
 * stores the new owner in the room object and the notice store, shows a toast, posts a message
 * carrying the current user's id and closes the activity. On failure it only shows a toast.
 */
package org.rennenix.mixun.ui.room;

import android.os.AsyncTask;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.message.BusMessage;
import org.rennenix.mixun.message.MessageBus;
import org.rennenix.mixun.util.ToastUtils;

class MaskOwnerTransferTask extends AsyncTask<String, Void, Boolean> {
	final MaskRoomMemberForOwnerActivity activity;
	protected String ownerId;

	MaskOwnerTransferTask(MaskRoomMemberForOwnerActivity activity,
			String ownerId) {
		this.activity = activity;
		this.ownerId = ownerId;
	}

	@Override
	protected Boolean doInBackground(String... arg0) {
		boolean result = AppController.getServiceManager().setRoomOwner(
				activity.room.roomId, activity.room.ownerId, ownerId,
				activity.room.roomType);
		if (result) {
			// The local room is changed only after the server call succeeds, so a failed transfer
			// leaves the stored owner untouched.
			activity.room.ownerId = ownerId;
			DatabaseManager.getRoomStore().saveAndNotify(activity.room);
		}
		return Boolean.valueOf(result);
	}

	protected void onPostExecute(Boolean result) {
		if (result) {
			ToastUtils.showLongToast(activity,
					R.string.room_check_member_ownertransfer_success);
			MessageBus.post3(new BusMessage(33,
					DatabaseManager.getUserId()));
			activity.finish();
		} else {
			ToastUtils
					.showToast(
							activity,
							R.string.room_check_member_ownertransfer_failed);
		}
		super.onPostExecute(result);
	}
}
