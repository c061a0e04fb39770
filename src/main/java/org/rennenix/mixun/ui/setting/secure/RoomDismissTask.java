/*
 * Leaves one room from the recovery list. In the background it picks the normal or mask logout
 * call from the room type, and on success removes the room from the local store. On the main
 * thread it shows a toast and, on success, drops every matching entry from failedRooms and
 * refreshes the adapter.
 */
package org.rennenix.mixun.ui.setting.secure;

import android.os.AsyncTask;
import android.util.Pair;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.util.ToastUtils;

class RoomDismissTask extends AsyncTask<Void, Void, Boolean> {
    final RoomRecoveryActivity activity;
    /**
     * Pair of room id (first, a String) and room type (second, an Integer), as built by
     * RoomRecoveryActivity.parseRooms.
     */
    private Pair room;

    public RoomDismissTask(RoomRecoveryActivity activity, Pair room) {
        this.activity = activity;
        this.room = room;
    }

    protected Boolean dismissRoom(Void... params) {
        boolean result;
        // Type 300000 is a normal room. Any other value, including 300001, goes to the mask-room
        // logout.
        if (((Integer) this.room.second).intValue() == 300000) {
            result = AppController.getServiceManager().logoutRoom((String) this.room.first);
        } else {
            result = AppController.getServiceManager().logoutMaskroom((String) this.room.first);
        }
        if (result) {
            // The store entry is looked up again by id and removed only after the server call
            // reported success.
            DatabaseManager.getRoomStore().removeAndNotify(DatabaseManager.getRoomStore().getRoom((String) this.room.first));
        }
        return result;
    }

    protected void showDismissResult(Boolean result) {
        super.onPostExecute(result);
        if (result.booleanValue()) {
            ToastUtils.showToast(this.activity, R.string.room_dismiss_success);
            synchronized (this.activity.failedRooms) {
                // Uses the same step-back removal as RoomDismissObserver, under the same lock, so
                // every entry with this id is removed.
                for (int i = 0; i < this.activity.failedRooms.size(); i++) {
                    Pair pair = (Pair) this.activity.failedRooms.get(i);
                    if (((String) pair.first).equals(this.room.first)) {
                        this.activity.failedRooms.remove(i);
                        i--;
                    }
                }
            }
            this.activity.adapter.setRooms(this.activity.failedRooms);
            this.activity.adapter.notifyDataSetChanged();
            // Returning here skips the failure toast below.
            return;
        }
        ToastUtils.showToast(this.activity, R.string.room_dismiss_failed);
    }

    protected Boolean doInBackground(Void... params) {
        return dismissRoom(params);
    }

    protected void onPostExecute(Boolean result) {
        showDismissResult(result);
    }
}
