package org.rennenix.mixun.ui.room.question;

import android.os.AsyncTask;
import android.util.Base64;

import org.abstractj.kalium.keys.KeyPair;
import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.RoomAlias;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.util.ToastUtils;

class DeleteTagTask extends AsyncTask {
    final TagListAdapter adapter;

    DeleteTagTask(TagListAdapter adapter) {
        this.adapter = adapter;
    }

    protected Boolean deleteTag(RoomAlias... roomAliasArr) {
        RoomAlias roomAlias = roomAliasArr[0];
        adapter.tags.remove(roomAlias);
        String encodedTags = adapter.tags.size() == 0 ? "" : AppController.getSyncManager().encodeTags(adapter.roomId, adapter.tags);
        int roomType = DatabaseManager.getRoomStore().getRoomType(adapter.roomId);
        RoomEntity room = DatabaseManager.getRoomStore().getRoom(adapter.roomId);
        KeyPair keyPair = new KeyPair(Base64.decode(room.privateKey, 0));
        boolean deleteResult = false;
        try {
            deleteResult = AppController.getServiceManager().updateQuestionTag(adapter.roomId, encodedTags, keyPair, roomType);
            if (deleteResult) {
                DatabaseManager.getQuestionTagStore().removeAndNotify(roomAlias);
                DatabaseManager.getQuestionTagStore().deleteByRoomName(adapter.roomId, roomAlias.name);
                DatabaseManager.getQuestionStore().clearTag(adapter.roomId, roomAlias.name);
            } else {
                adapter.tags.add(roomAlias);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!deleteResult) {
                adapter.tags.add(roomAlias);
            }
        }
        return Boolean.valueOf(deleteResult);
    }

    protected void showResult(Boolean bool) {
        if (bool.booleanValue()) {
            ToastUtils.showToast(adapter.context, R.string.room_question_tag_delete_success);
        } else {
            ToastUtils.showToast(adapter.context, R.string.room_question_tag_delete_failed);
        }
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
