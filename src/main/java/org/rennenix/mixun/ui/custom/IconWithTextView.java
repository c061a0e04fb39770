/*
 * Tab-style view that draws an icon bitmap with a centred caption below it and switches icon and
 * text colour by a selected flag. XML attributes set the two bitmaps, two colours, the text and
 * the text size. onMeasure sizes a square icon area from the measured size and the caption height,
 * and onDraw paints the icon and then the text into that layout. setSelected and refresh trigger a
 * redraw from any thread.
 */
package org.rennenix.mixun.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import org.rennenix.mixun.R;

public class IconWithTextView extends View {
	private Bitmap normalBitmap;
	private Bitmap selectedBitmap;
	private int normalColor;
	private int selectedColor;
	private boolean selected;
	private Paint paint;
	/**
	 * Starts empty so the constructor can measure it even when no text attribute is given.
	 */
	private String text = "";
	/**
	 * Defaults to 10sp converted to pixels; the size attribute replaces it when present.
	 */
	private int textSize = (int) TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics());
	private Rect iconBounds;
	/**
	 * Measured once in the constructor from the initial text and size, then used for both layout
	 * and text placement.
	 */
	private Rect textBounds = new Rect();

	/** xml初始化用 */
	public IconWithTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		selected = false;

		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.IconWithTextView);

		// Only attributes present in the XML are visited, so a colour whose attribute is absent
		// stays 0.
		int indexCount = ta.getIndexCount();
		for (int i = 0; i < indexCount; i++) {
			int attr = ta.getIndex(i);

			// The case values are the attribute positions in the styleable array: 0 and 1 are the
			// icons, 2 and 3 the colours, 4 the text and 5 the text size.
			switch (attr) {
			case 0: // 未选中图标
				// The drawable must be a BitmapDrawable, or the cast throws ClassCastException.
				BitmapDrawable bd = (BitmapDrawable) ta.getDrawable(attr);
				normalBitmap = bd.getBitmap();
				break;
			case 1: // 选中图标
				bd = (BitmapDrawable) ta.getDrawable(attr);
				selectedBitmap = bd.getBitmap();
				break;
			case 2: // 未选中文字颜色
				normalColor = ta.getColor(attr, Color.parseColor("#999999"));
				break;
			case 3: // 选中文字颜色
				selectedColor = ta
						.getColor(attr, Color.parseColor("#0099CB"));
				break;
			case 4: // 文字
				text = ta.getString(attr);
				break;
			case 5: // 文字大小
				textSize = (int) ta
						.getDimension(attr, TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_SP, 10, getResources()
										.getDisplayMetrics()));
				break;
			default:
				break;
			}
		}
		ta.recycle();

		paint = new Paint();
		paint.setTextSize(textSize);
		paint.setColor(normalColor);
		paint.getTextBounds(text, 0, text.length(), textBounds);
	}

	public IconWithTextView(Context context) {
		this(context, null);
	}

	/** 绘制图标 */
	private void drawIcon(Canvas canvas) {
		Bitmap bitmap = selected ? selectedBitmap : normalBitmap;
		// When the current state has no bitmap, only the text is drawn.
		if (bitmap != null)
			canvas.drawBitmap(bitmap, null, iconBounds, null);
	}

	/** 绘制文字 */
	private void drawText(Canvas canvas) {
		paint.setTextSize(textSize);
		
		if (selected)
			paint.setColor(selectedColor);
		else
			paint.setColor(normalColor);
		paint.setAntiAlias(true);
		paint.setDither(true);

		// x centres the text under the icon, and the baseline sits one text height below the
		// icon's bottom edge.
		canvas.drawText(
				text,
				(iconBounds.left + iconBounds.width() / 2 - textBounds.width() / 2),
				iconBounds.bottom + textBounds.height(), paint);
	}

	public void refresh() {
		// invalidate must run on the main thread; postInvalidate queues the redraw from any other
		// thread.
		if (Looper.getMainLooper() == Looper.myLooper()) {
			invalidate();
		} else {
			postInvalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawIcon(canvas);
		drawText(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		int bitmapSize;
		int bitmapLeft, bitmapTop;

		// The icon is a square whose side is the smaller of the padded width and the padded height
		// minus the text height. For example, a 100 by 120 view with no padding and 20 px text
		// gives side 100 at left 0 and top 0.
		bitmapSize = Math.min(width - getPaddingLeft() - getPaddingRight(),
				height - getPaddingTop() - getPaddingBottom()
						- textBounds.height());
		bitmapLeft = width / 2 - bitmapSize / 2;
		// Centred vertically in the height above the text band; padding is not taken into account
		// here.
		bitmapTop = (height - textBounds.height()) / 2 - bitmapSize / 2;
		iconBounds = new Rect(bitmapLeft, bitmapTop, bitmapLeft + bitmapSize,
				bitmapTop + bitmapSize);
	}

	@Override
	public void setSelected(boolean select) {
		selected = select;
		refresh();
	}
}
