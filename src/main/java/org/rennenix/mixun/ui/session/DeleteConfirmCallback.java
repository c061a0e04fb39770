/*
 * Runs once the user confirms deletion in the dialog shown by the message menu listener, then
 * starts a DeleteMessageTask for that listener's adapter and message.
 */
package org.rennenix.mixun.ui.session;

import org.rennenix.mixun.util.ConfirmCallback;

/**
 * 功能描述：删除消息确认回调<br>
 */
class DeleteConfirmCallback implements ConfirmCallback {

    final MessageMenuClickListener owner;

    DeleteConfirmCallback(final MessageMenuClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onConfirm(Object object) {
        // A new task is built on each confirmation, and the object argument is not used.
        new DeleteMessageTask(owner.adapter, owner.message).execute();
    }
}
