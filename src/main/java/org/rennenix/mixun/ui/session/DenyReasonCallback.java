/*
 * Receives the refusal reason typed into the input dialog and starts the matching deny task: type
 * 1013 goes to the room task, any other type to the friend task.
 */
package org.rennenix.mixun.ui.session;

import org.rennenix.mixun.util.ConfirmCallback;

class DenyReasonCallback implements ConfirmCallback {

	final FriendRequestClickListener owner;
	
	DenyReasonCallback(FriendRequestClickListener owner) {
		this.owner = owner;
	}
	
	@Override
	public void onConfirm(Object data) {
		String reason = data.toString();
		if ( owner.request.msgType == 1013 ) {
			new DenyRoomRequestTask(owner.adapter, reason).execute(owner.request);
		} else {
			new DenyFriendRequestTask(owner.adapter, reason).execute(owner.request);
		}
	}
}
