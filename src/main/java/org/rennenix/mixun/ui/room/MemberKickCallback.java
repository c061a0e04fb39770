/*
 * Runs when the kick confirmation is accepted. It starts a MemberKickTask on the shared fixed pool
 * for the member captured at construction and ignores the confirm value.
 */
package org.rennenix.mixun.ui.room;

import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.task.ThreadPools;
import org.rennenix.mixun.util.ConfirmCallback;

/**
 * 群成员列表 - 踢人确认
 */
class MemberKickCallback implements ConfirmCallback {
	final NormalRoomMemberActivity activity;
	final Contact member;
	
	MemberKickCallback(NormalRoomMemberActivity activity, Contact member) {
		this.activity = activity;
		this.member = member;
	}
	
	@Override
	public void onConfirm(Object value) {
		new MemberKickTask(activity).executeOnExecutor(ThreadPools.fixedPool, member);
	}
	
}
