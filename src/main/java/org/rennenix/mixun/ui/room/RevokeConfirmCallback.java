/*
 * Confirm-dialog callback for revoking a message; on confirmation it starts a RevokeMessageTask
 * with the adapter and message held by the menu listener.
 */
package org.rennenix.mixun.ui.room;

import org.rennenix.mixun.util.ConfirmCallback;

class RevokeConfirmCallback implements ConfirmCallback {
    final MessageMenuDialogListener parent;

    RevokeConfirmCallback(MessageMenuDialogListener parent) {
        this.parent = parent;
    }

    @Override
    public void onConfirm(Object arg1) {
        new RevokeMessageTask(parent.owner, parent.message).execute();
    }
}
