/*
 * Makes a span of chat text clickable, so that a tap opens the contact detail screen for the
 * message's peer.
 */
package org.rennenix.mixun.ui.session;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import org.rennenix.mixun.data.model.ChatMessage;
import org.rennenix.mixun.ui.contacts.ContactDetailActivity;

/**
 * 联系人链接
 *
 */
class ContactLinkSpan extends ClickableSpan {

	final ChatListAdapter owner;
	
	final ChatMessage message;
	
	ContactLinkSpan(ChatListAdapter owner, ChatMessage message) {
		this.owner = owner;
		this.message = message;
	}

	@Override
	public void onClick(View widget) {
		Intent intent = new Intent();
		// The peer id is read from the message at click time and sent under the same "peerid" key
		// that ContactDetailClickListener uses.
		intent.putExtra("peerid", message.peerId);
		intent.setClass(owner.context, ContactDetailActivity.class);
		owner.context.startActivity(intent);
	}
}
