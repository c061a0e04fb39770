/*
 * Result listener that stores a job's non-null result as the TaskHandler for the image's fileId in
 * MessageSender.taskHandlers. A null result leaves the map unchanged.
 */
package org.rennenix.mixun.transfer;

import com.alibaba.sdk.android.oss.storage.TaskHandler;

import org.rennenix.mixun.data.model.FileEntity;
import org.rennenix.mixun.task.dispatch.ResultListener;

final class ImageContinueCallback implements ResultListener {
    final FileEntity image;

    ImageContinueCallback(FileEntity image) {
        this.image = image;
    }

    @Override
    public void onResult(Object result) {
        if (result != null) {
            MessageSender.taskHandlers.put(this.image.fileId, (TaskHandler) result);
        }
    }
}
