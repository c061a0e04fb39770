/*
 * Renames the activity's room on the server, signing with a key pair built from the room's Base64
 * private key. On success it stores the new name in the in-memory room and saves it with
 * notification. The toasts reuse the tip-status success and failure strings.
 */
package org.rennenix.mixun.ui.room;

import android.os.AsyncTask;
import android.util.Base64;

import org.abstractj.kalium.keys.KeyPair;
import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.util.ToastUtils;

class UpdateRoomNameTask extends AsyncTask<String, Void, Boolean> {

    final NRoomInfoActivity activity;

    UpdateRoomNameTask(NRoomInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        boolean result = false;
        // An exception before renameRoom returns leaves result false; one thrown while saving
        // keeps the true already returned.
        try {
            KeyPair sender = new KeyPair(Base64.decode(activity.room.privateKey, Base64.DEFAULT));
            result = AppController.getServiceManager().renameRoom(activity.roomId, params[0], sender, activity.room.roomType);
            if (result) {
                activity.room.roomName = params[0];
                DatabaseManager.getRoomStore().saveAndNotify(activity.room);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            ToastUtils.showToast(activity.context, R.string.roominfo_update_tip_success);
        } else {
            ToastUtils.showToast(activity.context, R.string.roominfo_update_tip_failed);
        }
        super.onPostExecute(result);
    }
}
