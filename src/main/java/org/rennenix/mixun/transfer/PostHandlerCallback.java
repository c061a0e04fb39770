/*
 * Result listener that stores the TaskHandler a job returns in MessageSender.taskHandlers under
 * the ExtraRecord's file id; null results are ignored.
 */
package org.rennenix.mixun.transfer;

import com.alibaba.sdk.android.oss.storage.TaskHandler;

import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.task.dispatch.ResultListener;

final class PostHandlerCallback implements ResultListener {

    final ExtraRecord request;

    PostHandlerCallback(ExtraRecord request) {
        this.request = request;
    }

    @Override
    public void onResult(Object o) {
        if ( null != o ) {
            MessageSender.taskHandlers.put(request.fileId, (TaskHandler)o);
        }
    }
}
