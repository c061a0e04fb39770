/*
 * Keeps the question detail fragment's answer list in step with bus messages whose payload is a
 * Comment. A request adds the answer at the head of the list. A response refreshes the answer's
 * row when the list already holds it, and adds it otherwise. A notify removes it. Each handler
 * ignores a null payload and any answer whose qid differs from fragment.questionUuid, then edits
 * fragment.answers and fragment.totalCount directly and hands the list back to the adapter.
 */
package org.rennenix.mixun.ui.room.question;

import org.rennenix.mixun.data.model.Comment;
import org.rennenix.mixun.message.EmptyMessageListener;
import org.rennenix.mixun.message.BusMessage;

class AnswerListCallback extends EmptyMessageListener {

	AnswerListCallback( QuestionDetailFragment fragment, int notifyEvent ) {
		super(notifyEvent);
		
		this.fragment = fragment;
	}

	/**********************************************************************
	 * Request 
	 **********************************************************************/
	@Override
	public void onRequest( BusMessage message ) {
		Comment answer = (Comment) message.getPayload();
		if (answer == null) {
			return ;
		}
		String questionId = answer.qid;
		if (fragment.questionUuid.equals(questionId) == false) {
			return ;
		}
		// Index 0 keeps the newest answer on top, and totalCount rises with it because
		// LoadMoreAnswersTask derives its fetch range from totalCount minus the rows shown.
		fragment.answers.add(0, answer);
		fragment.totalCount++;
		fragment.adapter.setItems(fragment.answers);
		fragment.adapter.notifyDataSetChanged();
	}

	/**********************************************************************
	 * Response 
	 **********************************************************************/
	@Override
	public void onResponse( BusMessage message ) {
		Comment answer = (Comment) message.getPayload();
		if (answer == null) {
			return ;
		}
		String questionId = answer.qid;
		if (fragment.questionUuid.equals(questionId) == false) {
			return ;
		}
		// An answer the list already contains only gets its row redrawn by uuid, so a repeated
		// message does not add a duplicate row or count it twice.
		if (fragment.answers.contains(answer)) {
			fragment.adapter.refreshAnswerById(answer.uuid);
		} else {
			fragment.answers.add(0, answer);
			fragment.totalCount++;
			fragment.adapter.setItems(fragment.answers);
			fragment.adapter.notifyDataSetChanged();
		}
	}
	
	/**********************************************************************
	 * Notify 
	 **********************************************************************/
	@Override
	public void onNotify( BusMessage message ) {
		Comment answer = (Comment) message.getPayload();
		if (answer == null) {
			return ;
		}
		String questionId = answer.qid;
		if (fragment.questionUuid.equals(questionId) == false) {
			return ;
		}
		// The count drops only when something was actually removed, but the adapter is refreshed
		// either way.
		if (fragment.answers.contains(answer)) {
			fragment.answers.remove(answer);
			fragment.totalCount--;
		}
		fragment.adapter.setItems(fragment.answers);
		fragment.adapter.notifyDataSetChanged();
	}	
	
	final QuestionDetailFragment fragment;
}
