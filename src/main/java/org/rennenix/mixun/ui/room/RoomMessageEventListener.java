package org.rennenix.mixun.ui.room;

import org.rennenix.mixun.data.model.MessageEntity;
import org.rennenix.mixun.message.EmptyMessageListener;
import org.rennenix.mixun.message.BusMessage;
import org.rennenix.mixun.util.Logger;

class RoomMessageEventListener extends EmptyMessageListener
{
	final RoomChatActivity activity;
	
	RoomMessageEventListener(RoomChatActivity activity, int messageWhat)
	{
		super(messageWhat);
		this.activity = activity;
	}
	
	@Override
	public void onRequest(BusMessage message)
	{
		MessageEntity bean = (MessageEntity) message.getPayload();
		
		if (RoomChatActivity.currentRoomId.equals(bean.roomId))
		{
			int lastPosition = activity.messageAdapter.getCurrentPosition();
			int lastCount = activity.messageAdapter.getCount();
		
			if (activity.messages.contains(bean))
			{
				Logger.info(RoomChatActivity.TAG, "already contain this item...");
				return;
			}

			activity.messages.add(bean);
			activity.messageAdapter.setMessages(activity.messages);
			activity.messageAdapter.notifyDataSetChanged();

			// smooth scroll to bottom if the list was showing the last item
			if (activity.listView.getLastVisiblePosition() + 2 == activity.messageAdapter.getCount()) 
			{
				activity.listView.smoothScrollToPosition(activity.messageAdapter.getCount() - 1);
			}
			
			if ("out".equals(bean.direction) || lastPosition == lastCount) 
			{
				activity.listView.setSelection(activity.messageAdapter.getCount());
			}
		}
	}
	
	@Override
	public void onNotify(BusMessage message)
	{
		MessageEntity bean = (MessageEntity) message.getPayload();
		
		Logger.d(RoomChatActivity.TAG, "message delete, bean._id = " + bean.rowId);
		
		activity.messages.remove(bean);
		
		activity.messageAdapter.setMessages(activity.messages);
		activity.messageAdapter.notifyDataSetChanged();
	}
}
