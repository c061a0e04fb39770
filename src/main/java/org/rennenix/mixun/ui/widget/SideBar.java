/*
 * Splits its height into one equal cell per entry of LETTERS, draws each letter centred in its
 * cell and highlights the one under the finger. dispatchTouchEvent sets choose, calls the listener
 * on each new letter and redraws, and lifting or cancelling clears the highlight.
 */
package org.rennenix.mixun.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical A-Z (and "#") index bar beside a contact list; touching a letter reports it to the
 * {@link LetterChangeListener}.
 */
public class SideBar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LetterChangeListener listener;
    /**
     * Index of the highlighted letter, or -1 when nothing is touched.
     */
    private int choose = -1;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnTouchingLetterChangedListener(LetterChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: height 540 gives 20 px cells; with a width of at least 20 the text is 16 px and
        // letter i sits on baseline 20i + 16.
        float cellHeight = (float) getHeight() / LETTERS.length;
        paint.setTextSize(Math.min(cellHeight * 0.8f, getWidth() * 0.8f));
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.GRAY);
            paint.setFakeBoldText(i == choose);
            canvas.drawText(LETTERS[i], getWidth() / 2f, cellHeight * i + cellHeight * 0.8f, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Example: y 45 of height 540 gives 45 / 540 * 27 = 2.25, truncated to 2, "C"; truncation
        // toward zero also maps a point just above the top to 0.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                choose = -1;
                invalidate();
                break;
            default:
                setBackgroundColor(Color.parseColor("#22000000"));
                // Indexes past the bottom are ignored, and staying on the current letter does not
                // call the listener again.
                if (index != choose && index >= 0 && index < LETTERS.length) {
                    choose = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    invalidate();
                }
                break;
        }
        // Returning true takes every event, so this view keeps getting the whole gesture.
        return true;
    }
}
