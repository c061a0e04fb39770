/*
 * Asks the service manager to revoke a message on a worker thread; only on success is it removed
 * locally and a notice recorded. Type 100000 messages are deleted from the sync store alone, while
 * other types also lose their notify-store record by extraId. The conversation is then updated,
 * and a new centred, already-read tip message stamped with the current time is inserted for the
 * same peer. onPostExecute shows a success or failure toast.
 */
package org.rennenix.mixun.ui.session;

import android.os.AsyncTask;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.AppState;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.ChatMessage;
import org.rennenix.mixun.data.model.Conversation;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.ToastUtils;

class RevokeMessageTask extends AsyncTask<Void, Void, Boolean> {

    final ChatListAdapter adapter;
    private ChatMessage bean;

    public RevokeMessageTask(ChatListAdapter adapter, ChatMessage message) {
        this.adapter = adapter;
        this.bean = message;
    }

    protected Boolean revokeInBackground(Void... params) {
        Logger.warn(ChatListAdapter.TAG, "bean.time = " + bean.time + ", bean.msg = " + bean.msg);
        boolean success = AppController
                .getServiceManager()
                .sendMessage(bean.peerId, bean.msgType,
                        bean.msg, bean.extraId,
                        bean.time);
        // A false result leaves every local record untouched and goes straight to onPostExecute
        // for the failure toast.
        if (success) {
            if (bean.msgType == 100000) {
                DatabaseManager.getMessageStore().removeAndNotify(bean);
            } else {
                DatabaseManager.getFileExtraStore()
                        .deleteByExtraId(bean.extraId);
                DatabaseManager.getMessageStore().removeAndNotify(bean);
            }

            Conversation session = DatabaseManager.getSessionStore().findByPeer(
                    bean.peerId);
            DatabaseManager.getMessageStore().refreshSession(session, bean);

            ChatMessage message = new ChatMessage();

            message.msgType = 100000;
            message.direction = "center";
            message.msg = adapter
                    .getStringById(R.string.chat_message_revoke_my_tip);
            message.unread = false;
            // Stored as the string form of AppState.now(), matching the string time field used by
            // messages.
            message.time = String.valueOf(AppState.now());
            message.peerId = bean.peerId;

            DatabaseManager.getMessageStore().saveAndNotify(message);
        }

        return success;
    }

    protected void onRevokeDone(Boolean success) {
        super.onPostExecute(success);

        if (success) {
            ToastUtils.showShort(R.string.chat_message_revoke_success);
        } else {
            ToastUtils.showShort(R.string.chat_message_revoke_failed);
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return revokeInBackground(params);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        onRevokeDone(success);
    }
}
