/*
 * Sends a new tip status for the activity's room to the server off the UI thread and, only if the
 * server accepts it, applies the same value to the in-memory room and the room store before
 * toasting the outcome.
 */
package org.rennenix.mixun.ui.room;

import android.os.AsyncTask;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.util.ToastUtils;

/**
 * 更改是否消息提示
 */
class UpdateRoomLevelTask extends AsyncTask<String, Void, Boolean> {

    final NRoomInfoActivity activity;

    UpdateRoomLevelTask(NRoomInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        boolean result = false;
        // Any exception from the service call counts as failure, so the local status is left as it
        // was.
        try {
            result = AppController.getServiceManager().setRoomStatus(activity.room.roomId, params[0], activity.room.roomType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result) {
            // params[0] must be a decimal integer string: the server receives it as text while the
            // local copy is parsed, so "1" becomes 1.
            int tipStatus = Integer.parseInt(params[0]);
            activity.room.tipStatus = tipStatus;
            DatabaseManager.getRoomStore().updateTipStatus(activity.room.roomId, tipStatus);

        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (result)
            ToastUtils.showToast(activity, activity.getString(R.string.roominfo_update_tip_success));
        else
            ToastUtils.showToast(activity, activity.getString(R.string.roominfo_update_tip_failed));

    }
}
