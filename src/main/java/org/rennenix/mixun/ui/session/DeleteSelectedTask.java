/*
 * Deletes every message in the adapter's checkedItems map off the main thread while a loading
 * dialog is shown. onPreExecute opens the dialog, doInBackground runs deleteSelected, and
 * onPostExecute dismisses the dialog and calls c() on the given ActionMode. The adapter's context
 * must be a SessionChatActivity, because the dialog is built from that cast.
 */
package org.rennenix.mixun.ui.session;

import android.os.AsyncTask;
import android.support.v7.view.ActionMode;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.storage.TaskHandler;

import java.util.Set;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.ChatMessage;
import org.rennenix.mixun.data.model.Conversation;
import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.transfer.MessageSender;
import org.rennenix.mixun.ui.custom.LoadingDialog;

class DeleteSelectedTask extends AsyncTask<Void, Void, Void> {

    final ChatListAdapter adapter;
    private LoadingDialog loadingDialog;
    private ActionMode actionMode;

    public DeleteSelectedTask(ChatListAdapter adapter, ActionMode actionMode) {
        this.adapter = adapter;
        this.actionMode = actionMode;
    }

    protected Void deleteSelected(Void... params) {
        String peerId = null;
        // The peer id comes from the adapter's first message; with an empty list the checked
        // messages are still deleted but no conversation is updated.
        if (!adapter.messages.isEmpty()) {
            ChatMessage bean = (ChatMessage) adapter.messages.get(0); // get first
            // message, and use peerid
            peerId = bean.peerId;
        }

        for (long recordId : (Set<Long>) adapter.checkedItems.keySet()) {
            ChatMessage message = (ChatMessage) adapter.checkedItems.get(recordId);

            // for attachment messages, try to cancel the uploading
            // progress
            if (message.msgType == 100004
                    || message.msgType == 100001) {
                TaskHandler handler = MessageSender.getTaskHandler(message.extraId);
                if (handler != null) {
                    handler.cancel();
                }

                ExtraRecord extra = DatabaseManager.getFileExtraStore()
                        .findByFileId(message.extraId);
                if (extra != null) {
                    extra.delete();
                }
            }

            DatabaseManager.getMessageStore().removeAndNotify(message);
        }

        if (!TextUtils.isEmpty(peerId)) {
            Conversation session = DatabaseManager.getSessionStore().findByPeer(peerId);
            // Passes null as the message, unlike the single-message tasks, which pass the deleted
            // message.
            DatabaseManager.getMessageStore().refreshSession(session, null);
        }
        return null;
    }

    protected void onDeleteDone(Void result) {
        loadingDialog.dismiss();
        actionMode.finish();

        super.onPostExecute(result);
    }

    @Override
    protected Void doInBackground(Void... params) {
        return deleteSelected(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onDeleteDone(result);
    }

    @Override
    protected void onPreExecute() {
        loadingDialog = new LoadingDialog((SessionChatActivity) adapter.context);
        loadingDialog.setMessage("删除中");
        loadingDialog.show();
        super.onPreExecute();
    }
}
