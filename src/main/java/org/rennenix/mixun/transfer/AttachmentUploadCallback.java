/*
 * Listener for the upload task posted by MessageSender.continueAttachmentUpload. It stores a
 * non-null result as the TaskHandler for the attachment's fileId, and the cast fails for any other
 * result type.
 */
package org.rennenix.mixun.transfer;

import com.alibaba.sdk.android.oss.storage.TaskHandler;

import org.rennenix.mixun.data.model.FileRecord;
import org.rennenix.mixun.task.dispatch.ResultListener;

final class AttachmentUploadCallback implements ResultListener {
    final FileRecord attachment;

    AttachmentUploadCallback(FileRecord attachment) {
        this.attachment = attachment;
    }

    @Override
    public void onResult(Object result) {
        if (result != null) {
            MessageSender.taskHandlers.put(this.attachment.fileId, (TaskHandler) result);
        }
    }
}
