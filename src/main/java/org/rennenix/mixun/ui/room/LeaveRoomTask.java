package org.rennenix.mixun.ui.room;

import android.os.AsyncTask;

import org.rennenix.mixun.R;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.message.Message2;
import org.rennenix.mixun.message.MessageBus;

class LeaveRoomTask extends AsyncTask<String, Void, Void> {

    final NRoomInfoActivity activity;

    LeaveRoomTask(NRoomInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(String... params) {
        String roomId = params[0];
        DatabaseManager.getNotifyStore().deleteByExtraId(roomId);
        DatabaseManager.getUserStore().deleteByRoom(roomId);
        MessageBus.post3(new Message2(21, roomId));
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        int count = DatabaseManager.getUserStore().countByRoom(activity.roomId);
        activity.setFormattedText(activity.totalCountText, R.string.roominfo_total_count, String.valueOf(count));
    }
}
