/*
 * Marks one answer as best on the server in the background, mirrors the result in the local store,
 * and then shows a success or failure toast on the main thread. The worker step reads the room
 * type, calls the service, and on acceptance clears the flag of the previously stored best answer
 * before setting it on the new one. Any exception is printed and turns into a false result.
 */
package org.rennenix.mixun.ui.room.question;

import android.os.AsyncTask;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.Comment;
import org.rennenix.mixun.util.ToastUtils;
import org.rennenix.mixun.util.Logger;

class BestAnswerTask extends AsyncTask<Comment, Void, Boolean> {

	final AnswerListAdapter adapter;

	BestAnswerTask(AnswerListAdapter adapter) {
        this.adapter = adapter;
    }

	@Override
	protected Boolean doInBackground(Comment... param) {
		return fetchBestAnswer(param);
	}

	@Override
	protected void onPostExecute(Boolean param) {
		showBestResult(param);
	}

	protected Boolean fetchBestAnswer(Comment... param) {

		Comment answer = param[0];
		Comment bestAnswer = null;
		boolean setBest = false;
		Logger.d(AnswerListAdapter.TAG, "answer uuid = " + answer.uuid);
		int roomType = DatabaseManager.getRoomStore()
				.getRoomType(answer.extraId);
		try {
			setBest = AppController.getServiceManager()
					.markBestAnswer(answer.extraId, answer.uuid, answer.qid, roomType);

			// A false reply leaves the local store untouched and falls through to return false.
			if (setBest) {
				bestAnswer = DatabaseManager.getAnswerStore()
						.getBestAnswer(answer.qid);
				if (bestAnswer != null) {
					bestAnswer.best = false;
					DatabaseManager.getAnswerStore().saveAndNotify(
							bestAnswer);
					Logger.d(AnswerListAdapter.TAG, "AnswerListAdapter, BestAnswerTask, bestAnswer = " + bestAnswer);
				}

				answer.best = true;
				DatabaseManager.getAnswerStore().saveAndNotify(answer);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	protected void showBestResult(Boolean param) {
		super.onPostExecute(param);
		if (param) {
			ToastUtils.showToast(adapter.context, "设置成功");
		} else {
			ToastUtils.showToast(adapter.context, "设置失败");
		}
	}
}
