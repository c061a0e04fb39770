/*
 * Long-press handler that reads the MessageEntity from the view's tag, opens the adapter's message
 * menu for it, and returns true to consume the event.
 */
package org.rennenix.mixun.ui.room;

import android.view.View;

import org.rennenix.mixun.data.model.MessageEntity;

class ItemLongClickListener implements View.OnLongClickListener {
    final ChatListAdapter owner;

    ItemLongClickListener(ChatListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public boolean onLongClick(View v) {
        MessageEntity messageEntity = (MessageEntity) v.getTag();
        owner.showMessageMenu(messageEntity);
        return true;
    }
}
