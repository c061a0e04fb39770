/*
 * Confirmation callback that, once confirmed, starts the attachment thread for the captured
 * FileRecord through MessageSender.
 */
package org.rennenix.mixun.ui.cloud;

import org.rennenix.mixun.data.model.FileRecord;
import org.rennenix.mixun.transfer.MessageSender;
import org.rennenix.mixun.util.ConfirmCallback;

class ItemActionCallback implements ConfirmCallback {
    final CloudFileAdapter adapter;
    final FileRecord item;

    ItemActionCallback(CloudFileAdapter adapter, FileRecord item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onConfirm(Object o) {
        MessageSender.startAttachmentThread(item);
    }
}
