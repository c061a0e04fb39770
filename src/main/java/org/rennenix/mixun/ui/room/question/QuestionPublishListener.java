/*
 * Handles the question publish click. Empty trimmed input shows a toast. Otherwise it makes sure
 * selectedTag is set, disables the button, and runs QuestionSubmitTask on the fixed pool with only
 * the content.
 */
package org.rennenix.mixun.ui.room.question;

import android.text.TextUtils;
import android.view.View;

import org.rennenix.mixun.R;
import org.rennenix.mixun.data.model.RoomAlias;
import org.rennenix.mixun.task.ThreadPools;
import org.rennenix.mixun.util.ToastUtils;

class QuestionPublishListener implements View.OnClickListener {

	final QuestionAddActivity activity;

	QuestionPublishListener(QuestionAddActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String content = activity.questionInput.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			ToastUtils.showToast(activity.getApplicationContext(),
					R.string.room_question_input_question_tip);
		} else {
			// When no chip was chosen, a tag named by the default-tag string for this room is
			// used. This guarantees selectedTag is non-null before the task starts.
			if (activity.selectedTag == null) {
				activity.selectedTag = new RoomAlias();
				activity.selectedTag.name = activity
						.getString(R.string.room_question_default_tag);
				activity.selectedTag.roomId = activity.roomId;
			}
			// Blocks further taps, so the question cannot be submitted twice while the task runs.
			activity.publishButton.setClickable(false);
			new QuestionSubmitTask(activity).executeOnExecutor(
					ThreadPools.fixedPool, new String[]{content});
		}
	}

}
