/*
 * Dissolves a room on the server in the background, taking the room id as the first parameter. A
 * non-empty result string counts as success: the room's notification is cancelled, the string is
 * shown as a toast, MainActivity starts and the info screen finishes. A null or empty result shows
 * the failure toast and leaves the screen open.
 */
package org.rennenix.mixun.ui.room;

import android.os.AsyncTask;
import android.text.TextUtils;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.ui.MainActivity;
import org.rennenix.mixun.util.Notifier;
import org.rennenix.mixun.util.ToastUtils;

class RoomInfoDismissTask extends AsyncTask<String, Void, String> {

    final NRoomInfoActivity activity;

    RoomInfoDismissTask(NRoomInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String... params) {
        String roomId = params[0];
        String result = AppController.getSyncManager().dissolveRoom(roomId);
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (!TextUtils.isEmpty(result)) {
            Notifier.cancelIfTagged(activity.context, activity.roomId);
            ToastUtils.showToast(activity.context, result);
            MainActivity.start(activity);
            activity.finish();
        } else {
            ToastUtils.showToast(activity.context, R.string.room_dismiss_failed);
        }
    }
}
