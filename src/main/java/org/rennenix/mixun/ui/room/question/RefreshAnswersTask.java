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
		PollEntity poll = DatabaseManager.getMediaStore().findPoll(fragment.questionUuid);
		int version = DatabaseManager.getNoticeStore().getVersion(fragment.roomId);
		try {
			fragment.answerCount = AppController.getServiceManager().getServerAnswerCount(fragment.roomId, fragment.questionUuid, version);
			if (fragment.answerCount == -1) {
				fragment.answerCount = poll.count;
			} else if (fragment.answerCount == 0) {
				DatabaseManager.getAlbumStore().clearAnswers(fragment.questionUuid);
				poll.count = fragment.answerCount;
			} else {
				poll.count = fragment.answerCount;
			}
			DatabaseManager.getMediaStore().updatePoll(poll);
			
			int start = 0;
			int end = fragment.answerCount;
			if (fragment.answerCount > 20) {
				start = fragment.answerCount - 20+ 1;
			}
			
			Logger.d(QuestionDetailFragment.TAG, "server count = " + fragment.answerCount+ ", start = " + start + ", end = " + end);
			List result = fragment.fetchAnswers(fragment.roomId, version, fragment.questionUuid, start, end);
			if (result != null) {
				fragment.answers.clear();
				fragment.answers.addAll(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute( Void result ) {
		PollEntity poll = DatabaseManager.getMediaStore().findPoll(fragment.questionUuid);
		if (poll.finish) {
			fragment.closedView.setVisibility(View.VISIBLE);
			fragment.closedView.setText("已关闭");
		} else {
			fragment.closedView.setVisibility(View.GONE);
		}
		
		QuestionDetailFragment.setLoading(fragment, false);
		fragment.refreshLayout.setRefreshing(false);
		fragment.answerAdapter.setAnswers(fragment.answers);
		fragment.answerAdapter.notifyDataSetChanged();
		
		new Handler().postDelayed(new ScrollToTopRunnable(this), 800);
		super.onPostExecute(result);
	}

	final QuestionDetailFragment fragment;
}
