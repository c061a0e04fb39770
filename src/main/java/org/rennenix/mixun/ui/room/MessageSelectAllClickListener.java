/*
 * Click handler that calls the adapter's openMaskInfo for its fixed message with the flag true,
 * where MessageSelectClickListener passes false.
 */
package org.rennenix.mixun.ui.room;

import android.view.View;

import org.rennenix.mixun.data.model.MessageEntity;

class MessageSelectAllClickListener implements View.OnClickListener {
    final ChatListAdapter owner;
    final MessageEntity message;

    MessageSelectAllClickListener(ChatListAdapter owner, MessageEntity message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        owner.openMaskInfo(message, true);
    }
}
