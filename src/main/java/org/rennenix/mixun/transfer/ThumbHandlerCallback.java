/*
 * Result listener that stores the TaskHandler a job returns in MessageSender.taskHandlers under
 * the FileEntity's file id, where cancel and delete paths look it up; null results are ignored.
 */
package org.rennenix.mixun.transfer;

import com.alibaba.sdk.android.oss.storage.TaskHandler;

import org.rennenix.mixun.data.model.FileEntity;
import org.rennenix.mixun.task.dispatch.ResultListener;

final class ThumbHandlerCallback implements ResultListener {

    final FileEntity request;

    ThumbHandlerCallback(FileEntity request) {
        this.request = request;
    }

    @Override
    public void onResult(Object result) {
        if ( null != result ) {
            MessageSender.taskHandlers.put(request.fileId, (TaskHandler)result);
        }
    }
}
