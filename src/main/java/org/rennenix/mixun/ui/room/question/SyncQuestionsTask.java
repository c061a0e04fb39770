/*
 * Refreshes the fragment's questions from the server. It reads the room's question count and fetches
 * the newest window of up to 20 items. Then, on the UI thread, it replaces the shared list, ends
 * the first-load state and stops the refresh indicators.
 */
package org.rennenix.mixun.ui.room.question;

import android.os.AsyncTask;

import java.util.List;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.PollEntity;
import org.rennenix.mixun.util.Logger;

class SyncQuestionsTask extends AsyncTask<Void, Void, Void> {
    final QuestionListFragment fragment;
    List<PollEntity> newdata;

    SyncQuestionsTask(QuestionListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Void doInBackground(final Void... params) {
        int sendRole = DatabaseManager.getRoomStore().getRoomType(this.fragment.roomId);
        try {
        	fragment.serverCount = AppController.getServiceManager().getQuestionTotal(fragment.roomId, sendRole);
            int start = 0;
            final int end = fragment.serverCount;
            // With 50 questions the window is 31 to 50; with 20 or fewer it runs from 0 to the
            // count.
            if (fragment.serverCount > 20) {
                start = fragment.serverCount - 20 + 1;
            }
            Logger.d(QuestionListFragment.TAG, "server count = " + fragment.serverCount + ", start = " + start + ", end = " + end);
            newdata = fragment.fetchQuestions(fragment.roomId, sendRole, start, end);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
    	// Runs whether or not the sync succeeded, so the spinners always stop and later local
    	// loads no longer start a sync.
    	fragment.firstLoad = false;
    	fragment.refreshLayout.setRefreshing(false);
        fragment.setProgressVisible(false);
        // A null fetch keeps the current list, and any exception, including one from the count
        // request, is only logged.
        if (newdata != null) {
        	fragment.questions.clear();
        	fragment.questions.addAll(newdata);
        }
        // 默认显示前20条问卷
        fragment.adapter.setItems(fragment.questions);
        fragment.adapter.notifyDataSetChanged();

        super.onPostExecute(result);
    }
}
