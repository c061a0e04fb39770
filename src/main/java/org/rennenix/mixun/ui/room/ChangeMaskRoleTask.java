/*
 * Switches a mask role in a room on a background thread, then reports the outcome and broadcasts
 * the new mask id. doInBackground picks one of two service calls depending on isMyself and copies
 * the returned new id into the activity's maskId. For the user's own role it also writes that id
 * to the room store. Success depends only on receiving a non-empty new id, and onPostExecute uses
 * that flag to toast, reload the activity and post a bus message.
 */
package org.rennenix.mixun.ui.room;

import android.os.AsyncTask;
import android.text.TextUtils;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.message.BusMessage;
import org.rennenix.mixun.message.MessageBus;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.ToastUtils;
import org.json.JSONException;
import org.json.JSONObject;

class ChangeMaskRoleTask extends AsyncTask<String, Void, Boolean> {

    final MaskRoleInfoActivity activity;
    /**
     * Filled from the service reply; only newMaskId decides the task's result.
     */
    JSONObject json;
    String oldMaskId;
    String newMaskId;

    ChangeMaskRoleTask(MaskRoleInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            if (activity.isMyself) {
                String currentMaskId = DatabaseManager.getRoomStore().getMaskId(activity.roomId);
                // The own-role switch runs only when the activity shows the mask id stored for
                // this room; otherwise no service call is made, newMaskId stays null and the task
                // reports failure.
                if (currentMaskId.equals(activity.maskId)) {
                    json = AppController.getServiceManager().changeMaskRole(activity.roomId);
                    if (json != null) {
                        oldMaskId = json.getString("oldmaskid");
                        newMaskId = json.getString("newmaskid");
                        activity.maskId = newMaskId;
                    }
                    // Runs even when the reply was null, in which case it rewrites the unchanged
                    // mask id.
                    DatabaseManager.getRoomStore().updateMaskId(activity.roomId, activity.maskId);
                    currentMaskId = DatabaseManager.getRoomStore().getMaskId(activity.roomId);
                    Logger.d(MaskRoleInfoActivity.TAG, "after change: " + currentMaskId);
                }
            } else {
                json = AppController.getServiceManager().changeMaskRole(activity.roomId, activity.maskId);
                if (json != null) {
                    oldMaskId = json.getString("oldmaskid");
                    newMaskId = json.getString("newmaskid");
                    activity.maskId = newMaskId;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.d(MaskRoleInfoActivity.TAG, "new mask id: " + activity.maskId);
        // A JSONException while reading newmaskid leaves newMaskId null, so a reply without it
        // counts as failure; an empty id is set to null before returning false.
        if (!TextUtils.isEmpty(newMaskId))
            return true;
        else {
            newMaskId = null;
            return false;
        }

    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (result) {
            ToastUtils.showToast(activity, R.string.room_role_change_success);
            activity.initData();
            // Both branches post the same message with the updated mask id; when neither isMyself
            // nor isOwner is set, only the toast and reload happen.
            if (activity.isMyself) {
                BusMessage msg = new BusMessage(12, null);
                msg.putExtra("maskid", activity.maskId);
                msg.putExtra("peerid", activity.peerId);
                msg.putExtra("roomid", activity.roomId);
                MessageBus.post3(msg);
            } else if (activity.isOwner) {
                BusMessage msg = new BusMessage(12, null);
                msg.putExtra("maskid", activity.maskId);
                msg.putExtra("peerid", activity.peerId);
                msg.putExtra("roomid", activity.roomId);
                MessageBus.post3(msg);
            }
        } else
            ToastUtils.showToast(activity, R.string.room_role_change_failed);
    }
}
