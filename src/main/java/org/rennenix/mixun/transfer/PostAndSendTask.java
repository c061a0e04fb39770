/*
 * Background job that confirms a finished upload to the server with "true" and, only if that
 * succeeds, sends the file's metadata to request.peerId through the connection manager. The record
 * is saved with notification on every path, so a failed confirmation saves it with its state
 * unchanged.
 */
package org.rennenix.mixun.transfer;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.task.dispatch.ListenableJob;
import org.rennenix.mixun.util.Logger;

final class PostAndSendTask extends ListenableJob {

    final ExtraRecord request;

    PostAndSendTask(ExtraRecord request) {
        this.request = request;
    }

    @Override
    public Object compute() {
        boolean flag = AppController.getServiceManager().reportUploadResult(
                request.fileId, "true");
        if(flag){
            int i = AppController.getConnectionManager().sendFile(request.peerId,
                    request.fileName, String.valueOf(request.fullSize), request.fileHash, request.fileId,
                    request.fileKey, request.fileNonce, request.fileType, request.content);
            // sendFile codes 1 and 3 both count as delivered and store 300005; any other code
            // stores 300051.
            if( i==1 || i==3){
                request.state = 300005;
            }else {
                Logger.warn(MessageSender.TAG, "file post to server success but send to peer failed.");
                request.state = 300051;
            }
        }
        DatabaseManager.getFileExtraStore().saveAndNotify(request);
        return null;
    }
}
