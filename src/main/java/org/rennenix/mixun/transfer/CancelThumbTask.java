/*
 * Runnable that abandons a room file upload for a FileEntity: it reports the upload to the service
 * manager with "false" and logs the returned flag, cancels any TaskHandler registered in
 * MessageSender under the file id, deletes the encrypted local file if it exists, removes the
 * record from the room cloud file store with notification, and posts SwitchState(true) on the bus.
 * The cleanup runs whatever the report returned.
 */
package org.rennenix.mixun.transfer;

import com.alibaba.sdk.android.oss.storage.TaskHandler;

import java.io.File;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.FileEntity;
import org.rennenix.mixun.message.MessageBus;
import org.rennenix.mixun.message.SwitchState;
import org.rennenix.mixun.util.Logger;

final class CancelThumbTask implements Runnable {

    final FileEntity request;

    CancelThumbTask(FileEntity request) {
        this.request = request;
    }

    @Override
    public void run() {
        boolean flag = AppController.getServiceManager()
                .reportUploadResult(request.fileId, "false");
        Logger.debug(MessageSender.TAG,
                "cancel the upload mission" + request.fileName + " and result is" + flag);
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
