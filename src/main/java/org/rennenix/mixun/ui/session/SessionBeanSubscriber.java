/*
 * Keeps the fragment's sessions list in step with conversation events. onRequest inserts a new
 * conversation at the top, onResponse moves an updated one to the top, and onNotify removes one.
 * After each change the items are set again, the adapter is reattached to the ListView and
 * notified.
 */
package org.rennenix.mixun.ui.session;

import org.rennenix.mixun.data.model.Conversation;
import org.rennenix.mixun.message.EmptyMessageListener;
import org.rennenix.mixun.message.BusMessage;
import org.rennenix.mixun.util.Logger;

class SessionBeanSubscriber extends EmptyMessageListener
{
	final SessionFragment	fragment;

	SessionBeanSubscriber(SessionFragment sessionFragment, int channel)
	{
		super(channel);
		fragment = sessionFragment;
	}

	@Override
	public void onRequest(BusMessage event)
	{
		Conversation bean = (Conversation) event.getPayload();
		// Locks the shared list object; this excludes only other code that synchronizes on the
		// same list.
		synchronized (fragment.sessions)
		{
			// contains uses Conversation equality, so an event for a conversation already present
			// is ignored.
			if (!fragment.sessions.contains(bean))
			{
				Logger.info(SessionFragment.TAG, "add a session bean, bean.peerId = " + bean.peerId);
				fragment.sessions.add(0, bean);
				fragment.adapter.setItems(fragment.sessions);
				fragment.listView.setAdapter(fragment.adapter);
				fragment.adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onResponse(BusMessage event)
	{
		Conversation bean = (Conversation) event.getPayload();
		synchronized (fragment.sessions)
		{
			Logger.info(SessionFragment.TAG, "update a session bean, bean.peerId = " + bean.peerId);
			// Removing and then inserting at 0 moves an existing conversation to the top and puts
			// a new one there too; for example, [A, B, C] with B updated becomes [B, A, C].
			if (fragment.sessions.contains(bean))
				fragment.sessions.remove(bean);
			fragment.sessions.add(0, bean);
			fragment.adapter.setItems(fragment.sessions);
			fragment.listView.setAdapter(fragment.adapter);
			fragment.adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onNotify(BusMessage event)
	{
		Conversation bean = (Conversation) event.getPayload();
		Logger.info(SessionFragment.TAG, "delete a session bean, bean.peerId = " + bean.peerId);
		// Unlike the other two handlers, this removal is not done under the list lock.
		fragment.sessions.remove(bean);
		fragment.adapter.setItems(fragment.sessions);
		fragment.listView.setAdapter(fragment.adapter);
		fragment.adapter.notifyDataSetChanged();
	}
}
