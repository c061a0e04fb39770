/*
 * A drawing view that keeps a screen-sized ARGB bitmap as its persistent surface and works in one
 * of two modes: freehand drawing (mode 2) and a mosaic mode (mode 1). In freehand mode each
 * finished stroke is stored with a copy of its paint so undo and picture reloads can replay it. In
 * mosaic mode a stroke is shrunk into a small stamp bitmap and placed at a cursor that advances
 * across rows like text. Touches go through onTouchEvent to the handler for the current mode, and
 * onDraw blits the bitmap, then the live stroke or preview, then the optional toolbar. A
 * background thread started by each constructor wakes every 500 ms; in mosaic mode it blinks the
 * cursor and commits the pending stroke 800 ms after the finger lifts.
 */
package org.rennenix.mixun.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.util.ArrayList;

import org.rennenix.mixun.util.BitmapUtils;
import org.rennenix.mixun.util.Logger;

/**
 * Implements Runnable so the view itself is the body of the background loop started in each
 * constructor; the running field ends that loop.
 */
public class CustomCanvas extends View implements Runnable {

    /** 日志TAG */
    private static final String TAG = CustomCanvas.class.getSimpleName();

    /** 颜色表 */
    private static final int[] PEN_COLORS = { Color.BLACK, Color.DKGRAY, Color.GRAY, Color.CYAN, Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED, Color.MAGENTA,
            Color.LTGRAY, Color.WHITE };

    /** 尺寸值表 */
    private static final float[] PEN_WIDTHS = { 2.0f, 4.0f, 6.0f, 8.0f, 10.0f, 12.0f, 14.0f, 16.0f, 18.0f, 20.0f, 22.0f, 24.0f };

    /** 工具条调色板区域高度 */
    private final int barHeight = 50;

    /** 上下文对象 */
    private final Context context;

    /** 屏幕长宽高 */
    private int screenWidth;
    /**
     * Screen size is read once in initCanvas and sizes the backing bitmap, the toolbar and the
     * background fill, while picture fitting and stamp rows use the view's own getWidth/getHeight.
     */
    private int screenHeight;

    /** 色彩及尺寸工具条的分格长度 */
    private int cellWidth;

    /** 色彩或尺寸索引值 */
    private int colorIndex;

    /** 色彩或尺寸指示条位置 */
    private float indicatorX = 0;

    /** 马赛克印章计数 */
    private int stampCount = 0;

    /** 当前画笔(涂鸦及马赛克通用) */
    private Paint paint;

    /** 画笔颜色(涂鸦及马赛克通用) */
    private int paintColor = Color.BLACK;

    /** 画布背景色(涂鸦及马赛克通用) */
    private int bgColor = Color.parseColor("#f8eb5a");

    /** 画笔宽度(涂鸦及马赛克通用) */
    private float paintWidth = 10.0f;

    /** 当前位图(涂鸦及马赛克通用) */
    private Bitmap canvasBitmap;

    /** 当前工具模式(涂鸦及马赛克通用) */
    private int toolMode = 0;

    /** 图画操作的矩形边界(涂鸦及马赛克通用，矩形右边的X坐标边界、矩形下边的Y坐标边界、矩形上边的Y坐标边界、矩形左边的X坐标边界) */
    private int boundRight = 0, boundBottom = 0, boundTop = -1, boundLeft = -1;

    /** 当前图画的模式(0：无效 1：马赛克模式 2：手绘模式) */
    private int mode = 0x02;

    /** 定义印章(用以显示实际的马赛克区域) */
    private Bitmap smallBitmap;

    /** 印章画布(由主画布创建) */
    private Canvas baseCanvas, smallCanvas;

    /** 触摸时的路径(用以显示马赛克区域的边界路径) */
    private Path strokePath;

    /** 绘制印章的画笔Paint */
    private Paint bitmapPaint;

    /** 图片的生命周期控制 */
    private volatile boolean running = true;

    /** 印章宽度 */
    private int blockWidth = 60;

    /** 印章高度 */
    private int blockHeight = 60;

    /** 光标X坐标、Y坐标 */
    private float cursorX = 0, cursorY = 0;

    /** 上次触屏的X坐标、Y坐标 */
    private float lastX, lastY;

    /** 手触屏幕时需重绘光标的标志 */
    private boolean touching = false;

    /** 光标是否显示标志 */
    private boolean cursorVisible = true;

    /** 标记上次触屏的时间 */
    private long lastTouchTime = 0;

    /** 主画面画布 */
    private Canvas drawCanvas;

    /** 路径列表 */
    private ArrayList paths;

    /** 画笔列表用 */
    private ArrayList pathPaints;

