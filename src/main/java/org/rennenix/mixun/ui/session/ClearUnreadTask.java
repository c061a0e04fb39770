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
		Logger.d(SessionChatActivity.TAG, "clear unread message count");
		DatabaseManager.getSessionDao().clearUnreadCount(SessionChatActivity.peerId);
		DatabaseManager.getChatMessageDao().markAllRead(SessionChatActivity.peerId);
		return null;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return clearUnread(params);
	}
}
