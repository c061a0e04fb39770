package org.rennenix.mixun.ui.room;

import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.message.EmptyMessageListener;
import org.rennenix.mixun.message.BusMessage;

class RoomPeerRemovedListener extends EmptyMessageListener
{
	final RoomChatActivity activity;
	
	RoomPeerRemovedListener(RoomChatActivity activity, int messageWhat)
	{
		super(messageWhat);
		this.activity = activity;
	}
	
	@Override
	public void onNotify(BusMessage message)
	{
		RoomEntity result = (RoomEntity) message.getPayload();
		
		if (result != null)
		{
			String roomId = result.roomId;
			
			if (activity.roomId.equals(roomId))
			{
				activity.finish();
			}
		}
	}

}
