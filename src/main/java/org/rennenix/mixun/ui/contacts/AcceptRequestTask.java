/*
 * Accepts a pending friend request in the background, then redraws the request list on the main
 * thread. doInBackground and onPostExecute only forward to acceptRequest and onAcceptResult, which
 * hold the logic.
 */
package org.rennenix.mixun.ui.contacts;

import android.os.AsyncTask;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.OperationResult;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.PeerNotice;
import org.rennenix.mixun.util.ToastUtils;

class AcceptRequestTask extends
		AsyncTask<PeerNotice, Void, OperationResult> {

	final FriendRequestAdapter adapter;
	PeerNotice peer;

	AcceptRequestTask(FriendRequestAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	/**
	 * On SUCCESS, marks the notice accepted, stores it, and asks the network layer to refresh the
	 * peer; any other result leaves the notice untouched. Only params[0] is used.
	 */
	protected OperationResult acceptRequest(PeerNotice... params) {
		this.peer = params[0];
		OperationResult result = AppController.getConnectionManager().agreeFriend(this.peer.peerId);
		if(result == OperationResult.SUCCESS){
			this.peer.access = true;
			DatabaseManager.getNewFriendStore().saveEntity(this.peer, false);
			AppController.getNetworkManager().refreshPeer(peer.peerId);
		}
		return result;
	}

	protected void onAcceptResult(OperationResult result) {
		super.onPostExecute(result);
		// Only FAILED shows the toast, and other non-success results pass silently; the list is
		// redrawn in every case so an accepted row shows its new state.
		if(result == OperationResult.FAILED){
			ToastUtils.showToast(adapter.context3, adapter.context3.getString(R.string.contacts_link_invalid));
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected OperationResult doInBackground(PeerNotice... params) {
		return acceptRequest(params);
	}

	@Override
	protected void onPostExecute(OperationResult result) {
		onAcceptResult(result);
	}

}
