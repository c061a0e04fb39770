/*
 * Deletes one question tag from a room. The constructor copies the adapter's tag list. In the
 * background, deleteTag removes the tag from that copy and sends the rest to the server with the
 * room's key pair; on success it drops the tag from the tag store and from the room's questions.
 * showResult then updates the shown list on the UI thread and toasts the outcome.
 */
package org.rennenix.mixun.ui.room.question;

import android.os.AsyncTask;
import android.util.Base64;

import java.util.ArrayList;
import java.util.List;

import org.abstractj.kalium.keys.KeyPair;
import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.RoomAlias;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.util.ToastUtils;

class DeleteTagTask extends AsyncTask {
    final TagListAdapter adapter;
    /** a copy of the shown tags, taken on the UI thread; the shown list loses the tag in showResult */
    final List tags;
    RoomAlias removed;

    DeleteTagTask(TagListAdapter adapter) {
        this.adapter = adapter;
        this.tags = new ArrayList(adapter.tags);
    }

    protected Boolean deleteTag(RoomAlias... roomAliasArr) {
        RoomAlias roomAlias = roomAliasArr[0];
        // Removal relies on RoomAlias equality; if nothing matches, the full set is sent
        // unchanged.
        tags.remove(roomAlias);
        // Deleting the last tag sends an empty string instead of encoding an empty list.
        String encodedTags = tags.size() == 0 ? "" : AppController.getSyncManager().encodeTags(adapter.roomId, tags);
        int roomType = DatabaseManager.getRoomStore().getRoomType(adapter.roomId);
        RoomEntity room = DatabaseManager.getRoomStore().getRoom(adapter.roomId);
        KeyPair keyPair = new KeyPair(Base64.decode(room.privateKey, 0));
        boolean deleteResult = false;
        try {
            deleteResult = AppController.getServiceManager().updateQuestionTag(adapter.roomId, encodedTags, keyPair, roomType);
            // removed is set, and the local cleanup runs, only after the server accepts. A store
            // error after that still returns true, because deleteResult is already set.
            if (deleteResult) {
                removed = roomAlias;
                DatabaseManager.getQuestionTagStore().removeAndNotify(roomAlias);
                DatabaseManager.getQuestionTagStore().deleteByRoomName(adapter.roomId, roomAlias.name);
                DatabaseManager.getQuestionStore().clearTag(adapter.roomId, roomAlias.name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Boolean.valueOf(deleteResult);
    }

    protected void showResult(Boolean bool) {
        if (bool.booleanValue()) {
            adapter.tags.remove(removed);
            ToastUtils.showToast(adapter.context, R.string.room_question_tag_delete_success);
        } else {
            ToastUtils.showToast(adapter.context, R.string.room_question_tag_delete_failed);
        }
        // The list is refreshed on failure too.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected Object doInBackground(Object[] objArr) {
        return deleteTag((RoomAlias[]) objArr);
    }

    @Override
    protected void onPostExecute(Object obj) {
        showResult((Boolean) obj);
    }
}
