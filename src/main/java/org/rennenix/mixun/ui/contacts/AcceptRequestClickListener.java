/*
 * Handles taps on a request's accept button by running a new AcceptRequestTask for the bound
 * notice on the shared fixed pool; each click starts its own task.
 */
package org.rennenix.mixun.ui.contacts;

import android.view.View;

import org.rennenix.mixun.data.model.PeerNotice;
import org.rennenix.mixun.task.ThreadPools;

class AcceptRequestClickListener implements View.OnClickListener {

	final FriendRequestAdapter adapter;
	final PeerNotice peer;
	
	AcceptRequestClickListener(FriendRequestAdapter adapter,PeerNotice peer) {
		this.adapter = adapter;
		this.peer = peer;
	}

	@Override
	public void onClick(View v) {
		new AcceptRequestTask(adapter).executeOnExecutor(ThreadPools.fixedPool, peer);
	}
	
}
