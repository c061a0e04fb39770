/*
 * Refuses a friend request off the UI thread. The peer and the reason given at construction go to
 * the service; on success the system message is rewritten to a refusal text that names the peer,
 * then saved. On the UI thread, a false result shows a toast.
 */
package org.rennenix.mixun.ui.session;

import android.os.AsyncTask;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.SysMessage;
import org.rennenix.mixun.util.ToastUtils;

/**
 * 拒绝好友请求任务
 *
 */
class DenyFriendRequestTask extends AsyncTask<SysMessage, Void, Boolean> {
	
	final MessageAdapter adapter;
	String reason;
	SysMessage request;
	
	DenyFriendRequestTask(MessageAdapter adapter, String reason) {
		this.adapter = adapter;
		this.reason = reason;
	}

	/**
	 * Only the first argument is used. The message's text and its type 1000 are set and saved only
	 * when the service returns true; otherwise the message keeps its current state.
	 */
	protected Boolean denyFriendRequest(SysMessage... request) {
		this.request = request[0];
		boolean success = AppController.getServiceManager().denyFriend(this.request.peerId, this.reason);
		if ( success ) {
			String s = adapter.context.getString(R.string.contacts_deny_friend_request2);
			this.request.msg = String.format(s, this.request.peerId);
			this.request.msgType = 1000;
			DatabaseManager.getSysMessageStore().saveAndNotify(this.request);
		}
		return success;
	}

	protected void showResult(Boolean result) {
		super.onPostExecute(result);
		if ( !result ) {
			ToastUtils.showToast(adapter.context, adapter.context.getString(R.string.contacts_link_invalid));
		}
	}

	@Override
	protected Boolean doInBackground(SysMessage... params) {
		return denyFriendRequest(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		showResult(result);
	}
}
