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
	public void onResponse(BusMessage message2)
	{
		ExtraRecord bean = (ExtraRecord) message2.getPayload();
		
		if (bean != null && RoomChatActivity.currentRoomId.equals(bean.extraId))
		{
			activity.messageAdapter.onFileProgress(bean);
		}
	}
}
