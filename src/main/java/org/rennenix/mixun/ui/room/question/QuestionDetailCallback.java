/*
 * Updates the question header from bus messages whose payload is a PollEntity for this question. A
 * response writes the content, the answer count text and the tag, and shows the closed tip when
 * the poll is finished. A notify is handled as removal of the question: it shows a toast and
 * navigates back.
 */
package org.rennenix.mixun.ui.room.question;

import android.view.View;

import org.rennenix.mixun.data.model.PollEntity;
import org.rennenix.mixun.message.EmptyMessageListener;
import org.rennenix.mixun.message.BusMessage;
import org.rennenix.mixun.util.ToastUtils;

class QuestionDetailCallback extends EmptyMessageListener {

	QuestionDetailCallback(QuestionDetailFragment fragment, int notifyEvent) {
		super(notifyEvent);
		
		this.fragment = fragment;
	}
	
	/**********************************************************************
	 * Response 
	 **********************************************************************/
	@Override
	public void onResponse( BusMessage message ) {
		PollEntity poll = (PollEntity) message.getPayload();
		if (poll == null) {
			return ;
		}
		String questionId = poll.uuid;
		if (fragment.questionUuid.equals(questionId) == false) {
			return ;
		}
		fragment.questionView.setText(poll.content);
		// The count is inserted with %s, so a count of 5 reads as "已有5个回答".
		String countDisplay = String.format("已有%s个回答", poll.count);
		fragment.answersCountView.setText(countDisplay);
		fragment.tagView.setText(poll.tag);
		// The tip is only shown here, never hidden; RefreshAnswersTask hides it when the poll is
		// not finished.
		if (poll.finish) {
			fragment.tipView.setVisibility(View.VISIBLE);
			fragment.tipView.setText("已关闭");
		}
	}

	/**********************************************************************
	 * Notify 
	 **********************************************************************/
	@Override
	public void onNotify( BusMessage message ) {
		PollEntity poll = (PollEntity) message.getPayload();
		if (poll == null) {
			return ;
		}
		String questionId = poll.uuid;
		if (fragment.questionUuid.equals(questionId) == false) {
			return ;
		}
		ToastUtils.showToast(fragment.getActivity(), "管理员删除了该问题, 已退回问题列表");
		// Going back leaves the detail screen, because the question no longer exists.
		fragment.getActivity().onBackPressed();
	}

	final QuestionDetailFragment fragment;
}
