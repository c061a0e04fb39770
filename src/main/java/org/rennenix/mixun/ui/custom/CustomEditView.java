/*
 * An EditText whose right compound drawable acts as a clear button: a tap that lifts inside that
 * drawable's area empties the text. initView captures the drawable once, hides it and attaches a
 * focus listener of type EditFocusListener. updateClearIcon shows the drawable only while there is
 * text.
 */
package org.rennenix.mixun.ui.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 自定义文本编辑框，右侧点击可清空文字
 */
public class CustomEditView extends EditText {

    private Drawable clearDrawable;

    /** 文本编辑框构造函数 */
    public CustomEditView(Context context) {
        super(context);
        initView();
    }

    public CustomEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CustomEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    boolean flag;

    private void initView() {
        // 获取xml布局中Drawable对象(固定取第三个,即right)
        clearDrawable = getCompoundDrawables()[2];
        this.setOnFocusChangeListener(new EditFocusListener(this));
        setRightDrawableVisible(false);
    }
    /**
	 *根据传入的标志设置清除按钮的图标是否可见
	 */
    final void setRightDrawableVisible(boolean isVisible) {
        final Drawable rightDrawable;
        if (isVisible) {
            rightDrawable = clearDrawable;
        } else {
            rightDrawable = null;
        }
        // The left, top and bottom drawables stay as they are; only the right slot is swapped.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], rightDrawable,
                getCompoundDrawables()[3]);
    }

    /**
	 *根据编辑区域是否有文本，判断清除按钮的图标是否显示
	 */
    public void updateClearIcon() {
        if (TextUtils.isEmpty(this.getText().toString())) {
            setRightDrawableVisible(false);
        } else {
            setRightDrawableVisible(true);
        }
    }

    /**
	 * 根据情况在onTouchEvent中设置为""
	 */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
            // 获取EditText去除padding后编辑区域的宽度
            final int validRegionAtRight = this.getWidth()
                    - this.getTotalPaddingRight();
            // 当抬起点落在右侧图标区域内时清空文字
            boolean b = event.getX() > validRegionAtRight
                    && event.getX() < this.getWidth() - this.getPaddingRight();
            // The hit zone lies over the drawable, between the total right padding and the plain
            // right padding; with width 400, total right padding 60 and padding 10, x from 340 to
            // 390 clears the text. The event still reaches the superclass.
            if (b) {
                this.setText("");
            }
            break;
        }
        return super.onTouchEvent(event);
    }
}
