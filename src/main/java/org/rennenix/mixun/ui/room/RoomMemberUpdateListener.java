package org.rennenix.mixun.ui.room;

import org.rennenix.mixun.data.model.FileEntity;
import org.rennenix.mixun.message.EmptyMessageListener;
import org.rennenix.mixun.message.Message2;

class RoomMemberUpdateListener extends EmptyMessageListener
{
	final RoomChatActivity activity;
	
	RoomMemberUpdateListener(RoomChatActivity activity, int messageWhat) 
	{
		super(messageWhat);
		this.activity = activity;
	}

	@Override
	public void onResponse(Message2 message2)
	{
		super.onResponse(message2);
		
		FileEntity result = (FileEntity) message2.getPayload();
		
		if (result != null)
		{
			activity.messageAdapter.refreshFile(result.fileId);
		}
	}

	@Override
	public void onNotify(Message2 message2)
	{
		FileEntity result = (FileEntity) message2.getPayload();
		
		if (result != null)
		{
			activity.messageAdapter.refreshFile(result.fileId);
		}
	}
}
