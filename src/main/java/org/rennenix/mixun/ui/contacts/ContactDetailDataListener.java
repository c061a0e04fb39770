/*
 * Bus listener that rebinds the contact detail screen when a request or response message carries
 * the contact it shows; null payloads and other peers are ignored, and notify messages do nothing.
 */
package org.rennenix.mixun.ui.contacts;

import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.message.EmptyMessageListener;
import org.rennenix.mixun.message.BusMessage;

class ContactDetailDataListener extends EmptyMessageListener {
	
	final ContactDetailActivity activity;

	ContactDetailDataListener(ContactDetailActivity activity,int channel){
		super(channel);
		this.activity = activity;
	}
	
	@Override
	public void onRequest(BusMessage msg) {
		Contact peer = (Contact) msg.getPayload();
		if(peer != null && peer.peerId.equals(activity.peerId)){
			activity.bindContact(peer);
		}
	}

	@Override
	public void onResponse(BusMessage msg) {
		Contact peer = (Contact) msg.getPayload();
		if(peer != null && peer.peerId.equals(activity.peerId)){
			activity.bindContact(peer);
		}
	}

	@Override
	public void onNotify(BusMessage msg) {
		
	}

};
