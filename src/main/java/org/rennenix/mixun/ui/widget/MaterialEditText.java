/*
 * Draws an underline after the text: one density-independent pixel thick in light grey, or two in
 * the focus colour while focused.
 */
package org.rennenix.mixun.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText in the material look: a bottom line that turns thicker and coloured while focused.
 */
public class MaterialEditText extends EditText {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MaterialEditText(Context context) {
        super(context);
    }

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        // Example: at density 3 a focused field draws a 6 px line, an unfocused one 3 px.
        float thickness = (isFocused() ? 2 : 1) * density;
        linePaint.setColor(isFocused() ? Color.parseColor("#3399ff") : Color.LTGRAY);
        // The scroll offsets are added because the canvas is translated by the scroll; this keeps
        // the line at the visible bottom, half the bottom padding above the edge.
        float bottom = getHeight() + getScrollY() - getPaddingBottom() / 2f;
        canvas.drawRect(getScrollX() + getPaddingLeft(), bottom - thickness,
                getScrollX() + getWidth() - getPaddingRight(), bottom, linePaint);
    }
}
