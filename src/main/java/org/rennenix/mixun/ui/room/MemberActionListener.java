/*
 * Handles the long-press menu for one member. It sends the chosen action (view details, kick,
 * transfer ownership or toggle manager) to the matching method on NormalRoomMemberActivity,
 * passing the member it was built with.
 */
package org.rennenix.mixun.ui.room;

import android.content.DialogInterface;

import org.rennenix.mixun.R;
import org.rennenix.mixun.data.model.Contact;

/**
 * 群成员列表 - 成员操作选项
 */
class MemberActionListener implements DialogInterface.OnClickListener {
	final NormalRoomMemberActivity activity;
	final Contact member;
	
	MemberActionListener(NormalRoomMemberActivity activity,
			Contact device) {
		this.activity = activity;
		member = device;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Does nothing while the activity holds no member list or an empty one.
		if ((activity.members == null) || (activity.members.size() == 0)) return;
		
		// The which value is compared with menu item ids, not list positions, so the dialog using
		// this listener has to report item ids. Any other value is ignored.
		switch (which)
		{
		case R.id.action_menu_contact_check:
			activity.openContactDetail(member);
			return;
		case R.id.action_menu_contact_kick://'\u8E22\u4EBA'
			activity.confirmKickMember(member);
			return;
		case R.id.action_menu_contact_owner_transfer://'\u79FB\u4EA4\u7BA1\u7406\u6743'
			activity.confirmTransferOwner(member);
			return;
		case R.id.action_menu_contact_mark://'\u6807\u8BB0'
			activity.toggleManager(member);
			return;
		default:
			return;
		}
	}
	
}
