/*
 * Calls the sync manager's inviteMembers off the UI thread with the execute parameters as the
 * list, using the room's type, owner, name and key pair where AddRoomActivity's task passes its
 * draft values.
 */
package org.rennenix.mixun.ui.room;

import android.os.AsyncTask;

import org.rennenix.mixun.api.AppController;

class UpdateSettingsTask extends AsyncTask<String, Void, Void> {

    final NRoomInfoActivity activity;

    UpdateSettingsTask(NRoomInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(String... params) {
        AppController.getSyncManager().inviteMembers(activity.roomId,
                activity.room.roomType,
                activity.room.ownerId,
                params,
                activity.room.roomName,
                activity.room.privateKey, activity.room.publicKey);
        return null;
    }
}
