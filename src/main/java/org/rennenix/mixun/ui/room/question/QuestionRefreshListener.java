/*
 * Handles a pull-to-refresh gesture by starting a new SyncQuestionsTask, which reloads the newest
 * page from the server and then stops the refresh spinner.
 */
package org.rennenix.mixun.ui.room.question;

import android.support.v4.widget.SwipeRefreshLayout;

class QuestionRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final QuestionListFragment fragment;

    QuestionRefreshListener(QuestionListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        SyncQuestionsTask syncQuestionsTask = new SyncQuestionsTask(this.fragment);
        syncQuestionsTask.execute();
    }    
}
