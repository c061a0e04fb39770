package org.rennenix.mixun.transfer;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import java.io.File;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.util.Logger;

class UploadCallback extends SaveCallback {

    final UploadTask2 owner;

    UploadCallback(UploadTask2 task) {
        this.owner = task;
    }

    @Override
    public void onFailure(String arg0, OSSException arg1) {
        Logger.error(UploadTask2.TAG,
                "onFailure, arg0 = " + arg0);
        if (arg1 != null) {
            arg1.printStackTrace();
        }
        owner.request.status = 300006;
        MessageSender.removeTaskHandler(owner.request.fileId);
        DatabaseManager.getDraftStore().saveAndNotify(owner.request);
        Logger.debug(UploadTask2.TAG, "onFailue,current thread" + Thread
                .currentThread().getId());
    }

    @Override
    public void onProgress(String arg0, int arg1, int arg2) {
        owner.request.status = 300003;
        Logger.debug(UploadTask2.TAG, "onProgress,current thread" + Thread
                .currentThread().getId());
        Logger.verbose(UploadTask2.TAG,
                "onProgress, complete = " + arg1 + ", total = " + arg2);
        owner.request.completeSize = (long)(arg1 * 0.9d);
        DatabaseManager.getDraftStore().saveAndNotify(owner.request);
    }

    @Override
    public void onSuccess(String arg0) {
        if (owner.request.pendingSync) {
            new File(owner.request.filePath).delete();
        }
        File encryptImage = new File(owner.request.encryptFilePath);
        if (encryptImage.exists()) {
            encryptImage.delete();
        }
        boolean flag = AppController.getServiceManager().reportUploadResult(
                owner.request.fileId, "true");
        if(flag){
            Logger.info(UploadTask2.TAG, "cloud file upload finish...");
            owner.request.status = 300005;
            MessageSender.removeTaskHandler(owner.request.fileId);
            Logger.debug(UploadTask2.TAG,"extra"+owner.request.toString());
        }else {
            Logger.warn(UploadTask2.TAG,
                    "file upload success, but send confirm post to server failed...");
            owner.request.status = 300050;
        }
        DatabaseManager.getDraftStore().saveAndNotify(owner.request);
    }
}
