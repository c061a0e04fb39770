/*
 * Watches the chat input. onTextChanged records where the latest edit started and how many
 * characters it added. afterTextChanged may rebuild the text with emoji images, uses those values
 * to put the cursor back, then shows the send or type button.
 */
package org.rennenix.mixun.ui.custom;

import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;

import org.rennenix.mixun.plugin2.EmojiManager;
import org.rennenix.mixun.util.EmojiParser;
import org.rennenix.mixun.util.Logger;

/**
 * text watcher for editText
 */
class EmojiTextWatcher implements TextWatcher {

    final ChatPanel panel;
    
    private int changeStart;
    private int changeCount;
    
    EmojiTextWatcher(ChatPanel panel) {
        this.panel = panel;
    }
    
    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        String subStr = null;
        // emoji translation
        int cursorPos = panel.contentEdit.getSelectionStart();
        // Looks for a bracketed token that starts right at the cursor. For example, "a[xy]b" with
        // the cursor at 1 gives subStr "[xy]", and only a name that EmojiManager resolves to
        // something other than -1 triggers the rebuild.
        if (s.length() > cursorPos && '[' == text.charAt(cursorPos)
                && text.indexOf("]", cursorPos) != -1) {
            subStr = text.substring(cursorPos, text.indexOf("]", cursorPos) + 1);
            Logger.info(ChatPanel.TAG, "subStr: " + subStr);
            int index = EmojiManager.getInstance().getIdByName(1, 
                    subStr);
            if (index != -1) {
                SpannableString spannable = EmojiParser.parse(text);
                // The watcher registered as panel.contentWatcher is detached around setText,
                // because setText fires afterTextChanged again and would otherwise recurse.
                panel.contentEdit.removeTextChangedListener(panel.contentWatcher);
                panel.contentEdit.setText(spannable);
                panel.contentEdit.addTextChangedListener(panel.contentWatcher);
            }
        }
        // Puts the cursor at the end of the latest inserted run, so 2 characters inserted at 5
        // give 7.
        panel.contentEdit.setSelection(changeStart + changeCount);
        
        // change send button state
        if (s.toString().length() > 0) {
            panel.displaySendButton();
        } else {
            panel.displayTypeButton();
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        this.changeStart = start;
        this.changeCount = count;
    }

}
