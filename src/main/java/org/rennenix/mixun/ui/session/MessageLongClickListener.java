/*
 * Turns a long press on a message view into the adapter's action sheet for the ChatMessage stored
 * as that view's tag.
 */
package org.rennenix.mixun.ui.session;

import android.view.View;

import org.rennenix.mixun.data.model.ChatMessage;

/**
 * 功能描述：消息长按监听器<br>
 */
class MessageLongClickListener implements View.OnLongClickListener {

    final ChatListAdapter adapter;

    MessageLongClickListener(final ChatListAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * 长按时弹出消息的操作菜单<br>
     *
     */
    @Override
    public boolean onLongClick(View v) {
        ChatMessage message = (ChatMessage) v.getTag();
        adapter.showActionSheet(message);
        // Returning true consumes the press, so no ordinary click fires after it.
        return true;
    }
}
