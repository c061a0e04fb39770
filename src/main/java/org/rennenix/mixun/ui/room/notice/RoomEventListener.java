/*
 * Closes the notice list when a bus notification carries the room this screen shows; other rooms
 * and null payloads are ignored.
 */
package org.rennenix.mixun.ui.room.notice;

import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.message.EmptyMessageListener;
import org.rennenix.mixun.message.BusMessage;

class RoomEventListener extends EmptyMessageListener {

	final RoomNoticeListActivity activity;

	RoomEventListener(RoomNoticeListActivity activity, int id) {
		super(id);
		this.activity = activity;
	}

	@Override
	public void onNotify(BusMessage msg) {
		RoomEntity r = (RoomEntity) msg.getPayload();

		if (r != null && activity.roomId.equals(r.roomId)) {
			activity.finish();
		}
	}

}
