/*
 * Loads the first page of questions cached in the local store for the fragment's room and shows
 * it. On the first load only, it then starts a server sync.
 */
package org.rennenix.mixun.ui.room.question;

import android.os.AsyncTask;

import java.util.List;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.PollEntity;
import org.rennenix.mixun.util.Logger;

class LoadLocalQuestionsTask extends  AsyncTask<Void, Void, List<PollEntity>> {
    final QuestionListFragment fragment;

    LoadLocalQuestionsTask(QuestionListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected List<PollEntity> doInBackground(final Void... params) {
        final int localCount = DatabaseManager.getQuestionStore().countByRoomId(this.fragment.roomId);
        // Caps the page at 20 rows: 35 cached rows gives 20, while 12 gives 12.
        final int localSize = localCount > 20 ? 20 : localCount;
        Logger.d(QuestionListFragment.TAG, "local count = " + localCount + ", start = 0, size = " +localSize);
        final List<PollEntity> items = DatabaseManager.getQuestionStore().getByRoomIdPage(this.fragment.roomId, 0, localSize);

        return items;
    }

    @Override
    protected void onPostExecute(List<PollEntity> items) {
    	if (items != null) {
    		fragment.questions.clear();
            fragment.questions.addAll(items);
            fragment.adapter.setItems(fragment.questions);
            fragment.adapter.notifyDataSetChanged();
    	}
        // firstLoad is cleared only when SyncQuestionsTask finishes, so this branch starts a sync
        // every time until then. The progress indicator stays on until that task hides it.
        if (this.fragment.firstLoad) {
            this.fragment.setProgressVisible(true);
            SyncQuestionsTask syncQuestionsTask = new SyncQuestionsTask(this.fragment);
            syncQuestionsTask.execute();
        }

        super.onPostExecute(items);
    }

}
