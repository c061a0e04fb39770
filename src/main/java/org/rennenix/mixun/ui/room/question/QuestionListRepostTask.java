/*
 * Asks a question again on the server in the background. On success it records the re-ask locally
 * as an outgoing message built from the poll. A toast on the UI thread reports the outcome.
 */
package org.rennenix.mixun.ui.room.question;

import android.os.AsyncTask;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.MessageEntity;
import org.rennenix.mixun.data.model.PollEntity;
import org.rennenix.mixun.util.ToastUtils;

/**
 * 任务: 重新提问
 */
class QuestionListRepostTask extends AsyncTask<PollEntity, Void, Boolean> {
    final QuestionListAdapter adapter;

    QuestionListRepostTask(QuestionListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected Boolean doInBackground(final PollEntity... params) {
        PollEntity poll = params[0];
        int role = DatabaseManager.getRoomStore().getRoomType(poll.roomId);
        Boolean success = false;
        try {
            // The room's send role is looked up first and sent with the request. An exception
            // resets success to false, so no message is saved.
            success = AppController.getServiceManager().restartQuestion(poll.roomId, poll.uuid, role);
            if (success) {
                // The message copies the poll's text, room, peer and mask ids, and keeps the
                // question uuid in extra. It is stamped with the current time in milliseconds and
                // marked as read.
                MessageEntity entity = new MessageEntity();
                entity.direction = "out";
                entity.msg = poll.content;
                entity.extra = poll.uuid;
                entity.peerId = poll.peerId;
                entity.maskId = poll.maskId;
                entity.roomId = poll.roomId;
                entity.status = 200003;
                entity.msgTime = String.valueOf(System.currentTimeMillis());
                entity.msgType = 100005;
                entity.unread = false;
                DatabaseManager.getRoomMessageStore().saveAndNotify(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }

        return success;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (success) {
            ToastUtils.showToast(adapter.context, "已重新提问本问题!");
        } else {
            ToastUtils.showToast(adapter.context, "重新提问失败!");
        }

        super.onPostExecute(success);
    }
}