    /** 载入图片时已有的路径数(-1表示未载入图片) */
    private int undoIndex = -1;

    /** 指示是否在工具条上 */
    private boolean inToolbar = false;

    /** 指示是否正在绘制 */
    private boolean drawing = false;

    /**
     * In draw mode, undo rereads this file through BitmapUtils while undoIndex is still
     * non-negative, so the loaded picture can be painted again under the remaining strokes.
     */
    private File pictureFile;

    /**
	 * 显示光标
	 */
    private void drawCursor(Canvas canvas) {
        // The background loop flips cursorVisible every 500 ms, so the cursor shows on every other
        // redraw and appears to blink.
        if (cursorVisible) {
            // A 2 px black vertical bar at the cursor, one stamp tall, marks where the next mosaic
            // stamp will go.
            paint.setStrokeWidth(2F);
            paint.setColor(Color.BLACK);
            canvas.drawLine(cursorX, cursorY, cursorX, cursorY + blockHeight,
                    paint);
            // The shared paint goes back to the pen's color and width because the stroke preview
            // and later strokes reuse the same object.
            paint.setColor(paintColor);
            paint.setStrokeWidth(paintWidth);
        }
    }

    /**
	 * 绘制手绘模式下正在画的路径
	 */
    private void drawCurrentPath(Canvas canvas) {
        // 绘制当前路径
        if (currentPath != null && !inToolbar && drawing) {
            // Finished strokes already live in canvasBitmap, so only currentPath is overlaid here;
            // a press that began on the toolbar leaves drawing false and shows no stroke.
            canvas.drawPath(currentPath, paint);
        }
    }

    /** 绘制图像的画笔Path */
    private Path currentPath;

    /**
	 * 载入位图并重绘
	 */
    public void loadPicture(Bitmap currentPicture) {
        // A null bitmap is ignored and nothing changes.
        if (currentPicture != null) {
            // 黑板已使用的操作记数
            int operateCount = paths.size();
            // undoIndex records how many strokes existed when the picture went in; undo treats
            // reaching that count again as undoing the picture itself.
            undoIndex = operateCount;
            int picWidth = currentPicture.getWidth();
            int picHeight = currentPicture.getHeight();
            Bitmap thumbnail = currentPicture;
            // 对图片进行缩放，以适应黑板的显示区域
            if (picWidth > this.getWidth()) {
                // Width is fitted first, keeping the aspect ratio: a 1600x1200 picture in an
                // 800x1000 view becomes 800x600, since 800*1200/1600 = 600.
                int newH = this.getWidth() * picHeight / picWidth;
                thumbnail = ThumbnailUtils.extractThumbnail(thumbnail,
                        this.getWidth(), newH);
                picHeight = newH;
                picWidth = this.getWidth();
            }
            if (picHeight > this.getHeight()) {
                // If the picture is still too tall, height is fitted next: 800x600 in an 800x400
                // view becomes 533x400, since 400*800/600 = 533 with integer division.
                int newW = this.getHeight() * picWidth / picHeight;
                thumbnail = ThumbnailUtils.extractThumbnail(thumbnail,
                        newW, this.getHeight());
                picWidth = newW;
                picHeight = this.getHeight();
            }

            // Centering offsets; a 533-wide picture in an 800-wide view starts at (800-533)/2 =
            // 133.
            int leftAlign = (this.getWidth() - picWidth) / 2;

            int topAlign = (this.getHeight() - picHeight) / 2;

            // 将画布清空
            fillBackground();

            // 使用重新创建的主画布更新视图
            drawCanvas.drawBitmap(thumbnail, leftAlign, topAlign, bitmapPaint);
            // Both corners of the placed picture are folded into the crop rectangle, so getBitMap
            // in draw mode includes the whole picture.
            updateBounds(leftAlign, topAlign);
            updateBounds(leftAlign + picWidth, topAlign + picHeight);

            // 重绘操作
            for (int i = 0; i < paths.size(); i++) {
                // fillBackground above wiped every stroke from the bitmap, so the stored strokes
                // are replayed over the picture.
                drawCanvas.drawPath((Path) paths.get(i),
                        (Paint) pathPaints.get(i));
            }
            invalidate();
        }
    }

