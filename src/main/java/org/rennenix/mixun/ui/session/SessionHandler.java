/*
 * Updates the chat title to the contact's display name plus an online or offline suffix when a
 * Message with what 0 or 1 arrives; any other code is ignored.
 */
package org.rennenix.mixun.ui.session;

import android.os.Handler;
import android.os.Message;

import org.rennenix.mixun.R;
import org.rennenix.mixun.util.StringUtils;

class SessionHandler extends Handler {

	final SessionChatActivity activity;
	
	/**
	 * Uses Handler's no-argument constructor, so it binds to the Looper of the thread that builds
	 * it.
	 */
	SessionHandler(SessionChatActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch ( msg.what ) {
		case 0: // 在线
			activity.setCenterTitle(StringUtils.emptyToDefault(StringUtils.getDisplayName(activity.contact)) + activity.getString(R.string.contact_online));
			break;
		case 1: // 不在线
			activity.setCenterTitle(StringUtils.emptyToDefault(StringUtils.getDisplayName(activity.contact)) + activity.getString(R.string.contact_offline));
			break;
		}
	}
}
