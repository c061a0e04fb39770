/*
 * Accepts a friend request off the UI thread: doInBackground sends the acceptance for the
 * request's peer and, on success, rewrites the stored system message and refreshes that peer;
 * onPostExecute then shows a toast on FAILED and always redraws the adapter's list. The request is
 * kept in a field between the two phases.
 */
package org.rennenix.mixun.ui.session;

import android.os.AsyncTask;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.OperationResult;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.SysMessage;
import org.rennenix.mixun.util.ToastUtils;

/**
 * 同意好友请求任务
 *
 */
class AgreeFriendTask extends AsyncTask<SysMessage, Void, OperationResult> {
	
	final MessageAdapter adapter;
	SysMessage request;
	
	AgreeFriendTask(MessageAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Only the first argument is used. The message text, which names the peer, and its type are
	 * changed in place and saved only when the call returns SUCCESS; any other result leaves the
	 * message untouched.
	 */
	protected OperationResult agreeRequest(SysMessage... request) {
		this.request = request[0];
		OperationResult result = AppController.getConnectionManager().agreeFriend(this.request.peerId);
		if ( result == OperationResult.SUCCESS ) {
			String s = adapter.context.getString(R.string.contacts_agree_friend_request2);
			this.request.msg = String.format(s, this.request.peerId);
			this.request.msgType = 1003; // 已经同意好友请求
			DatabaseManager.getSysMessageStore().saveAndNotify(this.request);
			AppController.getNetworkManager().refreshPeer(this.request.peerId);
		}
		return result;
	}

	protected void showResult(OperationResult result) {
		super.onPostExecute(result);
		if ( result == OperationResult.FAILED ) {
			ToastUtils.showToast(adapter.context, adapter.context.getString(R.string.contacts_link_invalid));
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected OperationResult doInBackground(SysMessage... params) {
		return agreeRequest(params);
	}

	@Override
	protected void onPostExecute(OperationResult result) {
		showResult(result);
	}
}
