/*
 * After the user confirms deletion, starts NoticeDeleteTask on the shared fixed pool for the
 * notice the menu was opened on.
 */
package org.rennenix.mixun.ui.room.notice;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.task.ThreadPools;
import org.rennenix.mixun.util.ConfirmCallback;

class NoticeConfirmListener implements ConfirmCallback {

	final NoticeMenuListener dialogListener;

	NoticeConfirmListener(NoticeMenuListener dialogListener) {
		this.dialogListener = dialogListener;
	}

	@Override
	public void onConfirm(Object data) {
		String operaterUid = DatabaseManager.getProfile().peerId;
		// The array is positional: room id, then the current user's peer id, then the notice uuid.
		new NoticeDeleteTask(dialogListener.adapter).executeOnExecutor(ThreadPools.fixedPool,
				new String[] { dialogListener.adapter.roomUuid, operaterUid, dialogListener.notice.uuid });
	}
}
