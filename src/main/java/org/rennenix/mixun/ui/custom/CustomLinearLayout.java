/*
 * A LinearLayout that reports each size change by packing the new and old width and height into a
 * Message and sending it to a LayoutChangeHandler built around this layout. The listener given to
 * setOnResizeListener is kept in a package-visible field.
 */
package org.rennenix.mixun.ui.custom;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 尺寸改变监听的LinearLayout
 */
public class CustomLinearLayout extends LinearLayout {

    /** 尺寸改变监听器 */
    SizeChangeListener resizeListener;

    /**
     * 转发尺寸变化消息的Handler
     */
    private Handler resizeHandler = new LayoutChangeHandler(this);

    /** 
     * 构造函数
     * @param context 上下文对象
     */
    public CustomLinearLayout(Context context) {
        super(context);
    }

    /**
     *构造函数
     */
    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 向Handler发送消息
        Message msg = new Message();
        Bundle data = new Bundle();
        // The values go under the key "data" in the order w, h, oldw, oldh, and the receiver must
        // read them in that order.
        data.putIntArray("data", new int[] { w, h, oldw, oldh });
        msg.setData(data);
        // The message is queued, so it is handled after onSizeChanged has returned rather than
        // during layout.
        resizeHandler.sendMessage(msg);
    }
    public void setOnResizeListener(SizeChangeListener l) {
        resizeListener = l;
    }
}
