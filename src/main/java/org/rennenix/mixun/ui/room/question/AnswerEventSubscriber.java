/*
 * Keeps the answer screen in step with bus events for the question being answered. Responses
 * refresh its text, answer count and tag, while a finished question or any deletion notice sends
 * the user back to the room's question list.
 */
package org.rennenix.mixun.ui.room.question;

import org.rennenix.mixun.R;
import org.rennenix.mixun.data.model.PollEntity;
import org.rennenix.mixun.message.EmptyMessageListener;
import org.rennenix.mixun.message.BusMessage;
import org.rennenix.mixun.util.ToastUtils;

class AnswerEventSubscriber extends EmptyMessageListener {
    final AnswerAddActivity activity;

    AnswerEventSubscriber(AnswerAddActivity activity, int priority) {
        super(priority);
        this.activity = activity;
    }

    @Override
    public void onResponse(BusMessage message) {
        final PollEntity poll = (PollEntity) message.getPayload();
        if (poll != null) {
            // Responses for other questions are ignored. activity.questionUuid must be non-null,
            // since equals is called on it.
            if (activity.questionUuid.equals(poll.uuid)) {
                activity.questionView.setText(poll.content);
                final String answers = String.format(activity.getString(R.string.room_question_answers_count), poll.count);
                activity.answersView.setText(answers);
                activity.tagView.setText(poll.tag);
                //提问已结束
                if (poll.finish) {
                	// A closed question shows a toast, reopens the list for the same room and
                	// finishes this activity, so no further answer can be entered.
                	ToastUtils.showToast(activity.getApplicationContext(), R.string.room_answer_question_closed);
                    QuestionListActivity.start(activity, activity.roomId, null);
                    activity.finish();
                }
            }
        }
    }
    @Override
    public void onNotify(BusMessage message) {                        
    	// Any notification closes the screen, whatever its payload.
    	ToastUtils.showToast(activity.getApplicationContext(), R.string.room_answer_question_delete);
        QuestionListActivity.start(activity, activity.roomId, null);
        activity.finish();
    } 
}
