package org.rennenix.mixun.ui.contacts;

import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.message.EmptyMessageListener;
import org.rennenix.mixun.message.Message2;

class NewFriendRequestListener extends EmptyMessageListener {

	final NewFriendActivity activity;

	NewFriendRequestListener(NewFriendActivity activity, int channel) {
		super(channel);
		this.activity = activity;
	}

	@Override
	public void onRequest(Message2 msg) {
		Contact peer = (Contact) msg.getPayload();
		activity.adapter.refreshPeer(peer.peerId);
	}

	@Override
	public void onResponse(Message2 msg) {
		Contact peer = (Contact) msg.getPayload();
		activity.adapter.refreshPeer(peer.peerId);
	}

	@Override
	public void onNotify(Message2 msg) {

	}

}
