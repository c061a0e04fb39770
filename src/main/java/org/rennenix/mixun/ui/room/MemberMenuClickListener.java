/*
 * Sends a choice from one member's context menu to the owner screen: view details, kick, mark, or
 * transfer ownership, always for the member the listener was built with.
 */
package org.rennenix.mixun.ui.room;

import android.content.DialogInterface;

import org.rennenix.mixun.R;
import org.rennenix.mixun.data.model.Contact;

class MemberMenuClickListener implements DialogInterface.OnClickListener {

	final MaskRoomMemberForOwnerActivity activity;
	final Contact member;
	
	MemberMenuClickListener(MaskRoomMemberForOwnerActivity activity,
			Contact member) {
		this.activity = activity;
		this.member = member;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (activity.allMembers == null
				|| activity.allMembers.size() ==0) {
			return;
		}
		// The which value is matched against menu item ids, so the dialog must report item ids
		// rather than list positions; any other value is ignored.
		switch (which) {
		case R.id.action_menu_contact_check:
			activity.openContactDetail(member);
			break;
		case R.id.action_menu_contact_kick:
			activity.confirmKick(member);
			break;
		case R.id.action_menu_contact_mark:
			activity.toggleMark(member);
			break;
		case R.id.action_menu_contact_owner_transfer:
			activity.confirmTransferOwner(member);
			break;
		}
	}

}
