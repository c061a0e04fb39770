/*
 * Handles contact events for the session list. onResponse refreshes the row for the contact's peer
 * id. onNotify deletes the matching conversation's messages, file extras and session record,
 * removes it from the fragment's list and rebinds the list.
 */
package org.rennenix.mixun.ui.session;

import java.util.List;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.data.model.Conversation;
import org.rennenix.mixun.message.EmptyMessageListener;
import org.rennenix.mixun.message.BusMessage;
import org.rennenix.mixun.util.Logger;

class PeerUpdateSubscriber extends EmptyMessageListener
{
	final SessionFragment	fragment;

	PeerUpdateSubscriber(SessionFragment sessionFragment, int channel)
	{
		super(channel);
		fragment = sessionFragment;
	}

	@Override
	public void onResponse(BusMessage event)
	{
		Contact contact = (Contact) event.getPayload();
		Logger.info(SessionFragment.TAG, "update peerid = " + contact.peerId);
		fragment.adapter.refreshItem(contact.peerId);
	}

	@Override
	public void onNotify(BusMessage evtMessage)
	{
		Contact contact = (Contact) evtMessage.getPayload();
		// Matches on peer id rather than object equality.
		for (Conversation bean : (List<Conversation>) fragment.sessions)
		{
			if (!contact.peerId.equals(bean.peerId))
				continue;
			DatabaseManager.getMessageStore().deleteByPeer(bean.peerId);
			DatabaseManager.getFileExtraStore().delete("peerid = ?", new String[] { bean.peerId });
			DatabaseManager.getSessionStore().removeAndNotify(bean);
			fragment.sessions.remove(bean);
			fragment.listView.setAdapter(fragment.adapter);
			fragment.adapter.notifyDataSetChanged();
			// The loop stops right after removing from the list it is iterating, so the iterator
			// never takes another step over the changed list.
			break;
		}
	}
}
