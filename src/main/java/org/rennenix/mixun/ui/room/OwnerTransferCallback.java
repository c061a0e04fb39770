/*
 * Runs when the ownership-transfer confirmation is accepted. It starts an OwnerTransferTask on the
 * shared fixed pool with the chosen member's peer id as the new owner.
 */
package org.rennenix.mixun.ui.room;

import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.task.ThreadPools;
import org.rennenix.mixun.util.ConfirmCallback;

/**
 * 群成员列表 - 移交群管理确认
 */
class OwnerTransferCallback implements ConfirmCallback {
	final NormalRoomMemberActivity activity;
	final Contact member;
	
	OwnerTransferCallback(NormalRoomMemberActivity activity, Contact member) {
		this.activity = activity;
		this.member = member;
	}
	
	@Override
	public void onConfirm(Object value) {
		new OwnerTransferTask(activity, member.peerId).executeOnExecutor(ThreadPools.fixedPool);
	}
	
}
