/*
 * Handles the answer publish click. It trims the input, shows a toast when the result is empty,
 * and otherwise disables the button and runs SaveAnswerTask with roomId, questionUuid and the
 * content in that order.
 */
package org.rennenix.mixun.ui.room.question;

import android.text.TextUtils;
import android.view.View;

import org.rennenix.mixun.R;
import org.rennenix.mixun.util.ToastUtils;

class AnswerPublishListener implements View.OnClickListener {

	final AnswerAddActivity activity;

	AnswerPublishListener(AnswerAddActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String content = activity.contentInput.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			ToastUtils.showToast(activity.getApplicationContext(),
					R.string.room_answer_not_empty_tip);
		} else {
			// The button is made unclickable before the task starts, so repeated taps cannot start
			// a second save. It is not re-enabled here.
			activity.publishButton.setClickable(false);
			new SaveAnswerTask(activity).execute(new String[]{activity.roomId,
					activity.questionUuid, content});
		}
	}

}
