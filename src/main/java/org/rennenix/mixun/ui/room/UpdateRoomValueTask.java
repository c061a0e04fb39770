/*
 * Forwards the execute parameters and the value given at construction to the sync manager's
 * manager-invite call, together with the room id and the room's private and public keys, on a
 * background thread.
 */
package org.rennenix.mixun.ui.room;

import android.os.AsyncTask;

import org.rennenix.mixun.api.AppController;

class UpdateRoomValueTask extends AsyncTask<String, Void, Void> {

    final NRoomInfoActivity activity;
    private String value;

    UpdateRoomValueTask(NRoomInfoActivity activity, String value) {
        this.activity = activity;
        this.value = value;
    }

    @Override
    protected Void doInBackground(String... params) {
        AppController.getSyncManager().sendInviteToManagers(activity.roomId,
                params, value, activity.room.privateKey, activity.room.publicKey);
        return null;
    }
}
