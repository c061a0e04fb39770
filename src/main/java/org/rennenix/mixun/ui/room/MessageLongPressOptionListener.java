/*
 * Same as MessageLongPressMenuListener, except that it calls appendMention with 300001; returning
 * true keeps a normal click from also firing.
 */
package org.rennenix.mixun.ui.room;

import android.view.View;

import org.rennenix.mixun.data.model.MessageEntity;

class MessageLongPressOptionListener implements View.OnLongClickListener {
    final ChatListAdapter owner;

    MessageLongPressOptionListener(ChatListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public boolean onLongClick(View v) {
        MessageEntity messageEntity = (MessageEntity) v.getTag();
        owner.appendMention(messageEntity, 300001);
        return true;
    }
}
