/*
 * Applies bus events about questions to the fragment's shared questions list and refreshes its
 * adapter. Requests add a new poll at the top, responses add or update one, and notifications
 * remove one. A null payload is ignored.
 */
package org.rennenix.mixun.ui.room.question;

import org.rennenix.mixun.data.model.PollEntity;
import org.rennenix.mixun.message.EmptyMessageListener;
import org.rennenix.mixun.message.BusMessage;
import org.rennenix.mixun.util.Logger;

class QuestionEventSubscriber extends EmptyMessageListener {
    final QuestionListFragment fragment;

    QuestionEventSubscriber(QuestionListFragment fragment, int priority) {
        super(priority);
        this.fragment = fragment;
    }

    @Override
    public void onRequest(BusMessage message) {
        final PollEntity poll = (PollEntity) message.getPayload();
        if (poll != null) {
        	// contains decides membership by PollEntity equality, and a new poll goes to index 0
        	// so it appears first.
        	if (!this.fragment.questions.contains(poll)) {
        		this.fragment.questions.add(0, poll);
        		this.fragment.adapter.notifyDataSetChanged();
        	} 
        }
    }

	@Override
	public void onResponse(BusMessage message) {
		Logger.d(QuestionListFragment.TAG, "questionlistfragment, update");
		final PollEntity poll = (PollEntity) message.getPayload();
        if (poll != null) {
        	if (!this.fragment.questions.contains(poll)) {
                this.fragment.questions.add(0, poll);
                this.fragment.adapter.notifyDataSetChanged();
        	} else {
        		// An existing poll is refreshed through the adapter by its uuid, without changing
        		// the list.
        		fragment.adapter.rebindItem(poll.uuid);
        	}
        }
	}

	@Override
	public void onNotify(BusMessage message) {
		final PollEntity poll = (PollEntity) message.getPayload();
        if (poll != null) {
        	if (this.fragment.questions.contains(poll)) {
                this.fragment.questions.remove(poll);
        	}
        	// The adapter is redrawn even when the poll was not in the list.
        	this.fragment.adapter.notifyDataSetChanged();
        }
	}
}
