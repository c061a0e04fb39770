package org.rennenix.mixun.ui.room;

import org.rennenix.mixun.data.model.FeedEntity;
import org.rennenix.mixun.message.EmptyMessageListener;
import org.rennenix.mixun.message.Message2;

class RoomMenuEventListener extends EmptyMessageListener
{
	final RoomChatActivity activity;
	
	RoomMenuEventListener(RoomChatActivity activity, int messageWhat)
	{
		super(messageWhat);
		this.activity = activity;
	}
	
	@Override
	public void onRequest(Message2 message2)
	{
		activity.invalidateOptionsMenu();
	}
	
	@Override
	public void onResponse(Message2 message2)
	{
		FeedEntity result = (FeedEntity) message2.getPayload();
		
		if (result != null)
		{
			activity.messageAdapter.refreshNotice(result.uuid);
		}
	}

	@Override
	public void onNotify(Message2 message2)
	{
		FeedEntity result = (FeedEntity) message2.getPayload();
		
		if (result != null)
		{
			activity.messageAdapter.refreshNotice(result.uuid);
		}
	}
}
