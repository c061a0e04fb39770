/*
 * Handles a tap on a row's status button by choosing the transfer action from the record's status
 * code. Some codes resume the upload, some cancel it, and one has the adapter save the record
 * under a new name before cancelling.
 */
package org.rennenix.mixun.ui.cloud;

import android.view.View;

import org.rennenix.mixun.data.model.FileRecord;
import org.rennenix.mixun.transfer.MessageSender;

class StatusActionClickListener implements View.OnClickListener {
    final CloudFileAdapter adapter;

    StatusActionClickListener(CloudFileAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // The button is disabled before acting and is not re-enabled here, even when the status
        // matches no case.
        v.setEnabled(false);
        FileRecord record = (FileRecord) v.getTag();
        // Codes 300002, 300004 and 300006 continue the upload; 300009 and 300012 cancel it; 300007
        // calls saveWithNewName first, then cancels; any other code does nothing.
        switch (record.status) {
            case 300002:
            case 300004:
            case 300006:
                MessageSender.continueAttachmentUpload(record);
                break;
            case 300007:
                adapter.saveWithNewName(record);
                MessageSender.cancelAttachmentUpload(record);
                break;
            case 300009:
            case 300012:
                MessageSender.cancelAttachmentUpload(record);
                break;
        }
    }
}
