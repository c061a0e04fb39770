/*
 * Job that encrypts a local file and uploads it to cloud storage for a FileRecord. On a first
 * attempt it registers the file through CloudStorage.uploadAttachment and encrypts it. On a retry
 * it reuses the encrypted copy at encryptFilePath. Every failure saves status 300006 through
 * saveAndNotify, and failures before the upload call also set first back to true so the next run
 * starts over.
 */
package org.rennenix.mixun.transfer;

import android.text.TextUtils;

import com.alibaba.sdk.android.oss.storage.TaskHandler;

import java.io.File;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.FileRecord;
import org.rennenix.mixun.task.dispatch.ListenableJob;
import org.rennenix.mixun.util.Logger;

public class AttachmentUploadTask extends ListenableJob {

    protected static final String TAG = AttachmentUploadTask.class.getSimpleName();

    FileRecord request;

    public AttachmentUploadTask(FileRecord request) {
        this.request = request;
    }

    /**
     * Returns true only for a non-empty string that Long.parseLong rejects: "a1" gives true, while
     * "123" and an empty or null string give false.
     */
    private boolean isNonNumeric(String no){
        boolean flag=false;
        if(!TextUtils.isEmpty(no)){
            try{
                Long.parseLong(no);
            }catch(NumberFormatException e){
                flag=true;
            }
        }
        return flag;
    }

    private Object encryptAndUpload() {
        File encodeFile = null;
        TaskHandler handler = null;
        CloudStorage storage = new CloudStorage(false);
        if (request.first) {
            //read from disk and encrypt
            request.fileId = "";
            // fileId was just cleared, so the check below sees only what uploadAttachment sets.
            // Encryption needs fileId, fileKey and fileNonce all non-empty.
            storage.uploadAttachment(request);
            if(TextUtils.isEmpty(request.fileId)||TextUtils.isEmpty(request.fileKey)||TextUtils.isEmpty(request.fileNonce)){
                encodeFile=null;
            }else {
                encodeFile = CloudStorage
                        .encryptFile(request.filePath, request.fileKey, request.fileNonce);
                if (encodeFile != null) {
                    request.encryptFilePath = encodeFile.getPath();
                }
            }
        } else {
            encodeFile = new File(request.encryptFilePath);
            // On a retry, if the earlier encrypted copy is gone, the file is re-encrypted from
            // filePath with the stored key and nonce.
            if ( !encodeFile.exists() ) {
                encodeFile = CloudStorage
                        .encryptFile(request.filePath, request.fileKey, request.fileNonce);
            }
        }
        if (null == encodeFile) {
            Logger.error(TAG, "encodeFile is null...");
            request.first = true;
            request.status = 300006;
            DatabaseManager.getCloudFileStore().saveAndNotify(request);
        } else {
            Logger.debug(TAG, "encrypted file size = " + encodeFile.length());
            // The upload goes ahead only when fileId is non-empty and not a plain number; an id of
            // "123" or "" takes this failure branch.
            if(!isNonNumeric(request.fileId)){
                request.first=true;
                request.status = 300006;
                DatabaseManager.getCloudFileStore().saveAndNotify(request);
            }else {
                //initialize cloud file bucket
                storage.initFileBucket(request.fileId);
                //set upload callback
                UploadCallback callback = new UploadCallback(this);
                try {
                    handler = storage.uploadFile(request.fileId, request.encryptFilePath, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                    request.status = 300006;
                    DatabaseManager.getCloudFileStore().saveAndNotify(request);
                }
            }
        }
        return handler;
    }

    @Override
    public Object compute() {
        return encryptAndUpload();
    }
}
