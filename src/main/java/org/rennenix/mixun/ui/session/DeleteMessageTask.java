/*
 * Deletes one chat message in the background and refreshes its conversation, with no main-thread
 * callback. For types 100004 and 100001 it first cancels any transfer registered under the
 * message's extraId and removes the notify-store record. It then deletes the message and updates
 * its peer's conversation, passing the deleted message.
 */
package org.rennenix.mixun.ui.session;

import android.os.AsyncTask;

import com.alibaba.sdk.android.oss.storage.TaskHandler;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.ChatMessage;
import org.rennenix.mixun.data.model.Conversation;
import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.transfer.MessageSender;
import org.rennenix.mixun.util.Logger;

class DeleteMessageTask extends AsyncTask<Void, Void, Void> {

    final ChatListAdapter adapter;
    private ChatMessage bean;

    public DeleteMessageTask(ChatListAdapter adapter, ChatMessage message) {
        this.adapter = adapter;
        this.bean = message;
    }

    protected Void cancelUpload(Void... params) {
        // for attachment messages, try to cancel the uploading
        // progress
        if (bean.msgType == 100004
                || bean.msgType == 100001) {
            TaskHandler handler = MessageSender.getTaskHandler(bean.extraId);
            if (handler != null) {
                Logger.error(ChatListAdapter.TAG, "cancel upload task...");
                handler.cancel();
            }

            ExtraRecord extra = DatabaseManager.getFileExtraStore()
                    .findByFileId(bean.extraId);
            if (extra != null) {
                extra.delete();
            }
        }

        DatabaseManager.getMessageStore().removeAndNotify(bean);
        Conversation session = DatabaseManager.getSessionStore().findByPeer(bean.peerId);
        DatabaseManager.getMessageStore().refreshSession(session, bean);
        return null;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return cancelUpload(params);
    }
}
