/*
 * Deletes a question on the server in the background. Only when the server reports success does it
 * remove the question's album entries and the poll itself from the local stores. The result drives
 * a success or failure toast, shown on the UI thread through the adapter's context.
 */
package org.rennenix.mixun.ui.room.question;

import android.os.AsyncTask;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.PollEntity;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.ToastUtils;

class DeleteQuestionTask extends  AsyncTask<PollEntity, Void, Boolean> {
    final QuestionListAdapter adapter;

    DeleteQuestionTask(QuestionListAdapter adapter) {    
        this.adapter = adapter;
    }

    @Override
    protected Boolean doInBackground(final PollEntity... params) {
        PollEntity poll = params[0];
        Logger.d(QuestionListAdapter.TAG, "question uuid = " + poll.uuid);
        int role = DatabaseManager.getRoomStore().getRoomType(poll.roomId);
        try {
            // The room's send role, read from the notice store, goes with the request. A false
            // reply or any exception leaves local data untouched and yields false.
            boolean success = AppController.getServiceManager().deleteQuestion(poll.roomId, poll.uuid, role);
            if (success) {
                DatabaseManager.getAnswerStore().deleteByQuestion(poll.uuid);
                DatabaseManager.getQuestionStore().removeAndNotify(poll);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (success) {
            ToastUtils.showToast(adapter.context, "删除成功");    
        } else {
            ToastUtils.showToast(adapter.context, "删除失败");
        }
    }
}
