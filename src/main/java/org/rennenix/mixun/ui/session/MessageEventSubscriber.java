package org.rennenix.mixun.ui.session;

import org.rennenix.mixun.data.model.Message2;
import org.rennenix.mixun.message.EmptyMessageListener;
import org.rennenix.mixun.util.Logger;

class MessageEventSubscriber extends EmptyMessageListener
{
	final SysInfoActivity	activity;

	MessageEventSubscriber(SysInfoActivity sysInfoActivity, int channel)
	{
		super(channel);
		activity = sysInfoActivity;
	}
	@Override
	public void onRequest(org.rennenix.mixun.message.Message2 event)
	{
		Message2 message = (Message2) event.getPayload();

		int tempTotalCount = activity.messageAdapter.getTotalCount();
		int tempCount = activity.messageAdapter.getCount();

		activity.messages.add(message);
		activity.messageAdapter.setItems(activity.messages);
		activity.messageAdapter.notifyDataSetChanged();

		if (tempTotalCount == tempCount)
			activity.listView.setSelection(activity.messageAdapter.getCount());
	}
	@Override
	public void onResponse(org.rennenix.mixun.message.Message2 event)
	{
		Logger.debug(SysInfoActivity.TAG, "message update");
		Message2 message = (Message2) event.getPayload();
		activity.messageAdapter.updateMessage(message);
	}
	@Override
	public void onNotify(org.rennenix.mixun.message.Message2 event)
	{
		Logger.debug(SysInfoActivity.TAG, "message delete");
		Message2 message = (Message2) event.getPayload();
		activity.messages.remove(message);
		activity.messageAdapter.setItems(activity.messages);
		activity.messageAdapter.notifyDataSetChanged();
	}
}
