/*
 * Deletes one answer on the server in the background, drops it locally as an AnswerDelete does,
 * and shows a success or failure toast on the main thread. The room type is read from the local
 * notice store and sent along with the room id, answer uuid and question uuid.
 */
package org.rennenix.mixun.ui.room.question;

import android.os.AsyncTask;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.Comment;
import org.rennenix.mixun.message2.QuestionHandler;
import org.rennenix.mixun.util.ToastUtils;
import org.rennenix.mixun.util.Logger;

class DeleteAnswerTask extends AsyncTask<Comment, Void, Boolean> {

    final AnswerListAdapter adapter;

    DeleteAnswerTask(AnswerListAdapter adapter) {
        this.adapter = adapter;
    }

		@Override
		protected Boolean doInBackground(Comment... param) {
			return deleteAnswer(param);
		}

		@Override
		protected void onPostExecute(Boolean param) {
			showDeleteResult(param);
		}

		protected Boolean deleteAnswer(Comment... param) {
			Comment answer = param[0];
			boolean deleted = false;
			int roomType = DatabaseManager.getRoomStore()
					.getRoomType(answer.extraId);
			Logger.d(AnswerListAdapter.TAG, "answer uuid = " + answer.uuid);
			// An exception leaves deleted false, so the user sees the failure toast.
			try {
				deleted = AppController.getServiceManager()
						.deleteAnswer(answer.extraId, answer.uuid,
								answer.qid, roomType);
				if (deleted) {
					QuestionHandler.removeAnswer(answer);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return deleted;
		}

		protected void showDeleteResult(Boolean param) {
			super.onPostExecute(param);
			if (param) {
				ToastUtils.showToast(adapter.context, "删除成功");
			} else {
				ToastUtils.showToast(adapter.context, "删除失败");
			}

		}
	}
