/*
 * Background job, posted when a friend request is accepted, that refreshes one peer through the
 * network manager. compute always returns null.
 */
package org.rennenix.mixun.message2;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.task.dispatch.ListenableJob;

class FriendAcceptTask extends ListenableJob {

	final FriendEventHandler owner;
	final String friendId;

	FriendAcceptTask(FriendEventHandler handler, String peerId) {
		this.owner = handler;
		this.friendId = peerId;
	}

	@Override
	public Object compute() {
		AppController.getNetworkManager().refreshPeer(this.friendId);
		return null;
	}

}
