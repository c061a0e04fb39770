/*
 * Decides off the UI thread whether the current user may manage the room. The owner qualifies
 * directly; anyone else is checked through the service manager, using the stored room type. The
 * result is stored in the activity's managerFlag, and a true result redraws the options menu.
 */
package org.rennenix.mixun.ui.room.question;

import android.os.AsyncTask;
import android.text.TextUtils;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.RoomEntity;

class LoadRoomStateTask extends AsyncTask<Void, Void, Boolean> {
	final QuestionAddActivity activity;

	LoadRoomStateTask(QuestionAddActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Boolean doInBackground(Void... voids) {
		try {
			String myId = DatabaseManager.getUserId();
			String roomOwnerId = DatabaseManager.getRoomStore().getOwnerId(activity.roomId);
			if (TextUtils.equals(roomOwnerId, myId)) {
				activity.managerFlag = true;
			} else {
				RoomEntity entity = DatabaseManager.getRoomStore().getRoom(activity.roomId);
				activity.managerFlag = AppController.getServiceManager().isRoomManager(activity.roomId, entity.roomType);
			}
		} catch (Exception e) {
			// Any failure in a lookup or in the service call leaves managerFlag at its earlier
			// value, and that value is what gets returned.
			e.printStackTrace();
		}
		return activity.managerFlag;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (result) {
			activity.invalidateOptionsMenu();
		}

		super.onPostExecute(result);
	}
}
