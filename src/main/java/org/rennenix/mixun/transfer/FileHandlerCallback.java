/*
 * Result listener that stores the TaskHandler a job returns in MessageSender.taskHandlers under
 * the FileRecord's file id, where cancel and delete paths look it up; null results are ignored.
 */
package org.rennenix.mixun.transfer;

import com.alibaba.sdk.android.oss.storage.TaskHandler;

import org.rennenix.mixun.data.model.FileRecord;
import org.rennenix.mixun.task.dispatch.ResultListener;

final class FileHandlerCallback implements ResultListener {

    final FileRecord request;

    FileHandlerCallback(FileRecord request) {
        this.request = request;
    }

    @Override
    public void onResult(Object result) {
        if ( null != result ) {
            MessageSender.taskHandlers.put(request.fileId, (TaskHandler)result);
        }
    }
}
