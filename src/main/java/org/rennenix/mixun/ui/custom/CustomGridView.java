/*
 * A GridView that measures to its full content height and drops move events, so it never scrolls
 * on its own.
 */
package org.rennenix.mixun.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 高度按内容全部展开的GridView
 */
public class CustomGridView extends GridView {

    public CustomGridView(Context context) {
        super(context);
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 拦截Move事件，直接消费而不再分发
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Returning true without dispatching swallows moves; down and up still reach the
            // superclass, so taps and item clicks keep working.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** 高度按内容完全展开测量 */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with Integer.MAX_VALUE >> 2 lets the grid take its whole content height; the
        // shift keeps the size clear of the two top bits MeasureSpec uses for the mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
