/*
 * Deletes every message checked in multi-select mode while a loading dialog is shown. onPreExecute
 * opens the dialog on the UI thread. doInBackground walks the adapter's checkedIds map, handling
 * file and image messages as single delete does. onPostExecute closes the dialog and ends the
 * action mode.
 */
package org.rennenix.mixun.ui.room;

import android.os.AsyncTask;
import android.support.v7.view.ActionMode;

import com.alibaba.sdk.android.oss.storage.TaskHandler;

import java.util.Set;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.data.model.MessageEntity;
import org.rennenix.mixun.transfer.MessageSender;
import org.rennenix.mixun.ui.custom.LoadingDialog;
import org.rennenix.mixun.util.Logger;

class DeleteSelectedMessagesTask extends AsyncTask<Void, Integer, Void> {
    final ChatListAdapter owner;
    private ActionMode actionMode;
    private LoadingDialog progressDialog;

    public DeleteSelectedMessagesTask(ChatListAdapter owner, ActionMode actionMode) {
        this.owner = owner;
        this.actionMode = actionMode;
    }

    protected Void deleteSelected(Void... params) {
        // The keys are row ids put in by SelectCheckChangeListener or by select-all; an empty map
        // deletes nothing but still updates the room's last message.
        Set<Long> rowIds = owner.checkedIds.keySet();
        Logger.d(ChatListAdapter.TAG, "keySet size = " + rowIds.size());
        for (Long row : rowIds) {
            long rowId = row.longValue();
            MessageEntity message = owner.checkedIds.get(rowId);
            // 图片或文件消息: 取消传输并删除本地记录
            if (message.msgType == 100004 || message.msgType == 100001) {
                TaskHandler handler = MessageSender.getTaskHandler(message.extra);
                if (handler != null) {
                    handler.cancel();
                }
                ExtraRecord fileInfo = DatabaseManager.getFileExtraStore().findByFileId(message.extra);
                fileInfo.delete();
            }
            DatabaseManager.getRoomMessageStore().removeAndNotify(message);
            Logger.d(ChatListAdapter.TAG, "delete id = " + message.rowId);
        }
        // Called once after the loop with null, unlike the single-message delete, which passes the
        // deleted message.
        DatabaseManager.getRoomMessageStore().updateRoomLastMessage(owner.roomInfo, null);
        return null;
    }

    protected void onDeleteFinished(Void v) {
        progressDialog.dismiss();
        // Finishing the mode runs MultiSelectActionModeCallback.onDestroyActionMode, which clears
        // checkedIds, so it must come after the loop that reads them.
        actionMode.finish();
        super.onPostExecute(v);
    }

    @Override
    protected Void doInBackground(Void... params) {
        return deleteSelected(params);
    }

    @Override
    protected void onPostExecute(Void v) {
        onDeleteFinished(v);
    }

    @Override
    protected void onPreExecute() {
        // The cast requires the adapter's context to be a RoomChatActivity.
        progressDialog = new LoadingDialog((RoomChatActivity) owner.context);
        progressDialog.setMessage("删除中");
        progressDialog.show();
        super.onPreExecute();
    }


}
