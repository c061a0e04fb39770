/*
 * Starts loading another page of questions when the list is scrolled close to its end.
 */
package org.rennenix.mixun.ui.room.question;

import android.widget.AbsListView;

import org.rennenix.mixun.util.Logger;

class QuestionScrollListener implements AbsListView.OnScrollListener {
    final QuestionListFragment fragment;

    QuestionScrollListener(QuestionListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        // Fires when the last visible position is one short of the total. For example, 20 items
        // with first 10 and 9 visible gives 19 == 19.
        if (firstVisibleItem + visibleItemCount == totalItemCount - 1) {
            if (!this.fragment.loadingMore) {
                // Skips loading while a load is already running, and when a known server count
                // already equals the items shown. A serverCount of 0 means the count is unknown,
                // so loading goes ahead.
                if (this.fragment.serverCount == 0 || this.fragment.serverCount != totalItemCount) {
                    this.fragment.loadingMore = true;
                    Logger.d(QuestionListFragment.TAG, "loading more questions...");
                    LoadMoreQuestionsTask loadMoreQuestionsTask = new LoadMoreQuestionsTask(this.fragment);
                    loadMoreQuestionsTask.execute();
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        switch (scrollState) {
            default:
            	break;
        }
    }    
}
