/*
 * Records a view of the question with the server in the background. When the server returns a
 * positive count, the task stores it as poll.views and saves the poll with a notification.
 */
package org.rennenix.mixun.ui.room.question;

import android.os.AsyncTask;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.PollEntity;
import org.rennenix.mixun.util.Logger;

class UpdateViewCountTask extends AsyncTask<Void, Void, Void> {

	UpdateViewCountTask( QuestionDetailFragment fragment ) {
		this.fragment = fragment;
	}

	@Override
	protected Void doInBackground( Void... params ) {
		PollEntity poll = DatabaseManager.getQuestionStore().getByUuid(fragment.questionUuid);
		int version = DatabaseManager.getRoomStore().getRoomType(fragment.roomId);
		try {
			int count = AppController.getServiceManager().addQuestionView(fragment.roomId, fragment.questionUuid, version);
			// A zero or negative count leaves the stored view count unchanged; exceptions are
			// printed and otherwise ignored.
			if (count > 0) {
				poll.views = count;
				DatabaseManager.getQuestionStore().saveAndNotify(poll);
			}
			Logger.d(QuestionDetailFragment.TAG, "views = " + count);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	final QuestionDetailFragment fragment;
}
