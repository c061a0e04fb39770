/*
 * Closes the fragment's question on the server in the background. On success it marks the locally
 * stored PollEntity finished and saves it with a notification, so listeners can show the closed
 * state. The UI thread then shows a success or failure toast.
 */
package org.rennenix.mixun.ui.room.question;

import android.os.AsyncTask;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.PollEntity;
import org.rennenix.mixun.util.ToastUtils;

class CloseQuestionTask extends AsyncTask<Void, Void, Boolean> {

	CloseQuestionTask( QuestionDetailFragment fragment ) {
		this.fragment = fragment;
	}
	
	@Override
	protected Boolean doInBackground( Void... params ) {
		// The room type read here is passed to the service call as its version argument.
		int version = DatabaseManager.getRoomStore().getRoomType(fragment.roomId);
		boolean result = false;
		try {
			result = AppController.getServiceManager().closeQuestion(fragment.roomId, fragment.questionUuid, version);
			if (result) {
				PollEntity poll = DatabaseManager.getQuestionStore().getByUuid(fragment.questionUuid);
				if (poll != null) {
					poll.finish = true;
					DatabaseManager.getQuestionStore().saveAndNotify(poll);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// An exception counts as failure, so the failure toast is shown.
			result = false;
		}
		return result;
	}
	
	@Override
	protected void onPostExecute( Boolean result ) {
		if (result) {
			ToastUtils.showToast(fragment.getActivity(), "已成功关闭本问题!");
		} else {
			ToastUtils.showToast(fragment.getActivity(), "问题关闭失败!");
		}
		super.onPostExecute(result);
	}

	final QuestionDetailFragment fragment;
}
