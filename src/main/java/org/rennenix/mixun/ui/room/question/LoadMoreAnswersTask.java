/*
 * Fetches the next page of older answers when the user pulls for more. It asks the server first
 * and falls back to the local store if the server returns nothing, then appends the results and
 * clears the refresh spinner and loading flag.
 */
package org.rennenix.mixun.ui.room.question;

import android.os.AsyncTask;

import java.util.List;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.util.Logger;

class LoadMoreAnswersTask extends AsyncTask<Integer, Void, List> {

	LoadMoreAnswersTask( QuestionDetailFragment fragment ) {
		this.fragment = fragment;
	}
	
	@Override
	protected List doInBackground( Integer... offset ) {
		// For example, a total of 50 with 20 rows shown gives end 29 and start 9. When end is 20
		// or less, start stays 0. When every answer is already shown, end is negative and nothing
		// is fetched.
		int end = fragment.totalCount - fragment.adapter.getCount() - 1;
		int start = 0;
		if (end > 20) {
			start = end - 20;
		}
		List result = null;
		if (start >= 0 && end >= 0) {
			Logger.d(QuestionDetailFragment.TAG, "MoreAnswerTask, start = " + start + ", end = " + end);
			int version = DatabaseManager.getRoomStore().getRoomType(fragment.roomId);
			result = fragment.fetchAnswers(fragment.roomId, version, fragment.questionUuid, start, end);
			if (result == null || result.size() == 0) {
				// In the fallback, up to 20 local answers are read, starting after the rows
				// already in the adapter.
				start = fragment.adapter.getCount();
				int localCount = DatabaseManager.getAnswerStore().countByQuestion(fragment.questionUuid);
				if (localCount > start) {
					int count = localCount - start;
					count = count > 20 ? 20 : count;
					result = DatabaseManager.getAnswerStore().listByQuestionPage(fragment.questionUuid, start, count);
				}
			}
		}
		return result;
	}
	
	@Override
	protected void onPostExecute( List result ) {
		// The spinner and loading flag are reset even when the result is null.
		fragment.refreshLayout.setRefreshing(false);
		fragment.loading = false;
		if (result != null) {
			fragment.answers.addAll(result);
		}
		fragment.adapter.setItems(fragment.answers);
		fragment.adapter.notifyDataSetChanged();
		super.onPostExecute(result);
	}
	final QuestionDetailFragment fragment;
}
