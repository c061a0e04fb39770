/*
 * Handles a choice from one answer's action menu, bound to that answer, its list adapter and the
 * hosting activity. The which value is matched against menu item resource ids, so the dialog must
 * report those ids and not list positions. Delete goes through the adapter, edit opens
 * AnswerAddActivity with the room, question and answer ids, best runs BestAnswerTask in the
 * background, and copy puts the answer text on the clipboard.
 */
package org.rennenix.mixun.ui.room.question;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import org.rennenix.mixun.R;
import org.rennenix.mixun.data.model.Comment;
import org.rennenix.mixun.util.Logger;

class AnswerMenuClickListener implements DialogInterface.OnClickListener {

	final Comment answer;
    final AnswerListAdapter adapter;
    final QuestionListActivity activity;

	AnswerMenuClickListener(AnswerListAdapter adapter, Comment answer, QuestionListActivity activity) {
		this.adapter = adapter;
		this.answer = answer;
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		// The clipboard service is looked up on every click, even when the choice is not copy.
		ClipboardManager cmb = (ClipboardManager) adapter.context
				.getSystemService(Context.CLIPBOARD_SERVICE);

		switch (which) {
		case R.id.action_menu_answer_delete:
			Logger.d(AnswerListAdapter.TAG, "delete answer");
			adapter.confirmDeleteAnswer(answer);
			break;
		case R.id.action_menu_answer_edit:
			Logger.d(AnswerListAdapter.TAG, "edit answer, roomid = " + answer.extraId + ", answer uuid = " + answer.uuid);
            Intent intent = new Intent();
            intent.setClass(activity, AnswerAddActivity.class);
            intent.putExtra("roomid", answer.extraId);
            intent.putExtra("question_uuid", answer.qid);
            intent.putExtra("answer_uuid", answer.uuid);
            activity.startActivity(intent);
			break;
		case R.id.action_menu_answer_best:
			new BestAnswerTask(adapter).execute(answer);
			break;
		case R.id.action_menu_copy_message:
			cmb.setPrimaryClip(ClipData.newPlainText(null, answer.content));
			break;
		}
	}
}
