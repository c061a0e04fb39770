/*
 * Maps down and up touches to a character offset in the TextView's layout and looks for a
 * ClickableSpan there; a single shared instance is created on the first getInstance call.
 */
package org.rennenix.mixun.ui.widget;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Movement method for chat bubbles: taps on a ClickableSpan run it, every other touch is left to
 * the TextView, so the bubble's own click and long click keep working.
 */
public class ClickableMovementMethod extends LinkMovementMethod {

    private static ClickableMovementMethod instance;

    public static ClickableMovementMethod getInstance() {
        if (instance == null) {
            instance = new ClickableMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            // Padding is subtracted and scroll added so the point is in layout coordinates, the
            // space getLineForVertical and getOffsetForHorizontal work in.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
            // A down on a link selects its range to highlight it and an up runs the first span
            // found; both return true so the TextView does not treat the touch as its own.
            if (links.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    links[0].onClick(widget);
                } else {
                    Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
                }
                return true;
            }
            // Off any link the selection is cleared and false returned; moves and other actions
            // also return false without touching the selection.
            Selection.removeSelection(buffer);
        }
        return false;
    }
}
