/*
 * Reacts to the storage SDK's progress, failure and completion events for a "file" or "voice"
 * download started by FileTransferTask, writing each outcome into the task's shared ExtraRecord
 * and persisting it through saveAndNotify. On completion it decrypts the downloaded file from the
 * SDK's local path into the record's filePath through OssFileManager.decryptFile, then sets state
 * 300011 on success or 300014 after two failed decryptions.
 */
package org.rennenix.mixun.transfer;

import com.alibaba.sdk.android.oss.callback.GetFileCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import java.io.File;

import org.rennenix.mixun.api.AppState;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.util.Logger;

class FileDownloadCallback extends GetFileCallback {

    /**
     * The task whose extraBean, userId and thumbnail flag every callback reads; its extraBean is
     * changed in place, so the task sees the updates.
     */
    final FileTransferTask task;

    FileDownloadCallback(FileTransferTask mixunFileTransferTask) {
        this.task = mixunFileTransferTask;
    }

    @Override
    public void onFailure(String s, OSSException ossException) {
        Logger.v(FileTransferTask.TAG, "onFailure, arg0 = " + s);
        if (ossException != null) {
            ossException.printStackTrace();
        }
        Logger.w(FileTransferTask.TAG, "onFailure, mExtraBean = " + task.extraBean);
        // A failure only changes the state; the record's paths, keys and hashes stay as they were.
        task.extraBean.state = 300012;
        DatabaseManager.getFileExtraStore().saveAndNotify(task.extraBean);
    }

    @Override
    public void onProgress(String s, int currentSize, int totalSize) {
        Logger.d(FileTransferTask.TAG, "onProgress, byteCount = " + currentSize + ", totalSize = " + totalSize);
        // Thumbnail downloads keep their existing state but are still saved on every progress
        // event.
        if (!task.thumbnail) {
            task.extraBean.state = 300008;
        }

        DatabaseManager.getFileExtraStore().saveAndNotify(task.extraBean);

    }

    @Override
    public void onSuccess(String objectKey, String localPath) {
        Logger.d(FileTransferTask.TAG, "success time:" + AppState.now());
        String filePath = null;

        // filePath stays null for any other fileType, so decryptFile then gets a null destination.
        if ("file".equals(task.extraBean.fileType)) {
            filePath = task.extraBean.filePath;
        } else if ("voice".equals(task.extraBean.fileType)) {
            filePath = task.extraBean.filePath;
        }

        // Decrypts the ciphertext at localPath into filePath using the record's fileNonce and
        // fileKey; decryptFile deletes the downloaded encrypted file once every chunk has been
        // written.
        boolean result = OssFileManager.decryptFile(task.userId, new File(localPath), filePath, task.extraBean.fileNonce, task.extraBean.fileKey);

        if (result) {
            // Only "file" and "voice" records are updated here; any other type returns without a
            // state change or save.
            if ("file".equals(task.extraBean.fileType)) {
                task.extraBean.state = 300011;
                DatabaseManager.getFileExtraStore().saveAndNotify(task.extraBean);
            } else if ("voice".equals(task.extraBean.fileType)) {
                task.extraBean.state = 300011;
                DatabaseManager.getFileExtraStore().saveAndNotify(task.extraBean);
            }
        } else {
            Logger.v(FileTransferTask.TAG, "decrypt again...");

            // A second attempt with identical arguments; state 300014 is saved only if this one
            // also returns false.
            result = OssFileManager.decryptFile(task.userId, new File(localPath), filePath, task.extraBean.fileNonce, task.extraBean.fileKey);
            if (!result) {
                task.extraBean.state = 300014;
                DatabaseManager.getFileExtraStore().saveAndNotify(task.extraBean);
            } else {
                if ("file".equals(task.extraBean.fileType)) {
                    task.extraBean.state = 300011;
                    DatabaseManager.getFileExtraStore().saveAndNotify(task.extraBean);
                } else if ("voice".equals(task.extraBean.fileType)) {
                    task.extraBean.state = 300011;
                    DatabaseManager.getFileExtraStore().saveAndNotify(task.extraBean);
                }
            }
        }
    }
}
