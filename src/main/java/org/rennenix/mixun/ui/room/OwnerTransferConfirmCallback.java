/*
 * Starts the ownership transfer to the stored member's peerId once confirmed, ignoring the
 * reported value; the new owner id goes in through the constructor, so execute takes no arguments.
 */
package org.rennenix.mixun.ui.room;

import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.util.ConfirmCallback;

class OwnerTransferConfirmCallback implements ConfirmCallback {

	final MaskRoomMemberForOwnerActivity activity;
	final Contact member;
	
	OwnerTransferConfirmCallback(MaskRoomMemberForOwnerActivity activity, 
			Contact member) {
		this.activity = activity;
		this.member = member;
	}

	@Override
	public void onConfirm(Object result) {
		new MaskOwnerTransferTask(activity, member.peerId).execute();
	}

}
