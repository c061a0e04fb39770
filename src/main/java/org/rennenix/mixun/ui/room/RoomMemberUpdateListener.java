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
	public void onResponse(BusMessage message2)
	{
		super.onResponse(message2);
		
		FileEntity result = (FileEntity) message2.getPayload();
		
		if (result != null)
		{
			activity.messageAdapter.refreshFile(result.fileId);
		}
	}

	@Override
	public void onNotify(BusMessage message2)
	{
		FileEntity result = (FileEntity) message2.getPayload();
		
		if (result != null)
		{
			activity.messageAdapter.refreshFile(result.fileId);
		}
	}
}
