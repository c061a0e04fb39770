/*
 * Starts CloseQuestionTask for the fragment when the confirm dialog reports a result, whatever
 * object it passes.
 */
package org.rennenix.mixun.ui.room.question;

import org.rennenix.mixun.util.ConfirmCallback;

class CloseQuestionCallback implements ConfirmCallback {

    final QuestionDetailFragment fragment;

	CloseQuestionCallback(QuestionDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
	public void onConfirm(Object result) {
        new CloseQuestionTask(fragment)
				.execute();
	}
}
