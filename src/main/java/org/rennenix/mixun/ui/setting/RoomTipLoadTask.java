/*
 * Reads all rooms from the room store in the background. Then, on the main thread, it stores them
 * in the activity's rooms field and refreshes the activity's adapter, so that adapter must exist
 * before the task finishes.
 */
package org.rennenix.mixun.ui.setting;

import android.os.AsyncTask;

import java.util.List;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.util.Logger;

final class RoomTipLoadTask extends AsyncTask<Void, Void, List<RoomEntity>> {
    final RoomTipActivity activity;
    RoomTipLoadTask(RoomTipActivity activity) {
        this.activity = activity;
    }

    /**
     * 从数据库获取房间数据
     */
    protected List<RoomEntity> loadRoomTips(final Void... params) {
        return DatabaseManager.getRoomStore().listRooms();
    }

    protected void showRoomTips(final List<RoomEntity> result) {
        Logger.debug(RoomTipActivity.TAG, "result.size >>> " + result.size());
        // The same list object is kept in activity.rooms and handed to the adapter.
        activity.rooms = result;
        activity.adapter.setItems(activity.rooms);
        activity.adapter.notifyDataSetChanged();
        super.onPostExecute(result);
    }

    @Override
    protected List<RoomEntity> doInBackground(Void... params) {
        return loadRoomTips(params);
    }

    @Override
    protected void onPostExecute(List<RoomEntity> result) {
        showRoomTips(result);
    }
}
