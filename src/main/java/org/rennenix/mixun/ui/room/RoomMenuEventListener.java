package org.rennenix.mixun.ui.room;

import org.rennenix.mixun.data.model.FeedEntity;
import org.rennenix.mixun.message.EmptyMessageListener;
import org.rennenix.mixun.message.BusMessage;

class RoomMenuEventListener extends EmptyMessageListener
{
	final RoomChatActivity activity;
	
	RoomMenuEventListener(RoomChatActivity activity, int messageWhat)
	{
		super(messageWhat);
		this.activity = activity;
	}
	
	@Override
	public void onRequest(BusMessage message)
	{
		activity.invalidateOptionsMenu();
	}
	
	@Override
	public void onResponse(BusMessage message)
	{
		FeedEntity result = (FeedEntity) message.getPayload();
		
		if (result != null)
		{
			activity.messageAdapter.refreshNotice(result.uuid);
		}
	}

	@Override
	public void onNotify(BusMessage message)
	{
		FeedEntity result = (FeedEntity) message.getPayload();
		
		if (result != null)
		{
			activity.messageAdapter.refreshNotice(result.uuid);
		}
	}
}
