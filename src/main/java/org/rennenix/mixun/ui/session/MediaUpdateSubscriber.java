/*
 * Listens on the given message-bus channel and hands each ExtraRecord payload to the chat
 * adapter's updateProgress. A null payload is ignored.
 */
package org.rennenix.mixun.ui.session;

import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.message.BusMessage;
import org.rennenix.mixun.message.EmptyMessageListener;

class MediaUpdateSubscriber extends EmptyMessageListener {
	
	final SessionChatActivity activity;

	MediaUpdateSubscriber(SessionChatActivity activity, int channel) {
		super(channel);
		this.activity = activity;
	}

	@Override
	public void onResponse(BusMessage message) {
		ExtraRecord extra = (ExtraRecord) message.getPayload();
		if ( extra != null ) {
			activity.adapter.updateProgress(extra);
		}
	}
}
