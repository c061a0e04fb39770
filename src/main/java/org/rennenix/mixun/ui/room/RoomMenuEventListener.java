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
	public void onRequest(BusMessage message2)
	{
		activity.invalidateOptionsMenu();
	}
	
	@Override
	public void onResponse(BusMessage message2)
	{
		FeedEntity result = (FeedEntity) message2.getPayload();
		
		if (result != null)
		{
			activity.messageAdapter.refreshNotice(result.uuid);
		}
	}

	@Override
	public void onNotify(BusMessage message2)
	{
		FeedEntity result = (FeedEntity) message2.getPayload();
		
		if (result != null)
		{
			activity.messageAdapter.refreshNotice(result.uuid);
		}
	}
}
