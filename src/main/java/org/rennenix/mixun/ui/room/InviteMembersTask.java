/*
 * Sends room invitations from AddRoomActivity on a background thread while a loading dialog shows,
 * then turns the create button into a start-chat button. The execute parameters are forwarded as
 * the invitee list alongside the activity's room id, period index, owner, draft name and member
 * lists.
 */
package org.rennenix.mixun.ui.room;

import android.os.AsyncTask;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.ui.custom.LoadingDialog;

class InviteMembersTask extends AsyncTask<String, Void, Void> {

    private LoadingDialog progressDialog;

    final AddRoomActivity activity;

    InviteMembersTask(AddRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(String... params) {
        AppController.getSyncManager().inviteMembers(activity.roomId, activity.selectedPeriodIndex,
                activity.ownerId, params, activity.draftRoomName, activity.memberIds, activity.inviteList);
        return null;
    }

    protected void onPreExecute() {
        progressDialog = new LoadingDialog(activity);
        progressDialog.setMessage(R.string.room_create_inviting);
        progressDialog.show();
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // The button is switched whatever the sync call did, since doInBackground returns nothing
        // to check.
        progressDialog.dismiss();
        activity.createButton.setText(R.string.room_create_start_chat);
        activity.createButton.setOnClickListener(activity.memberClickListener);
    }
}
