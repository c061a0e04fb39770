package org.rennenix.mixun.ui.room;

import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.message.EmptyMessageListener;
import org.rennenix.mixun.message.BusMessage;

class RoomBeanEventListener extends EmptyMessageListener
{
	final RoomChatActivity activity;
	
	RoomBeanEventListener(RoomChatActivity activity, int messageWhat)
	{
		super(messageWhat);
		this.activity = activity;
	}

	@Override
	public void onResponse(BusMessage message)
	{
		ExtraRecord bean = (ExtraRecord) message.getPayload();
		
		if (bean != null && RoomChatActivity.currentRoomId.equals(bean.extraId))
		{
			activity.messageAdapter.onFileProgress(bean);
		}
	}
}
