/*
 * Loads, off the main thread, the rooms whose keys could not be decrypted, using the activity's
 * loadRecoveryRooms. On the main thread it then stores the list in the activity's failedRooms,
 * logs its size and gives the list to the adapter.
 */
package org.rennenix.mixun.ui.setting.secure;

import android.os.AsyncTask;

import java.util.List;

import org.rennenix.mixun.crash.ReportException;
import org.rennenix.mixun.util.Logger;

class LoadRoomsTask extends AsyncTask<Void, Void, List> {
    final RoomRecoveryActivity activity;

    LoadRoomsTask(RoomRecoveryActivity activity) {
        this.activity = activity;
    }

    protected List loadRooms(Void... params) {
        List result = null;
        try {
            // A ReportException is printed and leaves result null, which showRooms treats as
            // keeping the current list.
            result = activity.loadRecoveryRooms();
        } catch (ReportException e) {
            e.printStackTrace();
        }
        return result;
    }

    protected void showRooms(List result) {
        super.onPostExecute(result);
        // Null leaves failedRooms and the adapter untouched. An empty list still replaces them.
        if (result == null) {
            return;
        }
        activity.failedRooms = result;
        Logger.d(RoomRecoveryActivity.TAG, "recovery room list size = " + activity.failedRooms.size());
        activity.adapter.setRooms(activity.failedRooms);
        activity.adapter.notifyDataSetChanged();
    }

    protected List doInBackground(Void... params) {
        return loadRooms(params);
    }

    protected void onPostExecute(List result) {
        showRooms(result);
    }
}
