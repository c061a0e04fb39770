/*
 * OSS download callback for a DownloadTask handling "file" and "voice" records; it keeps
 * owner.request.state current in the file extra store. On success it decrypts the downloaded file
 * into the record's filePath, using the nonce and key decoded from hex. Failure stores 300012 and
 * progress 300008. A successful decryption of a file or voice record stores 300011, and two failed
 * decryptions store 300014.
 */
package org.rennenix.mixun.transfer;

import com.alibaba.sdk.android.oss.callback.GetFileCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import java.io.File;

import org.abstractj.kalium.encoders.Encoder;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.util.Logger;

class DownloadFileCallback extends GetFileCallback {

    final DownloadTask owner;

    DownloadFileCallback(DownloadTask task) {
        this.owner = task;
    }

    @Override
    public void onFailure(String arg0, OSSException arg1) {
        Logger.verbose(DownloadTask.TAG,
                "onFailure, arg0 = " + arg0);
        if ( arg1 != null ) {
            arg1.printStackTrace();
        }
        owner.request.state = 300012;
        DatabaseManager.getFileExtraStore().saveAndNotify(owner.request);
    }

    @Override
    public void onProgress(String arg0, int arg1, int arg2) {
        Logger.debug(DownloadTask.TAG,
                "onProgress, byteCount = " + arg1 + ", totalSize = " + arg2);
        // Saves only while state still differs from 300008, so later progress events do not
        // rewrite the store; byte counts are only logged.
        if ( owner.request.state != 300008 ) {
            owner.request.state = 300008;
            DatabaseManager.getFileExtraStore().saveAndNotify(owner.request);
        }
    }

    @Override
    public void onSuccess(String arg0, String arg1) {
        File file = new File(arg1);
        String filePath = null;
        // Both supported types read filePath; for any other fileType it stays null.
        if ( "file".equals(owner.request.fileType) ) {
            filePath = owner.request.filePath;
        } else if ( "voice".equals(owner.request.fileType) ) {
            filePath = owner.request.filePath;
        }
        boolean decryptSuccess = CloudStorage
                .decryptFile(file, filePath, Encoder.HEX.decode(owner.request.fileNonce), Encoder.HEX.decode(owner.request.fileKey));
        // State is set and saved only for "file" and "voice"; a record of any other type is not
        // saved here.
        if ( decryptSuccess ) {
            if ( "file".equals(owner.request.fileType) ) {
                owner.request.state = 300011;
                DatabaseManager.getFileExtraStore().saveAndNotify(owner.request);
            } else if ( "voice".equals(owner.request.fileType) ) {
                owner.request.state = 300011;
                DatabaseManager.getFileExtraStore().saveAndNotify(owner.request);
            }
        } else {
            // One retry with the same file, key and nonce before 300014 is stored.
            decryptSuccess = CloudStorage
                    .decryptFile(file, filePath, Encoder.HEX.decode(owner.request.fileNonce), Encoder.HEX.decode(owner.request.fileKey));
            if ( !decryptSuccess ) {
                owner.request.state = 300014;
                DatabaseManager.getFileExtraStore().saveAndNotify(owner.request);
            } else {
                if ( "file".equals(owner.request.fileType) ) {
                    owner.request.state = 300011;
                    DatabaseManager.getFileExtraStore().saveAndNotify(owner.request);
                } else if ( "voice".equals(owner.request.fileType) ) {
                    owner.request.state = 300011;
                    DatabaseManager.getFileExtraStore().saveAndNotify(owner.request);
                }
            }
        }
    }
}
