/*
 * Fetches the next older page of questions, from the server first and otherwise from the local
 * store, and appends it to the fragment's list. QuestionScrollListener sets loadingMore before
 * starting this task, and onPostExecute clears it.
 */
package org.rennenix.mixun.ui.room.question;

import android.os.AsyncTask;

import java.util.List;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.PollEntity;
import org.rennenix.mixun.util.Logger;

class LoadMoreQuestionsTask extends  AsyncTask<Void, Void, List<PollEntity>> {
    final QuestionListFragment fragment;

    LoadMoreQuestionsTask(QuestionListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected List<PollEntity> doInBackground(final Void... params) {
        int start = 0;
        final int localSize = 20;
        // The window ends just below what is already shown and spans at most 20 indexes.
        // serverCount 50 with 20 shown gives remoteSize 29, start 9 and end 29; a remoteSize of 12
        // gives 0 to 12.
        final int remoteSize = this.fragment.serverCount - this.fragment.questions.size() - 1;        
        int end = remoteSize;
        if (remoteSize > localSize) {
            start = remoteSize - localSize;
        }
        List<PollEntity> serverAlbumPictures = null;
        // A negative window skips loading and returns null; for example, serverCount 0 with
        // nothing shown gives -1.
        if (start >= 0 && end >= 0) {
            Logger.d(QuestionListFragment.TAG, "MoreQuestionTask, start = " + start + ", end = " + end);
            int sendRole = DatabaseManager.getRoomStore().getRoomType(this.fragment.roomId);
            final String roomId = this.fragment.roomId;
            serverAlbumPictures = this.fragment.fetchQuestions(roomId, sendRole, start, end);
            // When the server yields nothing, up to 20 cached rows are read from the local store,
            // starting at the adapter's current count. For example, 45 cached and 20 shown reads
            // 20 rows from offset 20.
            if (serverAlbumPictures == null || serverAlbumPictures.size() == 0) {
                final int currentCount = this.fragment.adapter.getCount();
                final int localCount = DatabaseManager.getQuestionStore().countByRoomId(this.fragment.roomId);
                if (localCount > currentCount) {
                    final int count = localCount - currentCount;
                    final int localSize_ = count <= localSize ? count : localSize;
                    final List<PollEntity> localAlbumPictures2 = DatabaseManager.getQuestionStore().getByRoomIdPage(this.fragment.roomId, currentCount, localSize_);
                    serverAlbumPictures = localAlbumPictures2;
                }
            }
        }

        return serverAlbumPictures;
    }

    @Override
    protected void onPostExecute(List<PollEntity> newData) {
        // Cleared first so that the next scroll can start another load even when nothing new
        // arrived.
        this.fragment.loadingMore = false;
        if (newData != null) {
            this.fragment.questions.addAll(newData);
        }

        // While search is open, the keyword filter is reapplied so the appended items are filtered
        // too.
        if (this.fragment.searchExpanded) {
            this.fragment.applySearchFilter(this.fragment.searchKeyword);
        } else {
            this.fragment.adapter.setItems(this.fragment.questions);
        }
        this.fragment.adapter.notifyDataSetChanged();
        Logger.d(QuestionListFragment.TAG, "=====loacal question " + DatabaseManager.getQuestionStore().getByRoomId(this.fragment.roomId));
        super.onPostExecute(newData);
    }

}
