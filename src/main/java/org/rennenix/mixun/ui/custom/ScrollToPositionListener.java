/*
 * On click, hides the unread-message indicator and smoothly scrolls the chat list to offset items
 * before its end, clamped at 0. For example, 30 items with offset 5 go to 25, and offset 40 goes
 * to 0.
 */
package org.rennenix.mixun.ui.custom;

import android.view.View;

/**
 * click listener for scroll btn
 */
class ScrollToPositionListener implements View.OnClickListener {

    final ChatPanel panel;
    final int offset;
    
    ScrollToPositionListener(ChatPanel panel, int offset) {
        this.panel = panel;
        this.offset = offset;
    }
    
    @Override
    public void onClick(View v) {
        int position = panel.chatList.getAdapter().getCount() - offset;
        if (position < 0)
            position = 0;
        panel.hideUnreadMessages();
        panel.chatList.smoothScrollToPosition(position);
    }

}
