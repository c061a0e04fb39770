/*
 * Shows cached answers first and then starts a server refresh. The background step reads at most
 * 20 answers for the question from the local store, starting at position 0. The UI step appends
 * them, sets the loading state and launches RefreshAnswersTask.
 */
package org.rennenix.mixun.ui.room.question;

import android.os.AsyncTask;

import java.util.List;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.util.Logger;

class LoadAnswersTask extends AsyncTask<Integer, Void, List> {

		LoadAnswersTask( QuestionDetailFragment fragment ) {
			this.fragment = fragment;
		}
	
		@Override
		protected List doInBackground( Integer... offset ) {
			int localCount = DatabaseManager.getAnswerStore().countByQuestion(fragment.questionUuid);
			int start = 0;
			// The page size is capped at 20. For example, 35 local answers give a size of 20, and
			// 7 give 7.
			int size = localCount > 20 ? 20 : localCount;
			Logger.d(QuestionDetailFragment.TAG, "local count = " + localCount + ", start = " + start + ", size = " + size);
			return DatabaseManager.getAnswerStore().listByQuestionPage(fragment.questionUuid, start, size);
		}
		
		@Override
		protected void onPostExecute( List result ) {
			if (result != null) {
				fragment.answers.addAll(result);
				fragment.adapter.setItems(fragment.answers);
				fragment.adapter.notifyDataSetChanged();
			}
			// The refresh starts only after the cached rows are in the list, so they stay visible
			// while the server is queried.
			fragment.setLoading(true);
			new RefreshAnswersTask(fragment).execute();
			super.onPostExecute(result);
		}
		
		final QuestionDetailFragment fragment;
	}
