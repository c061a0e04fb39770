/*
 * Runs after the user confirms deleting a request record: it looks up the notice at the
 * long-pressed position, read only when the dialog is confirmed, and starts a DeleteFriendTask for
 * it on the shared pool.
 */
package org.rennenix.mixun.ui.contacts;

import org.rennenix.mixun.data.model.PeerNotice;
import org.rennenix.mixun.task.ThreadPools;
import org.rennenix.mixun.util.ConfirmCallback;

class DeleteRecordCallback implements ConfirmCallback {

	final NewFriendLongClickListener listener;
	final int position;

	DeleteRecordCallback(NewFriendLongClickListener listener, int position) {
		this.listener = listener;
		this.position = position;
	}

	@Override
	public void onConfirm(Object obj) {
		PeerNotice notice = listener.activity.notices.get(position);
		if (notice != null) {
			new DeleteFriendTask(listener.activity).executeOnExecutor(ThreadPools.fixedPool, notice);
		}
	}

}
