/*
 * OSS upload callback for an AttachmentUploadTask's cloud file record, saving the record with
 * notification on each event. Failure stores 300006 and unregisters the TaskHandler. Progress
 * stores 300003 with a scaled size. Success deletes the local copies, confirms the upload with the
 * server, and stores 300005, or 300050 when confirmation fails.
 */
package org.rennenix.mixun.transfer;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import java.io.File;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.util.Logger;

class UploadCallback extends SaveCallback {

    final AttachmentUploadTask owner;

    UploadCallback(AttachmentUploadTask task) {
        this.owner = task;
    }

    @Override
    public void onFailure(String arg0, OSSException arg1) {
        Logger.error(AttachmentUploadTask.TAG,
                "onFailure, arg0 = " + arg0);
        if (arg1 != null) {
            arg1.printStackTrace();
        }
        owner.request.status = 300006;
        MessageSender.removeTaskHandler(owner.request.fileId);
        DatabaseManager.getCloudFileStore().saveAndNotify(owner.request);
        Logger.debug(AttachmentUploadTask.TAG, "onFailue,current thread" + Thread
                .currentThread().getId());
    }

    @Override
    public void onProgress(String arg0, int arg1, int arg2) {
        owner.request.status = 300003;
        Logger.debug(AttachmentUploadTask.TAG, "onProgress,current thread" + Thread
                .currentThread().getId());
        Logger.verbose(AttachmentUploadTask.TAG,
                "onProgress, complete = " + arg1 + ", total = " + arg2);
        // completeSize is 90% of the bytes sent, e.g. 1000 bytes store 900; the total is only
        // logged.
        owner.request.completeSize = (long)(arg1 * 0.9d);
        DatabaseManager.getCloudFileStore().saveAndNotify(owner.request);
    }

    @Override
    public void onSuccess(String arg0) {
        // With pendingSync set, the source file at filePath is deleted as well; the encrypted copy
        // is removed in either case before the server is told.
        if (owner.request.pendingSync) {
            new File(owner.request.filePath).delete();
        }
        File encryptImage = new File(owner.request.encryptFilePath);
        if (encryptImage.exists()) {
            encryptImage.delete();
        }
        boolean flag = AppController.getServiceManager().reportUploadResult(
                owner.request.fileId, "true");
        // The TaskHandler is unregistered only when the server confirms; with 300050 it stays
        // registered in MessageSender.
        if(flag){
            Logger.info(AttachmentUploadTask.TAG, "cloud file upload finish...");
            owner.request.status = 300005;
            MessageSender.removeTaskHandler(owner.request.fileId);
            Logger.debug(AttachmentUploadTask.TAG,"extra"+owner.request.toString());
        }else {
            Logger.warn(AttachmentUploadTask.TAG,
                    "file upload success, but send confirm post to server failed...");
            owner.request.status = 300050;
        }
        DatabaseManager.getCloudFileStore().saveAndNotify(owner.request);
    }
}
