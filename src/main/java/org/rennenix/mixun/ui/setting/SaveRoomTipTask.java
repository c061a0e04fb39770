/*
 * Saves a room's status off the main thread. doInBackground looks up the room by id in the local
 * room store and sends the new status, with the room's id and type, to the service. onPostExecute
 * then shows a success or failure toast and refreshes the tip list adapter.
 */
package org.rennenix.mixun.ui.setting;

import android.os.AsyncTask;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.util.ToastUtils;

class SaveRoomTipTask extends AsyncTask<String, Void, Boolean> {
    final RoomTipActivity activity;

    SaveRoomTipTask(RoomTipActivity activity) {
        this.activity = activity;
    }

    /**
     * params[0] is the room id and params[1] the status value, so execute must pass both. getRoom
     * must find the room before room.roomId can be read.
     */
    protected Boolean saveTip(String... params) {
        RoomEntity room = DatabaseManager.getRoomStore().getRoom(params[0]);
        return AppController.getServiceManager().setRoomStatus(room.roomId, params[1], room.roomType);
    }

    protected void showSaveResult(Boolean result) {
        super.onPostExecute(result);
        if (!result) {
            ToastUtils.showLongToast(activity, R.string.setting_room_tip_save_failed);
        } else {
            ToastUtils.showToast(activity, R.string.setting_room_tip_save_success);
        }
        activity.adapter.notifyDataSetChanged();
    }

    protected Boolean doInBackground(String... params) {
        return saveTip(params);
    }

    protected void onPostExecute(Boolean result) {
        showSaveResult(result);
    }
}
