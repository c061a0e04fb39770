/*
 * Holder of a message id tied to an adapter; messageId starts at 0.
 */
package org.rennenix.mixun.ui.room;

class MessageKey {
    final ChatListAdapter owner;

    MessageKey(ChatListAdapter owner) {
        this.owner = owner;
    }

    public long messageId = 0;
}
