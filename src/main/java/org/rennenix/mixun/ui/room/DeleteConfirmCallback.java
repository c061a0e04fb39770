/*
 * Confirm-dialog callback for deleting one message; on confirmation it starts a DeleteMessageTask
 * with the adapter and message held by the menu listener.
 */
package org.rennenix.mixun.ui.room;

import org.rennenix.mixun.util.ConfirmCallback;

class DeleteConfirmCallback implements ConfirmCallback {
    final MessageMenuDialogListener parent;

    DeleteConfirmCallback(MessageMenuDialogListener parent) {
        this.parent = parent;
    }

    @Override
    public void onConfirm(Object arg1) {
        new DeleteMessageTask(parent.owner, parent.message).execute();
    }

}
