/*
 * Click handler that calls the adapter's openMaskInfo for the message given at construction with
 * the flag false; MessageSelectAllClickListener is the variant that passes true.
 */
package org.rennenix.mixun.ui.room;

import android.view.View;

import org.rennenix.mixun.data.model.MessageEntity;

class MessageSelectClickListener implements View.OnClickListener {
    final ChatListAdapter owner;
    final MessageEntity message;

    MessageSelectClickListener(ChatListAdapter owner, MessageEntity entity) {
        this.owner = owner;
        this.message = entity;
    }

    @Override
    public void onClick(View v) {
        owner.openMaskInfo(message, false);
    }
}
