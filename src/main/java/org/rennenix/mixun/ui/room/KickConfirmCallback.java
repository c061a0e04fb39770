/*
 * Starts a background kick of the stored member once the confirmation reports back; the reported
 * value is ignored, so any result proceeds.
 */
package org.rennenix.mixun.ui.room;

import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.util.ConfirmCallback;

class KickConfirmCallback implements ConfirmCallback {

	final MaskRoomMemberForOwnerActivity activity;
	final Contact member;
	
	KickConfirmCallback(MaskRoomMemberForOwnerActivity activity, 
			Contact member) {
		this.activity = activity;
		this.member = member;
	}

	@Override
	public void onConfirm(Object result) {
		new KickMemberTask(activity).execute(member);
	}

}
