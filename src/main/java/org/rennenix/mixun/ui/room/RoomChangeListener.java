/*
 * Bus listener for the room info screen: a response carrying this room's RoomEntity updates the
 * displayed name, and a notify carrying it closes the activity. Both ignore null payloads and
 * other rooms.
 */
package org.rennenix.mixun.ui.room;

import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.message.EmptyMessageListener;
import org.rennenix.mixun.message.BusMessage;
import org.rennenix.mixun.util.Logger;

class RoomChangeListener extends EmptyMessageListener {

    final NRoomInfoActivity activity;

    RoomChangeListener(NRoomInfoActivity activity, int id) {
        super(id);
        this.activity = activity;
    }

    @Override
    public void onResponse(BusMessage msg) {
        RoomEntity bean = (RoomEntity) msg.getPayload();
        if (bean != null && activity.roomId.equals(bean.roomId)) {
            Logger.d(NRoomInfoActivity.TAG, "room bean changed...");
            // Only the name text is refreshed here; other room fields shown by the activity are
            // left untouched.
            activity.roomNameText.setText(bean.roomName);
        }
    }

    @Override
    public void onNotify(BusMessage msg) {
        RoomEntity room = (RoomEntity) msg.getPayload();
        if (room != null && activity.roomId.equals(room.roomId)) {
            activity.finish();
        }
    }
}
