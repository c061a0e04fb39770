package org.rennenix.mixun.ui.room;

import org.rennenix.mixun.data.model.PollEntity;
import org.rennenix.mixun.message.EmptyMessageListener;
import org.rennenix.mixun.message.BusMessage;

class RoomMemberEventListener extends EmptyMessageListener
{
	final RoomChatActivity activity;
	
	RoomMemberEventListener(RoomChatActivity activity, int messageWhat)
	{
		super(messageWhat);
		this.activity = activity;
	}
	
	@Override
	public void onResponse(BusMessage message)
	{
		PollEntity result = (PollEntity) message.getPayload();
		
		if (result != null)
		{
			activity.messageAdapter.refreshQuestion(result.uuid);
		}
	}

	@Override
	public void onNotify(BusMessage message)
	{
		PollEntity result = (PollEntity) message.getPayload();
		
		if (result != null)
		{
			activity.messageAdapter.refreshQuestion(result.uuid);
		}
	}
	
}