    /**
	 * 马赛克模式涂鸦处理
	 */
    private synchronized void handleMosaicTouch(MotionEvent e) {
        // Synchronized on the view, like commitMosaicStroke, so the background thread cannot
        // transform or reset strokePath while a touch is extending it.
        float x = e.getX();
        float y = e.getY();

        switch (e.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // 工具条显示时，判断是否触摸到工具条上
            if (toolMode != 0) {
                // markToolbarTouch can only set inToolbar to true; it is cleared again on the
                // matching ACTION_UP.
                markToolbarTouch(x, y);
            }
            // While touching is true the background loop will not commit the stroke, so several
            // strokes made before the 800 ms pause end up in one stamp.
            touching = true;
            strokePath.moveTo(x, y);
            lastX = x;
            lastY = y;
            // 用以标记屏幕触摸的矩形区域，便于选择截屏大小
            if (!inToolbar) {
                updateBounds(lastX, lastY);
            } else {
                // A press on the toolbar moves the selection frame instead of drawing.
                indicatorX = x;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (!inToolbar) {
                float dx = Math.abs(x - lastX);
                float dy = Math.abs(y - lastY);
                // Samples closer than 4 px on both axes are skipped, and the curve runs to the
                // midpoint with the previous sample as control point; from last (10,10) to
                // (20,14), quadTo uses control (10,10) and ends at (15,12).
                if (dx >= 4 || dy >= 4) {
                    strokePath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    lastX = x;
                    lastY = y;
                    updateBounds(x, y);
                }
            } else {
                indicatorX = x;
            }

            break;

        case MotionEvent.ACTION_UP:
            if (!inToolbar) {
                touching = false;
                strokePath.lineTo(x, y);
                lastX = x;
                lastY = y;
                // The lift time starts the 800 ms wait in run(); a new press before then keeps
                // adding to the same strokePath.
                lastTouchTime = System.currentTimeMillis();
                updateBounds(lastX, lastY);
            } else {
                // 设置颜色或尺寸值
                selectValueAt(x);
                // Clearing inToolbar after a selection is what lets the next press draw again.
                inToolbar = false;
                drawing = false;
            }
          break;
        }
        invalidate();
    }

    /**
	 * 马赛克模式绘制组件方法
	 */
    private void drawStrokePreview(Canvas canvas) {
        // The raw stroke is shown full size with the pen until run() shrinks it into a stamp.
        canvas.drawPath(strokePath, paint);
        drawCursor(canvas);
    }

    /**
	 * 初始化画布
	 */
    private void initCanvas() {
        // 获取屏幕的长、宽、高
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        // Toolbar cell width; a 720 px screen gives 720/11 = 65 px cells, leaving 5 px past the
        // last color cell.
        cellWidth = screenWidth / PEN_COLORS.length;
        // 手绘画笔初始化
        paint = new Paint();
        // paint must be configured before fillBackground below, which reads and restores it.
        resetPaint();
        // 绘制主画布所用的画笔
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 创建主画布的位图
        canvasBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Config.ARGB_8888);
        Logger.d(TAG, "m_bitmap.size = " + canvasBitmap.getByteCount());
        // 创建绘图用的画布
        drawCanvas = new Canvas(canvasBitmap);

        // -1 marks that there is no previous touch point yet.
        lastX = lastY = -1;
        fillBackground();

        // paths and pathPaints are parallel lists; entry i of each together redraws stroke i.
        paths = new ArrayList();
        pathPaints = new ArrayList();
    }

    /**
	 * 初始化马赛克模式
	 */
    private synchronized void initMosaicMode() {
        // 图片的生命周期控制置为运行
        running = true;
        // Screens narrower than 480 px use 40x40 stamps instead of 60x60.
        if (screenWidth < 480) {
            blockWidth = 40;
            blockHeight = 40;
        }
        // 定义印章
        smallBitmap = Bitmap.createBitmap(blockWidth, blockHeight, Config.ARGB_8888);
        // 获取主画布
        baseCanvas = new Canvas(canvasBitmap);
        // 获取印章画布
        smallCanvas = new Canvas(smallBitmap);
        // baseCanvas above also draws into canvasBitmap; the stroke path starts empty and the
        // cursor starts at the top-left.
        strokePath = new Path();
        cursorX = 0;
        cursorY = 0;
        stampCount = 0;
    }

    /** 在非马赛克模式，将印章置空、释放资源 */
    private synchronized void releaseMosaicMode() {
        // With smallCanvas null, commitMosaicStroke returns at its first check, so nothing can be
        // stamped outside mosaic mode.
        touching = false;
        this.smallBitmap = null;
        this.baseCanvas = null;
        this.smallCanvas = null;
        this.strokePath = null;
    }

