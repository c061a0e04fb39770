/*
 * Bus listener on the new-friend screen that rebinds the visible row of a peer whose contact
 * arrives in a request or response message; notify messages are ignored.
 */
package org.rennenix.mixun.ui.contacts;

import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.message.EmptyMessageListener;
import org.rennenix.mixun.message.BusMessage;

class NewFriendRequestListener extends EmptyMessageListener {

	final NewFriendActivity activity;

	NewFriendRequestListener(NewFriendActivity activity, int channel) {
		super(channel);
		this.activity = activity;
	}

	@Override
	public void onRequest(BusMessage msg) {
		Contact peer = (Contact) msg.getPayload();
		activity.adapter.refreshPeer(peer.peerId);
	}

	@Override
	public void onResponse(BusMessage msg) {
		Contact peer = (Contact) msg.getPayload();
		activity.adapter.refreshPeer(peer.peerId);
	}

	@Override
	public void onNotify(BusMessage msg) {

	}

}
