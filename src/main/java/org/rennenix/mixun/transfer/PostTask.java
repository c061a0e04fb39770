/*
 * Background job that sends a file's metadata to request.peerId through the service manager
 * without first confirming the upload. Codes 1 and 3 set state 300005, and any other code saves
 * the record with its state unchanged.
 */
package org.rennenix.mixun.transfer;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.task.dispatch.ListenableJob;

final class PostTask extends ListenableJob {

    final ExtraRecord request;

    PostTask(ExtraRecord request) {
        this.request = request;
    }

    @Override
    public Object compute() {
        int i = AppController.getServiceManager().sendFileToPeer(request.peerId,
                request.fileName, String.valueOf(request.fullSize), request.fileHash, request.fileId,
                request.fileKey, request.fileNonce, request.fileType, request.content);
        if( i==1  || i==3 ){
            request.state = 300005;
        }
        DatabaseManager.getFileExtraStore().saveAndNotify(request);
        return null;
    }
}
