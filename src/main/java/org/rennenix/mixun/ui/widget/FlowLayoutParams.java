/*
 * Margin layout params for FlowLayout children, made by its generate methods from sizes, XML
 * attributes or another params object.
 */
package org.rennenix.mixun.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Child layout parameters of {@link FlowLayout} (margins are honoured).
 */
public class FlowLayoutParams extends ViewGroup.MarginLayoutParams {

    public FlowLayoutParams(int width, int height) {
        super(width, height);
    }

    /**
     * Reads width, height and the layout margin attributes from XML.
     */
    public FlowLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
    }
}
