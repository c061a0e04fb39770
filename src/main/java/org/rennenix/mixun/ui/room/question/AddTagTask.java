/*
 * Adds one question tag to a room in two phases. The constructor copies the activity's shown tag
 * list. In the background, addTag checks the name, encodes the copy plus the new tag and pushes it
 * to the server with the room's key pair, then stores the tag locally. On the UI thread,
 * showResult adds the tag to the shown list and toasts the outcome.
 */
package org.rennenix.mixun.ui.room.question;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import java.util.LinkedList;
import java.util.List;

import org.abstractj.kalium.keys.KeyPair;
import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.RoomAlias;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.util.ToastUtils;

class AddTagTask extends AsyncTask {
    final QuestionTagActivity activity;
    /** a copy of the shown tags, taken on the UI thread; the shown list gets the new tag in showResult */
    final List<RoomAlias> tags;
    RoomAlias added;

    AddTagTask(QuestionTagActivity activity) {
        this.activity = activity;
        this.tags = new LinkedList<RoomAlias>(activity.tags);
    }

    /**
     * Returns the message to toast, and only the first array element is used. The checks run in
     * order, so an over-long name is refused before the store is asked about duplicates.
     */
    protected String addTag(RoomAlias... roomAliasArr) {
        String resultMsg;
        RoomAlias roomAlias = roomAliasArr[0];
        // Length counts UTF-16 chars: a 10-char name passes, and an 11-char one gets the too-long
        // message.
        if (roomAlias.name.length() > 10) {
            resultMsg = activity.getString(R.string.room_question_tag_name_not_long);
        } else if (DatabaseManager.getQuestionTagStore().hasTag(roomAlias)) {
            resultMsg = activity.getString(R.string.room_question_tag_has_exist);
        } else {
            tags.add(roomAlias);
            String encodedTags = AppController.getSyncManager().encodeTags(activity.roomId, tags);
            RoomEntity room = DatabaseManager.getRoomStore().getRoom(activity.roomId);
            KeyPair keyPair = new KeyPair(Base64.decode(room.privateKey, 0));
            int roomType = DatabaseManager.getRoomStore().getRoomType(activity.roomId);
            // An empty encoding, a false server reply or a thrown exception all fall through to
            // the add-failed message. The local store and added change only after the server
            // accepts.
            if (!TextUtils.isEmpty(encodedTags)) {
                try {
                    if (AppController.getServiceManager().updateQuestionTag(activity.roomId, encodedTags, keyPair, roomType)) {
                        DatabaseManager.getQuestionTagStore().saveAndNotify(roomAlias);
                        added = roomAlias;
                        return activity.getString(R.string.room_question_tag_add_success);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            resultMsg = activity.getString(R.string.room_question_tag_add_failed);
        }
        return resultMsg;
    }

    protected void showResult(String str) {
        // added is set only on the success path, so the shown list grows only when the server
        // accepted the new tag.
        if (added != null) {
            activity.tags.add(added);
        }
        if (!TextUtils.isEmpty(str)) {
            ToastUtils.showToast(activity.getApplicationContext(), str);
            activity.tagAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected Object doInBackground(Object[] objArr) {
        return addTag((RoomAlias[]) objArr);
    }

    @Override
    protected void onPostExecute(Object obj) {
        showResult((String) obj);
    }
}
