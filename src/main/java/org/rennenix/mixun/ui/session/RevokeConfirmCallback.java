/*
 * Runs after the user confirms revoking a message, then starts a RevokeMessageTask for the adapter
 * and message held by the menu listener that created this callback.
 */
package org.rennenix.mixun.ui.session;

import org.rennenix.mixun.util.ConfirmCallback;

/**
 * 功能描述：撤回消息确认回调<br>
 */
class RevokeConfirmCallback implements ConfirmCallback {

    final MessageMenuClickListener owner;

    RevokeConfirmCallback(final MessageMenuClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onConfirm(Object object) {
        new RevokeMessageTask(owner.adapter, owner.message).execute();
    }
}
