/*
 * Applies bus events to SysInfoActivity's message list: onRequest appends a new message,
 * onResponse rebinds the status of a shown one, and onNotify removes one. Both onRequest and
 * onNotify go through setItems and notifyDataSetChanged, which also empties the adapter's
 * time-header cache.
 */
package org.rennenix.mixun.ui.session;

import org.rennenix.mixun.data.model.SysMessage;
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
	public void onRequest(org.rennenix.mixun.message.BusMessage event)
	{
		SysMessage message = (SysMessage) event.getPayload();

		// Both counts are read before the append. If the last visible index equals the item count,
		// for example 20 and 20, the list was at its bottom and jumps to the new last row.
		// Otherwise the scroll position is left alone.
		int tempTotalCount = activity.adapter.getTotalCount();
		int tempCount = activity.adapter.getCount();

		activity.messages.add(message);
		activity.adapter.setItems(activity.messages);
		activity.adapter.notifyDataSetChanged();

		if (tempTotalCount == tempCount)
			activity.listView.setSelection(activity.adapter.getCount());
	}
	@Override
	public void onResponse(org.rennenix.mixun.message.BusMessage event)
	{
		Logger.debug(SysInfoActivity.logTag, "message update");
		SysMessage message = (SysMessage) event.getPayload();
		activity.adapter.updateMessage(message);
	}
	@Override
	public void onNotify(org.rennenix.mixun.message.BusMessage event)
	{
		Logger.debug(SysInfoActivity.logTag, "message delete");
		SysMessage message = (SysMessage) event.getPayload();
		// Removal relies on SysMessage equality to find the matching entry.
		activity.messages.remove(message);
		activity.adapter.setItems(activity.messages);
		activity.adapter.notifyDataSetChanged();
	}
}
