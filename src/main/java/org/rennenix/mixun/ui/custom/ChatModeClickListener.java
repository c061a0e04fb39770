/*
 * One click listener shared by the input-bar buttons. It switches on the clicked view's id and
 * forwards to the matching ChatPanel action, so a single instance can serve the voice, keyboard,
 * face, type-selection and send buttons.
 */
package org.rennenix.mixun.ui.custom;

import android.view.View;

import org.rennenix.mixun.R;

class ChatModeClickListener implements View.OnClickListener {

    final ChatPanel panel;
    
    ChatModeClickListener(ChatPanel panel) {
        this.panel = panel;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_chat_mode_voice:
            panel.showVoiceMode();
            break;
        case R.id.btn_chat_mode_keyboard:
            panel.showKeyboardMode();
            break;
        case R.id.btn_chat_face:
            panel.onFaceButtonClicked();
            break;
        case R.id.btn_chat_type_selection:
            panel.toggleTypePanel();
            break;
        case R.id.btn_chat_send:
            panel.onSendClicked();
            break;
        // Clicks from any other view id are ignored.
        default:
            break;
        }
    }

}
