/*
 * Sends a new room status value to the service in the background. On success it stores the value
 * as the room's tipStatus, both in memory and in the room store, and then shows a success or
 * failure toast.
 */
package org.rennenix.mixun.ui.room;

import android.os.AsyncTask;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.util.ToastUtils;

class RoomMaxMembersTask extends AsyncTask<String, String, Boolean> {
	final NRoomInfoActivity activity;

	RoomMaxMembersTask(NRoomInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		boolean isSuccess = false;
		try {
			// Any exception from the service call counts as failure.
			isSuccess = AppController.getServiceManager()
					.setRoomStatus(activity.room.roomId, params[0],
							activity.room.roomType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (isSuccess) {
			// params[0] has to be a decimal integer string. For example, "2" is saved as tipStatus
			// 2.
			int num = Integer.parseInt(params[0]);
			activity.room.tipStatus = num;
			DatabaseManager.getRoomStore().updateTipStatus(activity.room.roomId, num);
		}
		return Boolean.valueOf(isSuccess);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result)
			ToastUtils.showToast(activity.context, activity
					.getString(R.string.roominfo_update_tip_success));
		else
			ToastUtils.showToast(activity.context, activity
					.getString(R.string.roominfo_update_tip_failed));
	}
}
