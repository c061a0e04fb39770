/*
 * Once the user confirms the dialog, deletes the listener's poll in the background through the
 * adapter. The object passed to onConfirm is not used.
 */
package org.rennenix.mixun.ui.room.question;

import org.rennenix.mixun.data.model.PollEntity;
import org.rennenix.mixun.util.ConfirmCallback;

class DeleteConfirmCallback implements ConfirmCallback {
	final QuestionActionListener listener;

	DeleteConfirmCallback(QuestionActionListener listener) {
		this.listener = listener;
	}

	@Override
	public void onConfirm(Object object) {
		new DeleteQuestionTask(listener.adapter).execute(new PollEntity[] { listener.poll });
	}
}
