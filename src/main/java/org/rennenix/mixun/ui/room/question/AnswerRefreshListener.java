/*
 * Starts a new RefreshAnswersTask for the fragment on every pull-to-refresh gesture, without
 * checking for a load already running.
 */
package org.rennenix.mixun.ui.room.question;

import android.support.v4.widget.SwipeRefreshLayout;

class AnswerRefreshListener implements
		SwipeRefreshLayout.OnRefreshListener {

    final QuestionDetailFragment fragment;

	AnswerRefreshListener(QuestionDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
	public void onRefresh() {
        new RefreshAnswersTask(fragment)
				.execute();
	}
}
