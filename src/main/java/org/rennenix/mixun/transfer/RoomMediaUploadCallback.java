/*
 * Upload callback for RoomMediaUploadTask that writes each outcome to task.content and saves it
 * through saveAndNotify. On success the upload is confirmed to the server first. Only a confirmed
 * upload reaches state 300005, may delete the source file and, for file items, sends the file
 * message.
 */
package org.rennenix.mixun.transfer;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import java.io.File;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.util.Logger;

class RoomMediaUploadCallback extends SaveCallback {
    final RoomMediaUploadTask task;

    RoomMediaUploadCallback(RoomMediaUploadTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(String objectKey) {
        boolean ok = AppController.getServiceManager().reportRoomFileUploadResult(task.accountId,
                task.content.fileId,
                "true",
                task.content.content,
                task.room.roomType);
        // A failed confirmation sets 300050 instead, even though the cloud upload itself finished.
        if (ok) {
            Logger.info(RoomMediaUploadTask.TAG, "cloud file upload finish...");
            // The source is deleted only after the server confirmed, and only when deleteSource is
            // set.
            if (task.content.deleteSource) {    //删除手机储存空间临时文件
                File f = new File(task.content.filePath);
                f.delete();
            }
            Logger.debug("spy", " file upload:::DataDefine.FILE_UPLOAD_SUCCESS");
            task.content.state = 300005;
            if ("file".equals(task.content.fileType))
                task.sendFileMessage(task.content);
        } else {
            Logger.error(RoomMediaUploadTask.TAG, "file upload success, but send confirm post to server failed " +
                    "and now need to save and send to peer.");
            task.content.state = 300050;
        }

        DatabaseManager.getFileExtraStore().saveAndNotify(task.content);
    }

    @Override
    public void onProgress(String objectKey, int complete, int total) {
        task.content.state = 300003;
        Logger.debug(RoomMediaUploadTask.TAG, "onProgress, complete = " + complete + ", total = " + total);
        Logger.debug("spy", " file upload:::DataDefine.FILE_UPLOAD_PROCESS");

        //显示的进度按上传进度的0.9折算
        task.content.completeSize = (long) (complete * 0.9);
        // Saved on every progress event. completeSize is 90% of complete, truncated, so 1000
        // stores 900 and 15 stores 13.
        DatabaseManager.getFileExtraStore().saveAndNotify(task.content);
    }

    @Override
    public void onFailure(String objectKey, OSSException exception) {
        // The exception is not logged; only state 300006 is recorded.
        task.content.state = 300006;
        Logger.debug("spy", " file upload:::DataDefine.FILE_UPLOAD_FAILED");

        DatabaseManager.getFileExtraStore().saveAndNotify(task.content);
    }
}
