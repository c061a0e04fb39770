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
        int id = v.getId();
        if (id == R.id.btn_chat_mode_voice) {
            panel.showVoiceMode();
        } else if (id == R.id.btn_chat_mode_keyboard) {
            panel.showKeyboardMode();
        } else if (id == R.id.btn_chat_face) {
            panel.onFaceButtonClicked();
        } else if (id == R.id.btn_chat_type_selection) {
            panel.toggleTypePanel();
        } else if (id == R.id.btn_chat_send) {
            panel.onSendClicked();
        }
    }

}
