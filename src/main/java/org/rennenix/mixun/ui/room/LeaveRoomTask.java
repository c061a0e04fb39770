package org.rennenix.mixun.ui.room;

import android.os.AsyncTask;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.message.BusMessage;
import org.rennenix.mixun.message.MessageBus;

class LeaveRoomTask extends AsyncTask<String, Void, Void> {

    final NRoomInfoActivity activity;

    LeaveRoomTask(NRoomInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(String... params) {
        String roomId = params[0];
        DatabaseManager.getNoticeStore().clearUnread(roomId);
        DatabaseManager.getNotifyStore().deleteByExtraId(roomId);
        DatabaseManager.getUserStore().deleteByRoom(roomId);
        RoomEntity room = DatabaseManager.getNoticeStore().getRoom(roomId);
        room.recentMsg = "";
        DatabaseManager.getNoticeStore().saveAndNotify(room);
        MessageBus.post3(new BusMessage(21, roomId));
        return null;
    }
}
