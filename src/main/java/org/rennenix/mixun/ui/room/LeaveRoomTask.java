/*
 * Wipes a room's local chat history off the UI thread: clears the unread count, deletes file
 * extras and messages for the room id in params[0], blanks the stored recent message, saves the
 * room with notification and posts bus message 21 carrying the room id.
 */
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
        DatabaseManager.getRoomStore().clearUnread(roomId);
        DatabaseManager.getFileExtraStore().deleteByExtraId(roomId);
        DatabaseManager.getRoomMessageStore().deleteByRoom(roomId);
        RoomEntity room = DatabaseManager.getRoomStore().getRoom(roomId);
        room.recentMsg = "";
        DatabaseManager.getRoomStore().saveAndNotify(room);
        MessageBus.post3(new BusMessage(21, roomId));
        return null;
    }
}
