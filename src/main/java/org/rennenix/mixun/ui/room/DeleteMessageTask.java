/*
 * Background task that deletes a single chat message. For image and file messages it first cancels
 * any running transfer and deletes the local file record. It then removes the message from the
 * room store and updates the room's last message. All of this runs in doInBackground, so the
 * database calls stay off the UI thread.
 */
package org.rennenix.mixun.ui.room;

import android.os.AsyncTask;

import com.alibaba.sdk.android.oss.storage.TaskHandler;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.data.model.MessageEntity;
import org.rennenix.mixun.transfer.MessageSender;
import org.rennenix.mixun.util.Logger;

class DeleteMessageTask extends AsyncTask<Void, Integer, Void> {
    final ChatListAdapter owner;
    private MessageEntity message;

    public DeleteMessageTask(ChatListAdapter owner, MessageEntity message) {
        this.owner = owner;
        this.message = message;
    }

    protected Void deleteMessage(Void... params) {
        Logger.d(ChatListAdapter.TAG, "msg type = " + message.msgType);
        // 图片或文件消息: 取消传输并删除本地记录
        if (message.msgType == 100004 || message.msgType == 100001) {
            TaskHandler handler = MessageSender.getTaskHandler(message.extra);
            if (handler != null) {
                handler.cancel();
            }
            ExtraRecord fileInfo = DatabaseManager.getFileExtraStore().findByFileId(message.extra);
            fileInfo.delete();
        }
        // Removal comes first, so the store no longer holds the message when the room's last
        // message is updated with it.
        DatabaseManager.getRoomMessageStore().removeAndNotify(message);
        DatabaseManager.getRoomMessageStore().updateRoomLastMessage(owner.roomInfo, message);
        return null;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return deleteMessage(params);
    }

}
