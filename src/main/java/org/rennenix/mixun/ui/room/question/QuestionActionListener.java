/*
 * Acts on a choice from a question's item menu, keyed by menu item id. Check reports the poll's
 * uuid to the adapter's callback, delete asks for confirmation first, edit opens
 * QuestionAddActivity for this poll, and restart reposts the poll in a background task.
 */
package org.rennenix.mixun.ui.room.question;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import org.rennenix.mixun.R;
import org.rennenix.mixun.data.model.PollEntity;
import org.rennenix.mixun.util.DialogUtil;
import org.rennenix.mixun.util.Logger;

class QuestionActionListener implements DialogInterface.OnClickListener {
	final QuestionListAdapter adapter;
	final PollEntity poll;

	QuestionActionListener(QuestionListAdapter adapter, PollEntity poll) {
		this.adapter = adapter;
		this.poll = poll;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case R.id.action_menu_question_check:
			Logger.d(QuestionListAdapter.TAG, "check question, question uuid = " + poll.uuid);
			if (adapter.callback != null) {
				adapter.callback.onExported(poll.uuid);
			}
			break;
		case R.id.action_menu_question_delete:
			Logger.d(QuestionListAdapter.TAG, "delete question");
			String message = "删除问题之后,跟该问题有关的所有答案信息将会一并删除,确定要执行删除操作吗?";
			// Confirming hands this listener to DeleteConfirmCallback, which reads its adapter and
			// poll to run the delete task.
			DialogUtil.showConfirmDialog(adapter.context, message, new DeleteConfirmCallback(this));
			break;
		case R.id.action_menu_question_edit:
			Logger.d(QuestionListAdapter.TAG, "edit question");
			// A poll without a uuid is not opened for editing. Otherwise the room id and uuid are
			// passed as the "roomid" and "question_uuid" extras.
			if (!TextUtils.isEmpty(poll.uuid)) {
				Intent intent = new Intent();
				intent.setClass(adapter.context, QuestionAddActivity.class);
				intent.putExtra("roomid", poll.roomId);
				intent.putExtra("question_uuid", poll.uuid);
				adapter.context.startActivity(intent);
			}
			break;
		case R.id.action_menu_question_restart:
			Logger.d(QuestionListAdapter.TAG, "restart question");
			new QuestionListRepostTask(adapter).execute(new PollEntity[] { poll });
			break;
		}
	}
}
