/*
 * Watches the answer list to page in more answers near its end and to report visible answers once
 * scrolling stops, sharing the loading flag and totalCount with the fragment.
 */
package org.rennenix.mixun.ui.room.question;

import android.widget.AbsListView;

import org.rennenix.mixun.util.Logger;

class AnswerScrollListener implements AbsListView.OnScrollListener {

    final QuestionDetailFragment fragment;

	AnswerScrollListener(QuestionDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
	public void onScroll(AbsListView view, int firstVisiableItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the last visible row is the second to last item, for example first 5 plus 4
		// visible equals 10 minus 1. This listener sets the loading flag but never clears it.
		if ((firstVisiableItem + visibleItemCount) == totalItemCount - 1
				&& !fragment.loading) {
            if (fragment.totalCount == 0 || fragment.totalCount != totalItemCount) {
                fragment.loading = true;
                Logger.d(QuestionDetailFragment.TAG, "loading more answers...");
                new LoadMoreAnswersTask(
                        fragment).execute();
            }
		}
	}

    @Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            // Visible answers are reported only when the list is idle and no load is running.
            if (!fragment.loading) {
                fragment.adapter.reportVisibleAnswers(fragment.totalCount);
            }
            break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		default:
			break;
		}
	}

}
