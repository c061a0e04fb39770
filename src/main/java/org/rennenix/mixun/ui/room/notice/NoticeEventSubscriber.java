/*
 * Handles channel-14 messages for the detail screen: when the payload's roomId matches the open
 * room, the detail activity finishes, and a null payload is ignored.
 */
package org.rennenix.mixun.ui.room.notice;

import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.message.EmptyMessageListener;
import org.rennenix.mixun.message.BusMessage;

class NoticeEventSubscriber extends EmptyMessageListener {
   final RoomNoticeDetailActivity activity;
	
    NoticeEventSubscriber(RoomNoticeDetailActivity activity, int event) {
		super(event);
		this.activity = activity;
	}

	@Override
	 public void onNotify(BusMessage message) {
 	    RoomEntity room = (RoomEntity)message.getPayload();
 	    if(room != null && activity.roomId.equals(room.roomId)) {
 	    	activity.finish();
 	    }
	  }
}
