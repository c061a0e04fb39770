/*
 * Long-press handler that passes the tagged message to the adapter's appendMention with the code
 * 300000, then consumes the event by returning true.
 */
package org.rennenix.mixun.ui.room;

import android.view.View;

import org.rennenix.mixun.data.model.MessageEntity;

class MessageLongPressMenuListener implements View.OnLongClickListener {
    final ChatListAdapter owner;

    MessageLongPressMenuListener(ChatListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public boolean onLongClick(View v) {
        MessageEntity messageEntity = (MessageEntity) v.getTag();
        owner.appendMention(messageEntity, 300000);
        return true;
    }
}
