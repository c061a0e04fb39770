/*
 * Sends the ChatMessage held in the clicked view's tag again through MessageSender.resendMessage,
 * the same as the forward listener. The tag must be a ChatMessage.
 */
package org.rennenix.mixun.ui.session;

import android.view.View;

import org.rennenix.mixun.data.model.ChatMessage;
import org.rennenix.mixun.transfer.MessageSender;

class ShareMessageClickListener implements View.OnClickListener {

	final ChatListAdapter owner;
	
	ShareMessageClickListener(ChatListAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		ChatMessage message = (ChatMessage) v.getTag();
		MessageSender.resendMessage(message);
	}
}
