/*
 * Background job that accepts an incoming file. It passes the record's peer, file id, name, size,
 * hash, key and nonce, plus the stored password after decryption, to acceptFile. Only when that
 * returns true is the record handed to MessageSender.sendMessage; compute returns null in both
 * cases.
 */
package org.rennenix.mixun.transfer;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.task.dispatch.ListenableJob;

final class ConfirmPostTask extends ListenableJob {

    final ExtraRecord request;

    ConfirmPostTask(ExtraRecord request) {
        this.request = request;
    }

    @Override
    public Object compute() {
        String password = Preferences.getInstance().getDecryptedPassword();
        boolean flag = AppController.getServiceManager().acceptFile(request.peerId,
                request.fileId, request.fileName, String.valueOf(request.fullSize),
                request.fileHash, request.fileKey, request.fileNonce, password);
        if(flag){
            MessageSender.sendMessage(request);
        }
        return null;
    }
}
