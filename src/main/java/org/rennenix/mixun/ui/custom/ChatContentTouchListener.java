/*
 * Routes touches on the message input and the chat list to the shared ChatPanel. Lifting a finger
 * on the input opens the soft keyboard unless the panel already has it marked as shown. Pressing
 * on the list closes the panels and the keyboard.
 */
package org.rennenix.mixun.ui.custom;

import android.view.MotionEvent;
import android.view.View;

import org.rennenix.mixun.R;
import org.rennenix.mixun.util.DeviceUtils;
import org.rennenix.mixun.util.Logger;

/**
 * touch listener for editText and chat list
 */
class ChatContentTouchListener implements View.OnTouchListener {
    
    final ChatPanel panel;
    
    ChatContentTouchListener(ChatPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
        case R.id.et_chat_content:
            if (event.getAction() == MotionEvent.ACTION_UP) {
                Logger.debug(ChatPanel.TAG, "before, height = " + panel.chatList.getHeight());
                if (!panel.softKeyboardShown)
                    DeviceUtils.showSoftInput2(panel.contentEdit);
            }
            break;
        case R.id.lv_chat_content:
            if (MotionEvent.ACTION_DOWN == event.getAction()) {
                panel.hidePanels();
                DeviceUtils.hideSoftInput(panel.contentEdit);
            }
            break;
        }
        // Returning false leaves the event unconsumed, so the input still takes focus and the list
        // still scrolls.
        return false;
    }
    
}
