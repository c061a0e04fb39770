/*
 * Submits a new question or an edit from QuestionAddActivity off the UI thread, choosing the path
 * by whether the activity has a questionUuid. Both paths pass the room's stored private key to the
 * service manager and save the returned data locally with saveAndNotify. A new question also gets
 * an outgoing room message that points at its uuid. onPostExecute re-enables the publish button
 * and shows a toast for success, timeout or failure, finishing the activity only on success.
 */
package org.rennenix.mixun.ui.room.question;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import org.abstractj.kalium.keys.KeyPair;
import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.crash.ReportException;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.MessageEntity;
import org.rennenix.mixun.data.model.PollEntity;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.util.DeviceUtils;
import org.rennenix.mixun.util.ToastUtils;
import org.json.JSONObject;

class QuestionSubmitTask extends AsyncTask<String, Void, Boolean> {
	final QuestionAddActivity activity;

	QuestionSubmitTask(QuestionAddActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		String content = params[0];
		// Reset on each run so that a timeout from an earlier attempt cannot change this run's
		// toast.
		activity.timedOut = false;
		int roomType = DatabaseManager.getRoomStore().getRoomType(activity.roomId);

		int maskId = 0;
		// In rooms of type 300001, the stored mask id is parsed as an int; a missing or
		// non-numeric value leaves it at 0.
		if (300001 == roomType) {
			try {
				String string = DatabaseManager.getRoomStore().getMaskId(activity.roomId);
				maskId = Integer.parseInt(string);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		RoomEntity roomEntity = DatabaseManager.getRoomStore().getRoom(activity.roomId);
		// The room's privateKey is stored Base64-encoded and is rebuilt here into a kalium
		// KeyPair.
		byte[] privateKeyBytes = Base64.decode(roomEntity.privateKey, Base64.DEFAULT);
		KeyPair privateKey = new KeyPair(privateKeyBytes);

		if (TextUtils.isEmpty(activity.questionUuid)) {
			try {
				JSONObject resultJson = AppController.getServiceManager().addQuestion(activity.roomId, activity.selectedTag.name, content, privateKey, roomType);
				// A null response counts as failure and changes nothing locally.
				if (resultJson != null) {
					PollEntity pollEntity = new PollEntity();
					pollEntity.uuid = resultJson.getString("uuid");
					pollEntity.content = content;
					pollEntity.roomId = activity.roomId;
					pollEntity.tag = activity.selectedTag.name;
					// The server supplies both uuid and time, so the poll and its message share
					// the same timestamp.
					pollEntity.time = resultJson.getString("time");

					MessageEntity messageEntity = new MessageEntity();
					messageEntity.direction = "out";
					messageEntity.msg = pollEntity.content;
					// extra carries the question uuid, which links the chat message to the poll.
					messageEntity.extra = pollEntity.uuid;
					messageEntity.roomId = activity.roomId;
					messageEntity.status = 200003;
					messageEntity.msgTime = pollEntity.time;
					messageEntity.msgType = 100005;
					messageEntity.unread = false;

					// In type 300001 rooms the message carries the mask id instead of a peer id,
					// while the poll records both.
					if (300001 == roomType) {
						pollEntity.maskId = maskId;
						pollEntity.peerId = DatabaseManager.getUserId();
						messageEntity.maskId = maskId;
					} else {
						pollEntity.peerId = DatabaseManager.getUserId();
						messageEntity.peerId = DatabaseManager.getUserId();
					}

					DatabaseManager.getQuestionStore().saveAndNotify(pollEntity);
					DatabaseManager.getRoomMessageStore().saveAndNotify(messageEntity);
					return true;
				} else {
					return false;
				}
			} catch (ReportException e) {
				// Only ReportException marks a timeout; every other exception reports a plain
				// failure.
				activity.timedOut = true;
				e.printStackTrace();
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		} else {
			try {
				JSONObject resultJson = AppController.getServiceManager().editQuestion(activity.roomId, activity.questionUuid, activity.selectedTag.name, content, privateKey, roomType);
				if (resultJson != null) {
					// An edit updates the activity's loaded question in place, keeping its uuid
					// and other fields.
					activity.question.content = content;
					activity.question.tag = activity.selectedTag.name;
					activity.question.time = resultJson.getString("time");
					if (300001 == roomType) {
						activity.question.maskId = maskId;
					}

					DatabaseManager.getQuestionStore().saveAndNotify(activity.question);
					return true;
				} else {
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean success) {
		DeviceUtils.hideSoftInput(activity.questionInput);
		// Re-enabled whatever the outcome, so a failed submit can be retried.
		activity.publishButton.setClickable(true);
		if (success) {
			if (TextUtils.isEmpty(activity.questionUuid)) {
				ToastUtils.showToast(activity.getApplicationContext(), R.string.room_question_add_success);
			} else {
				ToastUtils.showToast(activity.getApplicationContext(), R.string.room_question_edit_success);
			}
			activity.finish();
		} else {
			if (activity.timedOut) {
				ToastUtils.showToast(activity.getApplicationContext(), R.string.room_question_timeout);
			} else {
				if (TextUtils.isEmpty(activity.questionUuid)) {
					ToastUtils.showToast(activity.getApplicationContext(), R.string.room_question_add_failed);
				} else {
					ToastUtils.showToast(activity.getApplicationContext(), R.string.room_question_edit_failed);
				}
			}
		}
	}
}
