/*
 * Retries the chat message held in the clicked view's tag: outgoing messages are sent again, and
 * all others are fetched again.
 */
package org.rennenix.mixun.ui.session;

import android.view.View;

import org.rennenix.mixun.data.model.ChatMessage;
import org.rennenix.mixun.transfer.MessageSender;
import org.rennenix.mixun.util.Logger;

/**
 * 重发按钮监听器
 */
class ResendClickListener implements View.OnClickListener {

	final ChatListAdapter owner;
	
	ResendClickListener(ChatListAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// Disabled first, so further taps on the same view do nothing while the retry is under
		// way.
		v.setEnabled(false);
		ChatMessage message = (ChatMessage) v.getTag();
		// Comparing with "out".equals also lets a null direction fall through to the download
		// branch.
		if ( "out".equals(message.direction) ) {
			Logger.d(ChatListAdapter.TAG, "resend message");
			// 重新发送消息
			MessageSender.resendMessage(message);
		} else {
			Logger.d(ChatListAdapter.TAG, "redown message");
			// 重新下载消息
			MessageSender.retryMessage(message);
		}
	}
}
