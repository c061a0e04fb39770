/*
 * Bus listener that closes the member activity when a notified message carries a RoomEntity whose
 * id matches the activity's room; null payloads and other rooms are ignored.
 */
package org.rennenix.mixun.ui.room;

import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.message.EmptyMessageListener;
import org.rennenix.mixun.message.BusMessage;

class MaskRoomMemberListener extends EmptyMessageListener {

    final MaskRoomMemberActivity activity;

    MaskRoomMemberListener(MaskRoomMemberActivity activity, int id) {
        super(id);
        this.activity = activity;
    }

    @Override
    public void onNotify(BusMessage msg) {
        RoomEntity room = (RoomEntity) msg.getPayload();
        if (room != null && activity.roomId.equals(room.roomId)) {
            activity.finish();
        }
    }
}
