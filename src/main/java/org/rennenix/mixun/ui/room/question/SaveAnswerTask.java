/*
 * Publishes an answer to a question, either adding a new one or editing the one named by
 * activity.answerUuid. The background step takes room id, question id and content, in that order.
 * It looks up the room type, mask id and key pair, calls the add or edit service, and writes the
 * result into the answer store, updating the question's counts after an add. The UI step
 * re-enables publishing, hides the keyboard, toasts the outcome and closes the activity only on
 * success.
 */
package org.rennenix.mixun.ui.room.question;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import org.abstractj.kalium.keys.KeyPair;
import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.Comment;
import org.rennenix.mixun.data.model.PollEntity;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.util.DeviceUtils;
import org.rennenix.mixun.util.StringUtils;
import org.rennenix.mixun.util.ToastUtils;
import org.json.JSONObject;

class SaveAnswerTask extends AsyncTask {
    final AnswerAddActivity activity;

    SaveAnswerTask(AnswerAddActivity activity) {
        this.activity = activity;
    }

    /**
     * Room type, mask id and key pair are looked up by activity.roomId, while the service call
     * uses strArr[0]. Any exception inside the try blocks turns into false.
     */
    protected Boolean saveAnswer(String... strArr) {
        boolean result = false;
        String roomId = strArr[0];
        String qid = strArr[1];
        String content = strArr[2];
        int maskId = 0;
        int roomType = DatabaseManager.getRoomStore().getRoomType(activity.roomId);
        // In a 300001 room the answer is posted under the user's mask. A mask id that parses to 0
        // ends the task with false before any network call.
        if (300001 == roomType) {
            maskId = StringUtils.parseIntSafe(DatabaseManager.getRoomStore().getMaskId(activity.roomId));
            if (maskId == 0) {
                return Boolean.valueOf(false);
            }
        }
        RoomEntity room = DatabaseManager.getRoomStore().getRoom(activity.roomId);
        KeyPair keyPair = new KeyPair(Base64.decode(room.privateKey, 0));
        if (TextUtils.isEmpty(activity.answerUuid)) {
            try {
                JSONObject addResult = AppController.getServiceManager().addQuestionAnswer(roomId, qid, content, keyPair, roomType);
                if (addResult != null) {
                    // The server's uuid and time become the stored answer's identity and
                    // timestamp. getString throws if either key is missing, which ends in false
                    // even though the server accepted the answer.
                    String uuid = addResult.getString("uuid");
                    String serverTime = addResult.getString("time");
                    Comment answer = new Comment();
                    answer.uuid = uuid;
                    answer.content = content;
                    answer.peerId = DatabaseManager.getUserId();
                    answer.qid = qid;
                    answer.extraId = roomId;
                    answer.time = serverTime;
                    answer.maskId = maskId;
                    DatabaseManager.getAnswerStore().saveAndNotify(answer);
                    PollEntity poll = DatabaseManager.getQuestionStore().getByUuid(qid);
                    if (poll != null) {
                        // count goes up by one, while total is recounted from the answer store,
                        // which already holds the new answer saved just above.
                        poll.count++;
                        poll.total = DatabaseManager.getAnswerStore().countByQuestion(qid);
                        DatabaseManager.getQuestionStore().saveAndNotify(poll);
                    }
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject editResult = AppController.getServiceManager().editQuestionAnswer(roomId, activity.answerUuid, qid, content, keyPair, roomType);
                if (editResult != null) {
                    // If the edited answer is not in the local store, the null access is caught
                    // below and the task reports failure.
                    Comment answer = DatabaseManager.getAnswerStore().getByUuid(activity.answerUuid);
                    answer.content = content;
                    answer.maskId = maskId;
                    answer.peerId = DatabaseManager.getUserId();
                    answer.time = editResult.getString("time");
                    DatabaseManager.getAnswerStore().saveAndNotify(answer);
                    result = true;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return Boolean.valueOf(result);
    }

    protected void showResult(Boolean bool) {
        DeviceUtils.hideSoftInput(activity.contentInput);
        // The button is made clickable on both outcomes, so a failed publish can be retried.
        activity.publishButton.setClickable(true);
        if (bool.booleanValue()) {
            if (TextUtils.isEmpty(activity.answerUuid)) {
                ToastUtils.showToast(activity.getApplicationContext(), R.string.room_answer_add_success);
            } else {
                ToastUtils.showToast(activity.getApplicationContext(), R.string.room_answer_edit_success);
            }
            // The activity closes only on success; on failure it stays open with its input.
            activity.finish();
            return;
        }
        if (TextUtils.isEmpty(activity.answerUuid)) {
            ToastUtils.showToast(activity.getApplicationContext(), R.string.room_answer_add_failed);
        } else {
            ToastUtils.showToast(activity.getApplicationContext(), R.string.room_answer_edit_failed);
        }
    }

    @Override
    protected Object doInBackground(Object[] objArr) {
        return saveAnswer((String[]) objArr);
    }

    @Override
    protected void onPostExecute(Object obj) {
        showResult((Boolean) obj);
    }
}
