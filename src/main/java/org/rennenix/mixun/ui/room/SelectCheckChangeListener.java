/*
 * Keeps the adapter's checkedIds map in step with one message's check box. Checking adds the
 * message under its rowId, and unchecking removes that key. The map therefore holds the set
 * DeleteSelectedMessagesTask deletes, and checking twice just replaces the entry.
 */
package org.rennenix.mixun.ui.room;

import android.widget.CompoundButton;

import org.rennenix.mixun.data.model.MessageEntity;

/**
 * 选择删除消息监听.
 *
 */
class SelectCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    final ChatListAdapter owner;
    final MessageEntity message;

    SelectCheckChangeListener(ChatListAdapter owner, MessageEntity message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            owner.checkedIds.put(message.rowId, message);
        } else {
            owner.checkedIds.remove(Long.valueOf(message.rowId));
        }
    }

}
