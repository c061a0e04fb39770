/*
 * Handles taps on the emoji grid by editing the chat input at its cursor. Position 20 acts as
 * backspace and removes a whole bracketed emoji name when one ends at the cursor. Any other cell
 * inserts that face's name covered by an image span. The adapter's item value is the global face
 * index, which EmojiManager maps to both a name and a drawable.
 */
package org.rennenix.mixun.ui.custom;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;

import org.rennenix.mixun.plugin2.EmojiManager;
import org.rennenix.mixun.util.Logger;

/**
 * click listener for face grid item
 */
class FaceItemClickListener implements AdapterView.OnItemClickListener {
    
    final ChatPanel panel;
    
    FaceItemClickListener(ChatPanel panel) {
        this.panel = panel;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // get the index of the face which has been clicked from the adapter
        int resId = (Integer) parent.getAdapter().getItem(position);
        Logger.info(ChatPanel.TAG, "position: " + position + " index: " + resId);
        
        // delete key
        if (position == 20) {
            int cursorPos = panel.contentEdit.getSelectionStart();
            Editable editable = panel.contentEdit.getText();
            // At cursor 0 there is nothing before the cursor, so the delete key does nothing.
            if (cursorPos >= 1) {
                // When the character before the cursor is ']', the text back to the nearest '[' is
                // checked as an emoji name. For example, "ab[xy]" with the cursor at 6 tests
                // "[xy]" at 2..6 and deletes all four characters if EmojiManager knows it;
                // otherwise only the ']' goes.
                if (']' == editable.charAt(cursorPos - 1)
                        && editable.toString().lastIndexOf("[", cursorPos) != -1) {
                    int leftBracketIndex = editable.toString().lastIndexOf("[", cursorPos);
                    CharSequence subStr = editable.subSequence(leftBracketIndex, cursorPos);
                    Logger.info(ChatPanel.TAG, "subStr: " + subStr);
                    int index = EmojiManager.getInstance().getIdByName(1, 
                            subStr.toString());
                    if (index != -1) {
                        Logger.info(ChatPanel.TAG, "it's an spannable");
                        editable.delete(leftBracketIndex, cursorPos);
                    } else {
                        Logger.info(ChatPanel.TAG, "it's not an spannable");
                        editable.delete(cursorPos - 1, cursorPos);
                    }
                } else {
                    Logger.info(ChatPanel.TAG, "it's not an spannable");
                    editable.delete(cursorPos - 1, cursorPos);
                }
            }
        } else {
            // The name text itself is inserted, so the input keeps its textual form while the
            // ImageSpan draws a 64 by 64 picture over all of its characters.
            String text = EmojiManager.getInstance().getNameById(1, resId);
            int imageResourceId = EmojiManager.getInstance().getResourceId(1,
                    resId);
            Drawable drawable = panel.activity.
                    getResources().getDrawable(imageResourceId);
            drawable.setBounds(0, 0, 64, 64);
            SpannableString spannableString = new SpannableString(text);
            ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
            spannableString.setSpan(span, 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            Editable editable = panel.contentEdit.getText();
            int selectionStart = panel.contentEdit.getSelectionStart();
            Logger.trace(ChatPanel.TAG, "selectionStart: " + selectionStart);
            editable.insert(selectionStart, spannableString);
            // Moves the cursor past the inserted name, so repeated taps append faces in order.
            panel.contentEdit.setSelection(selectionStart + spannableString.length());
            Logger.trace(ChatPanel.TAG, "selection: " + panel.contentEdit.getSelectionStart());
            Logger.trace(ChatPanel.TAG, "length: " + panel.contentEdit.getText().toString().length());
        }
    }
    
}
