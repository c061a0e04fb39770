/*
 * Once the delete dialog is confirmed, runs DeleteImagesTask on the shared fixed thread pool for
 * the activity reached through the owning click listener; the callback argument is ignored.
 */
package org.rennenix.mixun.ui.gallery;

import org.rennenix.mixun.task.ThreadPools;
import org.rennenix.mixun.util.ConfirmCallback;

class DeleteConfirmListener implements ConfirmCallback {
	final DeleteClickListener owner;

	DeleteConfirmListener(DeleteClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onConfirm(Object args) {
		new DeleteImagesTask(this.owner.activity).executeOnExecutor(
				ThreadPools.fixedPool, new Void[0]);
	}
}
