/*
 * Image view that draws a voice level meter over its image. It can show a grey background bar, a
 * coloured bar whose colour and height follow the volume, a red error bar, a bordered progress bar
 * and a read/unread label. Each part is drawn only when its flag is set; the setters store values
 * and flags, and onDraw reads them on the next draw.
 */
package org.rennenix.mixun.audio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

public class ChatShockWaveView extends ImageView {
    /**
     * Used as a 0–255 level by the colour and height formulas in onDraw.
     */
    private long volume = 0;

    private int readCount = 0;
    private int totalCount = 0;
    private Paint paint = null;
    private int scale = 1;
    private int unitWidth = 7;
    private int waveHeight = 51;
    private int iconX = 1;
    private int iconY = 1;
    private int textX = 1;
    private int textY = 1;
    private int errorOffset = 1;
    int waveX = 1;
    int waveY = 1;

    float density = 0.0F;
    DisplayMetrics metrics;

    boolean waveVisible = false;
    boolean progressVisible = false;
    boolean textVisible = false;
    boolean errorVisible = false;
    boolean errorFlag = false;
    boolean read = false;


    public ChatShockWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();

        metrics = context.getApplicationContext().getResources()
                .getDisplayMetrics();
        density = metrics.density;

    }

    private RectF makeRect(int x, int y, int width, int height) {
        // Converts a bottom anchor into a rect: y is the bottom edge, and the rect extends height
        // upward from it.
        RectF rect = new RectF(x, y - height, x + width, y);
        return rect;
    }

    private void drawBar(int x, int y, int width, int height, Canvas canvas, Paint paint) {
        // As in makeRect, y is the bottom edge. It draws with this.paint, which is the same object
        // onDraw passes in.
        canvas.drawRect(new Rect(x, y - height, x + width, y), this.paint);
    }

    private int dp(int v) {
        // Scales by the display density and truncates; at density 2, dp(50) = 100.
        return (int) (v * density);
    }

    public void setVolume(int volume) {
        this.volume = (long) volume;
    }

    public void setWavePosition(int x, int y) {
        this.waveX = x;
        this.waveY = y;

        waveVisible = true;
    }

    public void setWaveParams(int unitWidth, int waveHeight, int scale) {
        this.waveHeight = waveHeight;
        this.unitWidth = unitWidth;
        this.scale = scale;

        waveVisible = true;
    }

    public void setError(boolean errorFlag, int errorOffset) {
        errorVisible = true;
        this.errorFlag = errorFlag;
        this.errorOffset = errorOffset;
    }

    public int getWaveHeight() {
        return waveHeight;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //背景波形
        if (waveVisible) {
            paint.setColor(0x88888888);

            drawBar(waveX, waveY, unitWidth * scale, waveHeight * scale,
                    canvas, paint);

            // Java evaluates ^ before |, so the low 32 bits become alpha 0xFF, red = volume, green
            // = 255 - volume and blue 0. Volume 200 gives 0xFFC83700, so the colour shifts from
            // green to red as the level rises.
            long color = (volume << 16) ^ 0xFFFFFFFFFF000000L | (255 - volume) << 8 | 0xFFFFFFFFFF000000L;
            paint.setColor((int) color);

            // Puts the level bar's bottom about half the background height above waveY: waveY 100
            // and waveHeight 51 give 25 + 49 = 74.
            int waveHeightAdjust = (waveHeight / 2) + (waveY - waveHeight);
            // The bar starts 1 pixel right of the background and is (unitWidth - 2) * scale wide.
            // Its height is volume / 16 / 6 in whole steps: volume 192 gives 12 / 6 = 2 pixels,
            // times scale.
            drawBar(waveX + 1, waveHeightAdjust, (unitWidth - 2) * scale,
                    (int) (volume >> 4) / 6 * scale, canvas, paint);
        }


        //错误码
        if (errorVisible) {
            paint.setColor(0xFFFF0000);
            // The red bar overhangs the wave by 5 pixels on each side, and its bottom sits
            // errorOffset above waveY.
            drawBar(waveX - 5, waveY - errorOffset, unitWidth * scale + 10, 10 * scale, canvas, paint);

            if (errorFlag) {
            }
        }

        //进度条
        if (this.progressVisible) {
            paint.setColor(0xFF185571);

            // The outline box is dp(104) wide and 13 high, offset 2 left of and 2 below the icon
            // point.
            RectF rect = makeRect(iconX - 2, iconY + 2, dp(104), 13);
            //绘制边框
            canvas.drawLine(rect.left, rect.bottom, rect.left, rect.top, paint);
            canvas.drawLine(rect.left, rect.top, rect.right, rect.top, paint);
            canvas.drawLine(rect.right, rect.top, rect.right, rect.bottom, paint);
            canvas.drawLine(rect.right, rect.bottom, rect.left, rect.bottom, paint);

            //绘制进度
            paint.setColor(0xFF185571);

            int left = 1;
            // Guards the division. The fill width is readCount as a percentage mapped through dp:
            // 30 of 60 gives 50, dp(50) = 100 at density 2, minus 1 = 99.
            if (totalCount != 0) {
                drawBar(this.iconX + left, this.iconY - 1, (dp(this.readCount * 100 / totalCount) - left), 7, canvas, paint);
            }
        }

        if (this.textVisible) {
            // read picks a dark "已读" (read) label or a red "未读" (unread) label, both at text size
            // 15.
            if (this.read) {
                paint.setColor(0xFF0C3E55);
                paint.setTextSize(15);
                canvas.drawText("已读", this.textX, this.textY, paint);
            } else {
                paint.setColor(0xFFFF0000);
                paint.setTextSize(15);
                canvas.drawText("未读", this.textX, this.textY, paint);
            }
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);

    }
}
