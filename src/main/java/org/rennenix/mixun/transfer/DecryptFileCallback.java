/*
 * OSS download callback for an AttachmentDownloadTask's cloud file record; each event writes a
 * status code into owner.request and saves it through the cloud file store with notification. On
 * success the encrypted download is decrypted into the record's filePath using the nonce and key
 * decoded from hex. A failed decryption is tried once more before 300014 is stored. Each onSuccess
 * outcome unregisters the file id's TaskHandler from MessageSender, while onFailure leaves it
 * registered.
 */
package org.rennenix.mixun.transfer;

import com.alibaba.sdk.android.oss.callback.GetFileCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import java.io.File;

import org.abstractj.kalium.encoders.Encoder;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.util.Logger;

class DecryptFileCallback extends GetFileCallback {

    final AttachmentDownloadTask owner;

    DecryptFileCallback(AttachmentDownloadTask task) {
        this.owner = task;
    }

    @Override
    public void onFailure(String arg0, OSSException arg1) {
        Logger.verbose(AttachmentDownloadTask.TAG,
                "onFailure, arg0 = " + arg0);
        if (arg1 != null) {
            arg1.printStackTrace();
        }
        owner.request.status = 300012;
        DatabaseManager.getCloudFileStore().saveAndNotify(owner.request);
    }

    @Override
    public void onProgress(String arg0, int arg1, int arg2) {
        Logger.debug(AttachmentDownloadTask.TAG,
                "onProgress, byteCount = " + arg1 + ", totalSize = " + arg2);
        owner.request.status = 300008;
        // completeSize takes the byte count reported so far and the total is only logged; every
        // progress event causes a save.
        owner.request.completeSize = arg1;
        DatabaseManager.getCloudFileStore().saveAndNotify(owner.request);
    }

    @Override
    public void onSuccess(String arg0, String arg1) {
        File file = new File(arg1);
        String filePath = owner.request.filePath;
        // arg1 is the local path of the downloaded encrypted file; fileNonce and fileKey are held
        // as hex strings and turned into bytes here.
        boolean decryptSuccess = CloudStorage
                .decryptFile(file, filePath, Encoder.HEX.decode(owner.request.fileNonce), Encoder.HEX.decode(owner.request.fileKey));
        if( decryptSuccess ) {
            owner.request.status = 300011;
            MessageSender.removeTaskHandler(owner.request.fileId);
            DatabaseManager.getCloudFileStore().saveAndNotify(owner.request);
        }else {
            // Second attempt with the same inputs; 300014 is stored only when this one also fails.
            decryptSuccess = CloudStorage
                    .decryptFile(file, filePath, Encoder.HEX.decode(owner.request.fileNonce), Encoder.HEX.decode(owner.request.fileKey));
            if( !decryptSuccess ) {
                owner.request.status = 300014;
                MessageSender.removeTaskHandler(owner.request.fileId);
                DatabaseManager.getCloudFileStore().saveAndNotify(owner.request);
            } else {
                owner.request.status = 300011;
                MessageSender.removeTaskHandler(owner.request.fileId);
                DatabaseManager.getCloudFileStore().saveAndNotify(owner.request);
            }
        }
    }
}
