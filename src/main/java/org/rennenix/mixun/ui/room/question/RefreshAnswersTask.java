/*
 * Asks the server for the question's answer total, reconciles it with the locally stored poll,
 * saves the poll, and fetches the newest page of answers. On the UI thread it sets the closed tip,
 * clears the loading state and spinner, replaces the list with the fetched answers, and schedules
 * ScrollToTopRunnable 800 ms later.
 */
package org.rennenix.mixun.ui.room.question;

import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;

import java.util.List;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.PollEntity;
import org.rennenix.mixun.util.Logger;

class RefreshAnswersTask extends AsyncTask<Void, Void, Void> {

	RefreshAnswersTask( QuestionDetailFragment fragment ) {
		this.fragment = fragment;
	}

	@Override
	protected Void doInBackground( Void... params ) {
		PollEntity poll = DatabaseManager.getQuestionStore().getByUuid(fragment.questionUuid);
		int version = DatabaseManager.getRoomStore().getRoomType(fragment.roomId);
		try {
			fragment.totalCount = AppController.getServiceManager().getAnswerTotal(fragment.roomId, fragment.questionUuid, version);
			// A result of -1 falls back to the cached poll.count. A result of 0 also deletes the
			// locally stored answers for the question. Any other value overwrites poll.count.
			if (fragment.totalCount == -1) {
				fragment.totalCount = poll.count;
			} else if (fragment.totalCount == 0) {
				DatabaseManager.getAnswerStore().deleteByQuestion(fragment.questionUuid);
				poll.count = fragment.totalCount;
			} else {
				poll.count = fragment.totalCount;
			}
			DatabaseManager.getQuestionStore().saveAndNotify(poll);
			
			int start = 0;
			int end = fragment.totalCount;
			// For example, a total of 50 gives start 31 and end 50, while a total of 12 gives
			// start 0 and end 12.
			if (fragment.totalCount > 20) {
				start = fragment.totalCount - 20+ 1;
			}
			
			Logger.d(QuestionDetailFragment.TAG, "server count = " + fragment.totalCount+ ", start = " + start + ", end = " + end);
			// If anything above throws, answers stays null, and onPostExecute keeps the list it
			// already has.
			answers = fragment.fetchAnswers(fragment.roomId, version, fragment.questionUuid, start, end);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute( Void result ) {
		PollEntity poll = DatabaseManager.getQuestionStore().getByUuid(fragment.questionUuid);
		if (poll.finish) {
			fragment.tipView.setVisibility(View.VISIBLE);
			fragment.tipView.setText("已关闭");
		} else {
			fragment.tipView.setVisibility(View.GONE);
		}
		
		fragment.setLoading(false);
		fragment.refreshLayout.setRefreshing(false);
		if (answers != null) {
			fragment.answers.clear();
			fragment.answers.addAll(answers);
		}
		fragment.adapter.setItems(fragment.answers);
		fragment.adapter.notifyDataSetChanged();
		
		// The handler is created in onPostExecute, which runs on the UI thread, so the runnable
		// fires there after 800 ms.
		new Handler().postDelayed(new ScrollToTopRunnable(this), 800);
		super.onPostExecute(result);
	}

	final QuestionDetailFragment fragment;
	/**
	 * Written in the background step and read in onPostExecute.
	 */
	List answers;
}
