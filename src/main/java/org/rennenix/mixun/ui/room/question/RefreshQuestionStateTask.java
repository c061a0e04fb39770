/*
 * Works out in the background whether the current user manages the room, either as the owner or
 * through the service manager's check with the stored room type. The answer is stored in the list
 * activity's managerFlag. When isManager() then reports true, the options menu is rebuilt.
 */
package org.rennenix.mixun.ui.room.question;

import android.os.AsyncTask;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.RoomEntity;

class RefreshQuestionStateTask extends AsyncTask<Void, Void, Boolean> {
	final QuestionListActivity activity;

	RefreshQuestionStateTask(QuestionListActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			String myId = DatabaseManager.getUserId();
			String roomOwnerId = DatabaseManager.getRoomStore().getOwnerId(activity.roomId);
			if (myId.equals(roomOwnerId)) {
				// 如果是群组的群主
				activity.managerFlag = true;
			} else {
				RoomEntity entity = DatabaseManager.getRoomStore().getRoom(activity.roomId);
				activity.managerFlag = AppController.getServiceManager().isRoomManager(activity.roomId, entity.roomType);
			}
		} catch (Exception e) {
			// On failure, managerFlag keeps its earlier value, and the returned isManager()
			// reflects that value.
			e.printStackTrace();
		}
		return activity.isManager();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (result) {
			// 重新绘制actionbar menu
			activity.invalidateOptionsMenu();
		}

		super.onPostExecute(result);
	}

}
