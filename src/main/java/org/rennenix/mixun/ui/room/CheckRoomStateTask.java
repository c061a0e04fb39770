/*
 * Asks the connection manager on a background thread to enter the activity's platform room and
 * only logs the boolean result; nothing is returned or shown to the user.
 */
package org.rennenix.mixun.ui.room;

import android.os.AsyncTask;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.util.Logger;

class CheckRoomStateTask extends AsyncTask<String, Void, Void> {

    final NRoomInfoActivity activity;

    CheckRoomStateTask(NRoomInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(String... params) {
        boolean result = AppController.getConnectionManager().enterPlatformRoom(activity.room.roomId);
        Logger.v(NRoomInfoActivity.TAG, "result is " + result);
        return null;
    }
}
