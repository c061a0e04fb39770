/*
 * Bus listener for the member screen, registered for one event category. A response re-reads the
 * room's current owner into the adapter and redraws the grid. A notify that carries this room's
 * RoomEntity closes the screen.
 */
package org.rennenix.mixun.ui.room;

import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.message.EmptyMessageListener;
import org.rennenix.mixun.message.BusMessage;

/**
 * 群成员列表 - 事件订阅
 */
class MemberEventReceiver extends EmptyMessageListener {
	final NormalRoomMemberActivity activity;
	
	MemberEventReceiver(NormalRoomMemberActivity activity, int eventCategory) {
		super(eventCategory);
		this.activity = activity;
	}
	
	@Override
	public void onResponse(BusMessage msg) {
		activity.adapter.setOwnerPeerId(activity.room.ownerId);
		activity.adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onNotify(BusMessage msg) {
		RoomEntity room = (RoomEntity) msg.getPayload();
		// A null payload, or one for another room, is ignored.
		if ((room != null) && (activity.roomId.equals(room.roomId))) activity.finish();
	}
	
}
