/*
 * Clears the unread state of the open conversation in the background: it first zeroes the
 * session's unread count, then marks that peer's stored messages read.
 */
package org.rennenix.mixun.ui.session;

import android.os.AsyncTask;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.util.Logger;

/**
 * 回话未读消息清空
 *
 */
class ClearUnreadTask extends AsyncTask<Void, Void, Void> {
	
	final SessionChatActivity activity;

	ClearUnreadTask(SessionChatActivity activity) {
		this.activity = activity;
	}

	protected Void clearUnread(Void... params) {
		Logger.d(SessionChatActivity.logTag, "clear unread message count");
		// The static current peer is read when the task runs, not when it was created.
		DatabaseManager.getSessionStore().clearUnread(SessionChatActivity.currentPeerId);
		DatabaseManager.getMessageStore().markRead(SessionChatActivity.currentPeerId);
		return null;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return clearUnread(params);
	}
}