    /**
	 * 马赛克模式，处理矩形为印章填充 只将用户触摸到的区域近似为矩形，然后将印章填充到矩形内，即近似马赛克处理效果
	 */
    private synchronized void commitMosaicStroke() {
        // Does nothing unless initMosaicMode has created the stamp canvas.
        if (smallCanvas == null) {
            return;
        }
        // Span of the rectangle that updateBounds gathered over the pending strokes.
        float spanX = boundRight - boundLeft;
        float spanY = boundBottom - boundTop;
        Matrix matrix = new Matrix();
        // 将图像移动到原点处理
        matrix.postTranslate(-boundLeft + 5, -boundTop + 5);
        float scale;
        // The stroke is moved so the bounds' top-left is at (5,5), then scaled about the origin so
        // the longer side fits blockSize-5; bounds x 100..300, y 50..150 in a 60 block give span
        // 200x100 and scale 55/200 = 0.275, so the top-left lands at (1.375,1.375).
        if (spanX > spanY) {
            scale = (blockWidth - 5) / spanX;
        } else {
            scale = (blockHeight - 5) / spanY;
        }
        matrix.postScale(scale, scale);
        // 将画线路径缩放为正方形
        strokePath.transform(matrix);
        // The shorter side is then centred in the block; in that example y shifts by (60 -
        // 0.275*100)/2 = 16.25.
        if (spanX > spanY) {
            strokePath.offset(0, (blockWidth - scale * spanY) / 2);
        } else {
            strokePath.offset((blockHeight - scale * spanX) / 2, 0);
        }
        // Stamps are drawn with a 2 px line whatever the pen width; resetPaint below restores the
        // width.
        paint.setStrokeWidth(2);
        // 返回到印章画布上
        smallCanvas.drawPath(strokePath, paint);
        // The path and crop rectangle are emptied so the next stroke starts a new stamp.
        strokePath.reset();
        resetPaint();
        // 重置矩形边界
        boundRight = boundBottom = 0;
        boundTop = boundLeft = -1;

        // stampCount stops growing once the stamps would cover one view width.
        if (stampCount * blockWidth < getWidth()) {
            stampCount++;
        }
        // 如果光标移出画布，将光标置于行首并绘制光标
        if (cursorX + blockWidth > this.getWidth()) {
            // The cursor wraps to a new row, with a 2 px gap, when a stamp would cross the right
            // edge; with a 720 px view and 60 px blocks, stamps go at x 0 to 660, and at 720 the
            // row wraps.
            cursorX = 0;
            cursorY += blockHeight + 2;
        }

        // 当光标位置处于画布底部之下时不作任何处理
        if (cursorY > getHeight()) {
            // Below the bottom the cursor is parked at the right edge and no stamp is drawn.
            cursorX = getWidth();
            cursorY = getHeight() - blockHeight;
        } else {// 将印章返回画布，显示出效果
            // The stamp is copied into canvasBitmap at the cursor and the cursor advances one
            // block; then smallBitmap is filled with the background color, since the screen-sized
            // rect covers it entirely, ready for the next stamp.
            baseCanvas.drawBitmap(smallBitmap, cursorX, cursorY, bitmapPaint);
            cursorX += blockWidth;
            paint.setStyle(Style.FILL);
            paint.setColor(bgColor);
            smallCanvas.drawRect(0, 0, screenWidth, screenHeight, paint);
            paint.setStyle(Style.STROKE);
            paint.setColor(paintColor);
        }
    }
    /**
	 * 根据触摸点坐标，设定色彩或尺寸
	 * 
	 */
    public void selectValueAt(float x) {
        // 取整
        colorIndex = (int) (x / cellWidth);
        // The index is kept within 0..10; with 65 px cells, x 700 gives 10 and x 760 gives 11,
        // which is clamped to 10. So only the first eleven of the twelve widths can be chosen.
        if (colorIndex < 0) {
            colorIndex = 0;
        } else if (colorIndex > PEN_COLORS.length) {
            colorIndex = PEN_COLORS.length - 1;
        } else {
            colorIndex = (int) (x / cellWidth);
        }

        if (colorIndex > PEN_COLORS.length - 1) {
            colorIndex = PEN_COLORS.length - 1;
        }
        // 设置指示条位置
        indicatorX = colorIndex * cellWidth;
        // 根据模式设定色彩或尺寸值
        switch (toolMode) {
        // 色彩模式
        case 1:
            // The frame snaps to the left edge of the chosen cell; toolMode 1 sets the color, 2
            // the width, and 0 changes neither.
            setPaintColor(PEN_COLORS[colorIndex]);
            break;
        // 尺寸模式
        case 2:
            setPaintWidth(PEN_WIDTHS[colorIndex]);
            break;
        }
    }

    /**
	 * 标记是否触摸到工具条上
	 */
    public void markToolbarTouch(float x, float y) {
        // The toolbar is the top 50 px across the screen width; a press elsewhere leaves inToolbar
        // as it was.
        if (y <= barHeight && y >= 0 && x <= screenWidth && x >= 0) {
            inToolbar = true;
        }
    }

