/*
 * OSS delete callback for a room FileEntity that clears local state after a remote deletion. The
 * cleanup cancels any TaskHandler registered under the file id, deletes the encrypted local file,
 * removes the record from the room cloud file store with notification, and posts
 * SwitchState(true). SwitchState(false) is posted when the cleanup does not run.
 */
package org.rennenix.mixun.transfer;

import android.text.TextUtils;

import com.alibaba.sdk.android.oss.callback.DeleteCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.TaskHandler;

import java.io.File;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.FileEntity;
import org.rennenix.mixun.message.MessageBus;
import org.rennenix.mixun.message.SwitchState;
import org.rennenix.mixun.util.Logger;

final class ThumbDeleteCallback extends DeleteCallback {

    final FileEntity request;

    ThumbDeleteCallback(FileEntity request) {
        this.request = request;
    }

    private void deleteLocalCopy() {
        // The room type read from the room store is passed as the count argument of
        // deleteRoomFileResult.
        int count = DatabaseManager.getRoomStore().getRoomType(request.roomId);
        boolean success = AppController.getServiceManager()
                .deleteRoomFileResult(request.roomId, request.fileId, "true", count);

        // Local state is removed only when the server answers true; otherwise the record stays and
        // false is posted.
        if (success) {
            TaskHandler handler = MessageSender.getTaskHandler(request.fileId);
            if ( null != handler ) {
                handler.cancel();
            }
            File file = new File(request.encryptFilePath);
            if (file.exists()) {
                file.delete();
            }
            DatabaseManager.getRoomCloudFileStore().removeAndNotify(request);
            SwitchState state = new SwitchState(true);
            MessageBus.post3(state);
        } else {
            SwitchState state = new SwitchState(false);
            MessageBus.post3(state);
        }
    }

    @Override
    public void onFailure(String arg0, OSSException arg1) {
        Logger.error(MessageSender.TAG,
                "onFailure, arg0 = " + arg0);
        if (arg1 != null) {
            arg1.printStackTrace();
        }
        // After an OSS failure the static CloudStorage.deleteStatus decides the outcome. Null or
        // empty posts false and removes nothing. Any other value runs the success cleanup without
        // reporting to the server.
        if (TextUtils.isEmpty(
                CloudStorage.deleteStatus)) {
            SwitchState state = new SwitchState(false);
            MessageBus.post3(state);
        } else {
            TaskHandler handler = MessageSender.getTaskHandler(request.fileId);
            if ( null != handler ) {
                handler.cancel();
            }
            File file = new File(request.encryptFilePath);
            if (file.exists()) {
                file.delete();
            }
            DatabaseManager.getRoomCloudFileStore().removeAndNotify(request);
            SwitchState state = new SwitchState(true);
            MessageBus.post3(state);
        }
    }

    @Override
    public void onSuccess(String arg0) {
        Logger.info(MessageSender.TAG,
                "onSuccess, arg0 = " + arg0);
        deleteLocalCopy();
    }
}
