/*
 * Restarts the fragment's question on the server in the background. On success in a room of type
 * 300000, it also stores an outgoing room message that repeats the question's content and carries
 * the question uuid in extra, and saves it with a notification. The UI thread shows a toast with
 * the outcome.
 */
package org.rennenix.mixun.ui.room.question;

import android.os.AsyncTask;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.MessageEntity;
import org.rennenix.mixun.data.model.PollEntity;
import org.rennenix.mixun.util.ToastUtils;

class RepostQuestionTask extends AsyncTask<Void, Void, Boolean> {

	RepostQuestionTask( QuestionDetailFragment fragment ) {	
		this.fragment = fragment;
	}
	
	@Override
	protected Boolean doInBackground( Void... params ) {
		int version = DatabaseManager.getRoomStore().getRoomType(fragment.roomId);
		boolean result = false;
		try {
			result = AppController.getServiceManager().restartQuestion(fragment.roomId, fragment.questionUuid, version);
			// The local echo message is written only for this room type; other room types just get
			// the toast.
			if (result && version == 300000) {
				PollEntity poll = DatabaseManager.getQuestionStore().getByUuid(fragment.questionUuid);
				if (poll != null) {
					MessageEntity message = new MessageEntity();
					message.direction = "out";
					message.msg = poll.content;
					message.extra = poll.uuid;
					message.peerId = poll.peerId;
					message.maskId = poll.maskId;
					message.roomId = fragment.roomId;
					// The status and type codes are stored exactly as written here.
					message.status = 200003;
					// The message time is the current epoch milliseconds, stored as a string.
					message.msgTime = String.valueOf(System.currentTimeMillis());
					message.msgType = 100005;
					// The message is marked as already read.
					message.unread = false;
					DatabaseManager.getRoomMessageStore().saveAndNotify(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	@Override
	protected void onPostExecute( Boolean result ) {
		if (result) {
			ToastUtils.showToast(fragment.getActivity(), "已重新提问本问题!");
		} else {
			ToastUtils.showToast(fragment.getActivity(), "重新提问失败!");
		}
		super.onPostExecute(result);
	}

	final QuestionDetailFragment fragment;
}
