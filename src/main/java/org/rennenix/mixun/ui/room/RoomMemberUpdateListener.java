package org.rennenix.mixun.ui.room;

import org.rennenix.mixun.data.model.FileEntity;
import org.rennenix.mixun.message.EmptyMessageListener;
import org.rennenix.mixun.message.BusMessage;

class RoomMemberUpdateListener extends EmptyMessageListener
{
	final RoomChatActivity activity;
	
	RoomMemberUpdateListener(RoomChatActivity activity, int messageWhat) 
	{
		super(messageWhat);
		this.activity = activity;
	}

	@Override
	public void onResponse(BusMessage message)
	{
		super.onResponse(message);
		
		FileEntity result = (FileEntity) message.getPayload();
		
		if (result != null)
		{
			activity.messageAdapter.refreshFile(result.fileId);
		}
	}

	@Override
	public void onNotify(BusMessage message)
	{
		FileEntity result = (FileEntity) message.getPayload();
		
		if (result != null)
		{
			activity.messageAdapter.refreshFile(result.fileId);
		}
	}
}
