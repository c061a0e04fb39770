/*
 * Transfers room ownership to another peer. On success it stores the new owner locally, posts a
 * bus event and closes the member screen; on failure it only shows a toast.
 */
package org.rennenix.mixun.ui.room;

import android.os.AsyncTask;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.message.MessageBus;
import org.rennenix.mixun.message.BusMessage;
import org.rennenix.mixun.util.ToastUtils;

/**
 * 群成员列表 - 转移群组所有权
 */
class OwnerTransferTask extends AsyncTask<String, Void, Boolean> {
	final NormalRoomMemberActivity activity;
	protected String ownerId;
	
	OwnerTransferTask(NormalRoomMemberActivity activity, String ownerId) {
		this.activity = activity;
		this.ownerId = ownerId;
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		// Passes both the current owner (room.ownerId, read before the change) and the new owner
		// id.
		boolean isSuccess = AppController.getServiceManager().setRoomOwner(activity.room.roomId,
				activity.room.ownerId, ownerId, activity.room.roomType);
		if (isSuccess) {
			// The in-memory room is changed on the background thread, before saveAndNotify stores
			// it and notifies listeners.
			activity.room.ownerId = ownerId;
			DatabaseManager.getRoomStore().saveAndNotify(activity.room);
		}
		return Boolean.valueOf(isSuccess);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		if (result) {
			ToastUtils.showLongToast(activity,
					R.string.room_check_member_ownertransfer_success);
			// Posts bus event 33 with the signed-in user's id before the screen is closed.
			MessageBus.post3(new BusMessage(33, DatabaseManager.getUserId()));
			activity.finish();
		} else {
			ToastUtils.showToast(activity,
					R.string.room_check_member_ownertransfer_failed);
		}
		super.onPostExecute(result);
	}
	
}