    public CustomCanvas(Context context) {
        super(context);
        // The context is needed by initCanvas for the window service, and initCanvas must run
        // before the mode switch because both branches use fields it creates. mode starts at 2, so
        // the release branch runs.
        this.context = context;
        // 初始黑板
        initCanvas();
        // 初始马赛克模式
        switch (mode) {
        case 1:
            initMosaicMode();
            break;
        case 2:
            releaseMosaicMode();
            break;
        }
        // 启动图像线程
        new Thread(this).start();
    }

    /**
     * Same setup as the single-argument constructor, used when the view is inflated from layout
     * XML; it also starts its own background thread.
     */
    public CustomCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // 初始黑板
        initCanvas();
        // 初始马赛克模式
        switch (mode) {
        case 1:
            initMosaicMode();
            break;
        case 2:
            releaseMosaicMode();
            break;
        }
        // 启动图像线程
        new Thread(this).start();
    }

    /**
	 * 绘制画布中的内容
	 */
    @Override
    public void onDraw(Canvas canvas) {
        // The persisted bitmap goes first, then the live overlay for the mode, and the toolbar
        // last so strokes never cover it.
        canvas.drawBitmap(canvasBitmap, 0, 0, bitmapPaint);

        switch (mode) {
        // 马赛克模式
        case 1:
            drawStrokePreview(canvas);
            break;
        // 手绘模式
        case 2:
            drawCurrentPath(canvas);
            break;
        }
        drawToolbar(canvas, toolMode);

    }

    /**
	 *绘制工具条的选择框
	 */
    public void drawSelectionFrame(Canvas baseCanvas, float indicatorX) {
        // 绘制长方形框
        paint.setColor(Color.WHITE);
        // A white rectangle inset 2 px inside a green one at the cell edges, both within the 50 px
        // bar; resetPaint afterwards restores the pen.
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(2);
        baseCanvas.drawRect(2 + indicatorX, 4, indicatorX + cellWidth - 2, 46,
                paint);
        paint.setColor(Color.GREEN);
        baseCanvas.drawRect(indicatorX, 2, indicatorX + cellWidth, 48, paint);
        resetPaint();
    }

    /**
	 *绘制工具条实现方法
	 * 如果是颜色模式，在工具条区域绘制出所有颜色值
	 * 如果是尺寸模式，在工具条区域绘制出所有尺寸的粗细横线
	 */
    public void drawToolbar(Canvas baseCanvas, int toolMode) {
        switch (toolMode) {
        // 色彩模式
        case 1:
            // A gray band at alpha 200 spans the bar. setColor below replaces the alpha with each
            // color's own, so the swatches are opaque.
            paint.setColor(Color.GRAY);
            paint.setStyle(Style.FILL);
            paint.setAlpha(200);
            baseCanvas.drawRect(0, 0, screenWidth, barHeight, paint);
            paint.setAlpha(0);
            // 在工具栏内绘制各颜色值
            for (int i = 0; i < PEN_COLORS.length; i++) {
                paint.setColor(PEN_COLORS[i]);
                // Swatch i spans i*cellWidth to (i+1)*cellWidth, inset 8 px top and bottom; with
                // 65 px cells swatch 3 spans 195..260.
                baseCanvas.drawRect(i * cellWidth, 8, i * cellWidth + cellWidth,
                        barHeight - 8, paint);
            }
            // 绘制选择框
            drawSelectionFrame(baseCanvas, indicatorX);
            resetPaint();
            break;
        // 尺寸模式
        case 2:
            paint.setColor(Color.GRAY);
            paint.setStyle(Style.FILL);
            paint.setAlpha(200);
            baseCanvas.drawRect(0, 0, screenWidth, barHeight, paint);
            paint.setAlpha(0);
            // Each width is shown as a horizontal line in the pen color across the middle of its
            // cell; the twelfth starts at 11*cellWidth.
            for (int i = 0; i < PEN_WIDTHS.length; i++) {
                paint.setColor(paintColor);
                paint.setStrokeWidth(PEN_WIDTHS[i]);
                baseCanvas.drawLine(i * cellWidth, barHeight / 2, i * cellWidth
                        + cellWidth, barHeight / 2, paint);
            }
            // 绘制选择框
            drawSelectionFrame(baseCanvas, indicatorX);
            resetPaint();
            break;
        }

    }

    /**
	 * 设置画布的背景色
	 */
    public void setBGColor(int bgColor) {
        // Only stored here; it takes effect at the next fillBackground, clear or stamp reset.
        this.bgColor = bgColor;
    }

    /**
	 * 切换画板模式，根据所需的模式初始化相关变量
	 */
    public void setMode(int mode) {
        // Choosing the current mode does nothing; a real switch wipes the bitmap and every stroke
        // through clearCanvas.
        if (this.mode != mode) {
            this.mode = mode;
            // 切换模式
            switch (this.mode) {
            case 1:
                initMosaicMode();
                break;
            case 2:
                if (currentPath != null) {
                    currentPath.reset();
                }
                releaseMosaicMode();
                break;
            }
            fillBackground();
            clearCanvas();
        }
    }

    public void setPaintColor(int paintColor) {
        this.paintColor = paintColor;
    }

    public void setPaintWidth(float paintWidth) {
        this.paintWidth = paintWidth;
    }
    
    public void setPictureFile(File currentPicture) {
        this.pictureFile = currentPicture;
    }

    public Bitmap getBitMap() {
        Bitmap realBitmap = null;
        switch (this.mode) {
        case 1:
            // Mosaic mode returns full-width rows from the top down to the bottom of the cursor's
            // row, capped at screen height; cursorY 124 with 60 px blocks gives height 184.
            realBitmap = Bitmap.createBitmap(canvasBitmap, 0, 0, screenWidth, Math.min((int) cursorY + blockHeight, screenHeight));
            break;
        case 2:
            // 增加边框
            boundLeft = boundLeft >= 8 ? boundLeft - 8 : 0;
            boundTop = boundTop >= 8 ? boundTop - 8 : 0;
            boundRight = boundRight + 8 <= screenWidth ? boundRight + 8 : screenWidth;
            boundBottom = boundBottom + 8 <= screenHeight ? boundBottom + 8 : screenHeight;
            // Width and height are at least 1; untouched bounds (-1,-1,0,0) become (0,0,8,8) and
            // give an 8x8 crop.
            int width = boundRight - boundLeft > 0 ? boundRight - boundLeft : 1;
            int height = boundBottom - boundTop > 0 ? boundBottom - boundTop : 1;

            realBitmap = Bitmap.createBitmap(canvasBitmap, boundLeft,
                    boundTop, width, height);
            break;
        }
        // Any mode other than 1 or 2 returns null.
        return realBitmap;

    }

    /** 设置当前工具栏模式 */
    public void setToolMode(int toolMode) {
        // 如果选择了相同的模式，则隐藏工具条
        if (toolMode == this.toolMode) {
            // Selecting the active tool again hides the toolbar.
            this.toolMode = 0;
        } else {
            // 设置为选择的工具模式
            this.toolMode = toolMode;
        }
        invalidate();
    }

    /**
	 * 清空画布
	 */
    public void clearCanvas() {
        // undoIndex -1 forgets any loaded picture, so undo will not reload it; the mosaic cursor
        // returns to the top-left.
        undoIndex = -1;
        cursorY = cursorX = 0;
        // 清空路径
        paths.clear();
        pathPaints.clear();
        if (currentPath != null) {
            currentPath.reset();
        }
        // 填充画布背景
        fillBackground();
        invalidate();
    }

    /**
	 * 根据坐标系的范围判断矩形边界
	 */
    public void updateBounds(float x, float y) {
        // Left and top start at -1, meaning unset, so the first point seeds them; right and bottom
        // start at 0 and only grow, and negative x or y never lower left or top. Touches at
        // (100,50) then (40,200) give left 40, top 50, right 100, bottom 200.
        if (boundLeft == -1) {
            boundLeft = (int) x;
        }
        if (boundTop == -1) {
            boundTop = (int) y;
        }
        if (!inToolbar) {
            // 截屏边界右
            if (x >= boundRight) {
                boundRight = (int) x;
            }
            // 截屏边界左
            if (x <= boundLeft && x >= 0) {
                boundLeft = (int) x;
            }
            // 截屏边界下
            if (y >= boundBottom) {
                boundBottom = (int) y;
            }
            // 截屏边界上
            if (y <= boundTop && y >= 0) {
                boundTop = (int) y;
            }
        }
    }

    /** 填充画布背景 */
    public void fillBackground() {
        // 初始化画笔
        paint.setStyle(Style.FILL);
        // Covers the whole bitmap, erasing strokes and any picture; style and color go back to the
        // pen's, but width is not touched.
        paint.setColor(bgColor);
        // 绘制矩形，填充背景色
        drawCanvas.drawRect(0, 0, screenWidth, screenHeight, paint);
        paint.setStyle(Style.STROKE);
        paint.setColor(paintColor);
    }

    /**
	 * 撤销操作
	 */
    public boolean undo() {
        boolean isUndo = false;
        switch (this.mode) {
        case 1:
            // Mosaic undo steps the cursor back one block and paints over that stamp with the
            // background color.
            cursorX -= blockWidth;
            if (cursorX < 0) {
                // 判断光标到达行首
                cursorX = getWidth() - blockWidth - getWidth() % blockWidth;
                cursorY -= (blockHeight + 2);
            }

            // Above the first row nothing is erased and false is returned.
            if (cursorY < 0) {
                cursorY = cursorX = 0;
            } else {
                // 矩形区域填充背景色
                paint.setStyle(Style.FILL);
                paint.setColor(bgColor);
                // The erased rectangle reaches paintWidth past the block to the right and below.
                baseCanvas.drawRect((int) cursorX, (int) cursorY,
                        (int) cursorX + blockWidth + paintWidth,
                        (int) cursorY + blockHeight + paintWidth, paint);
                paint.setStyle(Style.STROKE);
                paint.setColor(this.paintColor);
                invalidate();
                isUndo = true;
            }
            break;
        case 2:

            // A picture loaded before any stroke, with no strokes since, is undone by repainting
            // the plain background.
            if (undoIndex == 0 && paths.size() == 0) {
                undoIndex = -1;
                fillBackground();

                for (int i = 0; i < paths.size(); i++) {
                    drawCanvas.drawPath((Path) paths.get(i),
                            (Paint) pathPaints.get(i));
                }
                if (currentPath != null) {
                    currentPath.reset();
                }
                isUndo = true;
                invalidate();
            } else {
                // 当有路径时
                int lastIndex = paths.size() - 1;
                if (lastIndex >= 0) {
                    // 同步图片时删除后重绘
                    if (undoIndex == paths.size()) {
                        undoIndex = -1;
                    } else {
                        paths.remove(lastIndex);
                        pathPaints.remove(lastIndex);
                    }
                    // 重绘
                    fillBackground();
                    // 重绘图片
                    if (undoIndex >= 0) {
                        // 填充背景，重新读取图片
                        redrawPicture(BitmapUtils.readBitmap(pictureFile));
                    }
                    // 执行重绘
                    for (int i = 0; i < paths.size(); i++) {
                        // The remaining strokes are replayed over the background or the reloaded
                        // picture.
                        drawCanvas.drawPath((Path) paths.get(i),
                                (Paint) pathPaints.get(i));
                    }
                    // a new empty path, so that the last stroke still in history keeps its points
                    currentPath = new Path();
                    isUndo = true;
                    invalidate();
                }
            }
            break;
        }
        return isUndo;
    }

    /**
	 * 重置画笔
	 */
    public void resetPaint() {
        // Restores the pen from paintColor and paintWidth; the cursor, the background fill and the
        // toolbar borrow paint and rely on this.
        paint.setColor(paintColor);
        paint.setStrokeWidth(paintWidth);
        // 根据触摸图像，重绘时抗锯齿
        paint.setAntiAlias(true);
        paint.setStyle(Style.STROKE);
        paint.setDither(true);
        paint.setStrokeJoin(Join.ROUND);
        paint.setStrokeCap(Cap.ROUND);
    }

    @Override
    public void run() {
        // 只要图片线程处于运行状态则重绘画面
        while (running) {
            try {
                switch (mode) {
                // This runs off the UI thread, so postInvalidate is used. Mosaic mode blinks the
                // cursor and redraws just its strip, widened by paintWidth on each side.
                case 1:
                    // 重绘区域需覆盖到最新位置
                    cursorVisible = !cursorVisible;
                    // 调用postInvalidate()可直接重绘画面而不等待系统
                    postInvalidate((int) (cursorX - paintWidth),
                            (int) (cursorY - paintWidth),
                            (int) (cursorX + paintWidth),
                            (int) (cursorY + blockHeight + paintWidth));

                    // 檫碳操作
                    if (!touching && lastTouchTime != 0) {
                        long curMilli = System.currentTimeMillis();
                        // 停留时间不小于800ms时认为停止触屏，开始绘制马赛克效果
                        if (curMilli - lastTouchTime >= 800) {
                            // 800 ms after the last lift with no new press, lastTouchTime is
                            // cleared so the stroke commits only once, then the whole view is
                            // redrawn.
                            lastTouchTime = 0;
                            commitMosaicStroke();
                            postInvalidate();
                        }
                    }
                    break;
                case 2:
                    // Draw mode has no timed work, but the loop still wakes every 500 ms.
                    break;
                }
                Thread.sleep(500);// 让当前的线程睡眠500毫秒.
            } catch (InterruptedException ex) {
                // An interrupt is printed and the loop goes on while running stays true.
                ex.printStackTrace();
            }
        }
    }

    /**
	 * 释放图片资源
	 */
    public synchronized void releaseResources() {
        // Clearing running ends the background loop within one 500 ms sleep; after the bitmaps are
        // recycled and cleared, the view has no surface to draw.
        this.running = false;
        if (smallBitmap != null && !smallBitmap.isRecycled()) {
            smallBitmap.recycle();
            smallBitmap = null;
        }
        if (canvasBitmap != null && !canvasBitmap.isRecycled()) {
            canvasBitmap.recycle();
            canvasBitmap = null;
        }
        releaseMosaicMode();
    }

    /**
	 * 处理涂鸦操作
	 */
    private void handleDrawTouch(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        switch (e.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (toolMode != 0) {
                markToolbarTouch(x, y);
            }
            if (!inToolbar) {
                // Each press makes a new Path object, so a stroke already stored in paths is not
                // changed by later strokes.
                currentPath = new Path();
                currentPath.reset();
                currentPath.moveTo(x, y);
                lastX = x;
                lastY = y;
                // 用以标记屏幕触摸的矩形区域，便于选择截屏大小
                updateBounds(lastX, lastY);
                drawing = true;
            } else {
                indicatorX = x;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (!inToolbar) {
                float dx = Math.abs(x - lastX);
                float dy = Math.abs(y - lastY);
                // Same 4 px midpoint smoothing as mosaic mode; the bounds are updated on every
                // move, even a skipped one.
                if ((dx >= 4) || (dy >= 4)) {
                    currentPath.quadTo(lastX, lastY, (x + lastX) / 2,
                            (y + lastY) / 2);
                    lastX = x;
                    lastY = y;
                }
                updateBounds(x, y);
            } else {
                indicatorX = x;
            }

            break;
        case MotionEvent.ACTION_UP:
            if (!inToolbar) {
                currentPath.lineTo(x, y);
                // The finished stroke is stored with a copy of the current paint so replays keep
                // its own color and width, and it is committed to canvasBitmap right away.
                paths.add(currentPath);
                Paint temp = new Paint(paint);
                pathPaints.add(temp);
                // 重置
                drawCanvas.drawPath(currentPath, paint);
                updateBounds(x, y);
            } else {
                // 设置颜色或尺寸值
                selectValueAt(x);
                inToolbar = false;
                drawing = false;
            }
            break;
        }
        invalidate();
    }

    /**
	 * 处理触摸事件
	 */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Returning true keeps the move and up events of each gesture coming; modes other than 1
        // and 2 ignore touches.
        super.onTouchEvent(e);
        switch (mode) {
        case 1:
            handleMosaicTouch(e);
            break;
        case 2:
            handleDrawTouch(e);
            break;
        }
        return true;
    }

    /**
	 * 根据指定已存在的图片重绘画面
	 */
    private void redrawPicture(Bitmap currentPicture) {
        // Same fit-and-centre steps as loadPicture but undoIndex is left alone; undo uses it to
        // put the picture back under the remaining strokes.
        if (currentPicture != null) {
            int picWidth = currentPicture.getWidth();
            int picHeight = currentPicture.getHeight();
            Bitmap thumbnail = currentPicture;
            // 对图片进行缩放，以适应黑板的显示区域
            if (picWidth > this.getWidth()) {
                int newH = this.getWidth() * picHeight / picWidth;
                thumbnail = ThumbnailUtils.extractThumbnail(thumbnail,
                        this.getWidth(), newH);
                picHeight = newH;
                picWidth = this.getWidth();
            }
            if (picHeight > this.getHeight()) {
                int newW = this.getHeight() * picWidth / picHeight;
                thumbnail = ThumbnailUtils.extractThumbnail(thumbnail,
                        newW, this.getHeight());
                picWidth = newW;
                picHeight = this.getHeight();
            }

            // 填充背景，重新读取图片
            fillBackground();

            // 更新主画板绘制时候的横左纵上偏移值，用于实现居中
            int leftAlign = (this.getWidth() - picWidth) / 2;
            // 图片居中，所以顶端和底端边距一样，因此只算其中之一
            int topAlign = (this.getHeight() - picHeight) / 2;

            drawCanvas.drawBitmap(thumbnail, leftAlign, topAlign, bitmapPaint);

            // 重置截屏边界
            updateBounds(leftAlign, topAlign);
            updateBounds(leftAlign + picWidth, topAlign + picHeight);

            // 执行重绘
            for (int i = 0; i < paths.size(); i++) {
                drawCanvas.drawPath((Path) paths.get(i),
                        (Paint) pathPaints.get(i));
            }
            invalidate();
        }
    }
}
