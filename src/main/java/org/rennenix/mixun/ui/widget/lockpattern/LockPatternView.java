/*
 * Turns touches into an ordered set of grid cells and draws them. onTouchEvent passes each point
 * to checkForNewHit, which maps it to a free cell, and to detectAndAddHit, which adds that cell
 * plus any dot jumped over. pattern and drawLookup hold the same cells, one in order and one by
 * position, and onDraw reads both together with displayMode and the last touch point. Grid sizes
 * are set in onSizeChanged, so hit tests and drawing expect a layout pass first. A pattern lasts
 * from ACTION_DOWN until the next ACTION_DOWN, clearPattern or ACTION_CANCEL.
 */
package org.rennenix.mixun.ui.widget.lockpattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 3x3 gesture-pattern view. A finger drawn over the dots builds a pattern of {@link Cell}s; the
 * {@link PatternListener} hears the start, each added cell, the finished pattern and a cancel.
 * A dot skipped over on a straight line (e.g. from the first to the third of a row) is added
 * too.
 */
public class LockPatternView extends View {

    /** One dot of the 3x3 grid. */
    public static final class Cell {
        /**
         * Shared instances, one per dot, built once; of() hands these out, so two Cells for the
         * same dot are the same object and compare equal by reference.
         */
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 3; c++) {
                    CELLS[r][c] = new Cell(r, c);
                }
            }
        }

        public final int row;
        public final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * Row and column must be 0 to 2; any other value throws ArrayIndexOutOfBoundsException.
         */
        public static Cell of(int row, int column) {
            return CELLS[row][column];
        }

        @Override
        public String toString() {
            return "(row=" + row + ",clmn=" + column + ")";
        }
    }

    /**
     * Share of a grid square, centred, that counts as a touch on its dot; the rest is dead space,
     * so a finger can cross between dots without picking one up.
     */
    private static final float HIT_FACTOR = 0.6f;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    /**
     * Chosen cells in drawing order; drawLookup marks the same cells by position, so a used dot is
     * found without scanning the list.
     */
    private final ArrayList<Cell> pattern = new ArrayList<>(9);
    private final boolean[][] drawLookup = new boolean[3][3];

    private PatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean patternInProgress = false;
    private boolean tactileFeedbackEnabled = true;
    /**
     * Last touch point, used by onDraw for the line trailing from the last dot to the finger.
     */
    private float inProgressX = -1;
    private float inProgressY = -1;
    /**
     * Size of one of the nine grid squares, set in onSizeChanged and zero until then.
     */
    private float squareWidth;
    private float squareHeight;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        circlePaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        this.tactileFeedbackEnabled = enabled;
    }

    public void setDisplayMode(DisplayMode mode) {
        this.displayMode = mode;
        invalidate();
    }

    /** Clears the drawn pattern and goes back to the correct display mode. */
    public void clearPattern() {
        resetPattern();
    }

    private void resetPattern() {
        pattern.clear();
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                drawLookup[r][c] = false;
            }
        }
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // The smaller side is used for both, so the view is always square.
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Padding is left out, so the grid fills the content area; a 300 px view with 15 px
        // padding on each side gives 90 px squares.
        squareWidth = (w - getPaddingLeft() - getPaddingRight()) / 3f;
        squareHeight = (h - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + column * squareWidth + squareWidth / 2f;
    }

    private float centerY(int row) {
        return getPaddingTop() + row * squareHeight + squareHeight / 2f;
    }

    /** @return the row or column hit by the coordinate, or -1 */
    private int hitIndex(float pos, float offset, float square) {
        // With square 100 and offset 0, hitSize is 60 and start is 20, so index 0 covers 20..80,
        // index 1 covers 120..180 and index 2 covers 220..280; a position of 100 falls in a gap
        // and gives -1.
        float hitSize = square * HIT_FACTOR;
        float start = offset + (square - hitSize) / 2f;
        for (int i = 0; i < 3; i++) {
            float hitStart = start + square * i;
            if (pos >= hitStart && pos <= hitStart + hitSize) {
                return i;
            }
        }
        return -1;
    }

    private Cell checkForNewHit(float x, float y) {
        int row = hitIndex(y, getPaddingTop(), squareHeight);
        int column = hitIndex(x, getPaddingLeft(), squareWidth);
        // A point outside every hit area, or on a dot already in the pattern, gives null, so each
        // dot joins at most once.
        if (row < 0 || column < 0 || drawLookup[row][column]) {
            return null;
        }
        return Cell.of(row, column);
    }

    private Cell detectAndAddHit(float x, float y) {
        Cell cell = checkForNewHit(x, y);
        if (cell == null) {
            return null;
        }
        // Adds the dot passed over when the jump skips one dot along a row, column or diagonal.
        // From (0,0) to (0,2), dRow is 0 and dColumn is 2, so (0,1) is added first; from (0,0) to
        // (2,2), both deltas are 2 and (1,1) is added. A jump such as (0,0) to (1,2) has a delta
        // of 1 on the other axis, leaves fillRow and fillColumn at the last cell and adds nothing.
        if (!pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            int dRow = cell.row - last.row;
            int dColumn = cell.column - last.column;
            int fillRow = last.row;
            int fillColumn = last.column;
            if (Math.abs(dRow) == 2 && Math.abs(dColumn) != 1) {
                fillRow = last.row + (dRow > 0 ? 1 : -1);
            }
            if (Math.abs(dColumn) == 2 && Math.abs(dRow) != 1) {
                fillColumn = last.column + (dColumn > 0 ? 1 : -1);
            }
            // The middle dot goes in before the new one, so the list keeps the order in which the
            // finger passed them; a middle dot that is already used is skipped.
            if ((fillRow != last.row || fillColumn != last.column) && !drawLookup[fillRow][fillColumn]) {
                addCell(Cell.of(fillRow, fillColumn));
            }
        }
        addCell(cell);
        // The ignore flags make the vibration depend only on tactileFeedbackEnabled, not on the
        // view's or the system's haptic setting.
        if (tactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        return cell;
    }

    private void addCell(Cell cell) {
        drawLookup[cell.row][cell.column] = true;
        pattern.add(cell);
        if (listener != null) {
            // Each callback gets a copy, so a listener may keep the list while the view goes on
            // changing its own.
            listener.onPatternCellAdded(new ArrayList<>(pattern));
        }
    }

    private void startPattern() {
        patternInProgress = true;
        // A new gesture always starts in the correct colour, even after a wrong pattern was shown.
        displayMode = DisplayMode.Correct;
        if (listener != null) {
            listener.onPatternStart();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view returns false and so takes none of the gesture.
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each touch-down drops the previous pattern; a pattern starts here only when the
                // first touch lands on a dot, otherwise it may start later in ACTION_MOVE.
                resetPattern();
                if (checkForNewHit(x, y) != null) {
                    startPattern();
                    detectAndAddHit(x, y);
                }
                inProgressX = x;
                inProgressY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Walks the batched historical points and then the current one (the index equal to
                // getHistorySize), so a quick swipe still picks up every dot it crossed between
                // two events.
                for (int i = 0; i <= event.getHistorySize(); i++) {
                    float hx = i < event.getHistorySize() ? event.getHistoricalX(i) : x;
                    float hy = i < event.getHistorySize() ? event.getHistoricalY(i) : y;
                    // Starts the pattern at the first dot reached after the finger went down off
                    // the grid; the pattern.isEmpty() check keeps a move after ACTION_UP, while
                    // the finished pattern is still shown, from starting a new one.
                    if (!patternInProgress && pattern.isEmpty() && checkForNewHit(hx, hy) != null) {
                        startPattern();
                    }
                    if (patternInProgress) {
                        detectAndAddHit(hx, hy);
                    }
                }
                inProgressX = x;
                inProgressY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // The finished pattern stays drawn, without the trailing line, until the next
                // touch-down, clearPattern or a cancel; a gesture that hit no dot reports nothing.
                if (!pattern.isEmpty()) {
                    patternInProgress = false;
                    if (listener != null) {
                        listener.onPatternDetected(new ArrayList<>(pattern));
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Only a gesture in progress is dropped and reported as cleared.
                if (patternInProgress) {
                    patternInProgress = false;
                    resetPattern();
                    if (listener != null) {
                        listener.onPatternCleared();
                    }
                }
                return true;
            // Any other action value returns false and is not consumed.
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Sizes scale with the squares: for 100 px squares, the radius is 30, the path is 6 wide,
        // the rings are 2.4 wide and the inner dot has a radius of 10.5.
        float radius = Math.min(squareWidth, squareHeight) * 0.3f;
        int selectedColor = displayMode == DisplayMode.Wrong ? Color.RED : Color.parseColor("#3399ff");

        if (!pattern.isEmpty()) {
            // rewind empties the reused Path but keeps its internal storage for the next frame.
            path.rewind();
            for (int i = 0; i < pattern.size(); i++) {
                Cell cell = pattern.get(i);
                if (i == 0) {
                    path.moveTo(centerX(cell.column), centerY(cell.row));
                } else {
                    path.lineTo(centerX(cell.column), centerY(cell.row));
                }
            }
            if (patternInProgress) {
                path.lineTo(inProgressX, inProgressY);
            }
            pathPaint.setColor(selectedColor);
            // setAlpha comes after setColor because setColor replaces the alpha as well; 128 makes
            // the line half transparent.
            pathPaint.setAlpha(128);
            pathPaint.setStrokeWidth(radius * 0.2f);
            canvas.drawPath(path, pathPaint);
        }

        // Circles are drawn after the path so they sit on top of it; the single Paint switches
        // between the ring and the filled centre for each dot.
        circlePaint.setStrokeWidth(radius * 0.08f);
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                float cx = centerX(c);
                float cy = centerY(r);
                if (drawLookup[r][c]) {
                    circlePaint.setColor(selectedColor);
                    circlePaint.setStyle(Paint.Style.STROKE);
                    canvas.drawCircle(cx, cy, radius, circlePaint);
                    circlePaint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(cx, cy, radius * 0.35f, circlePaint);
                } else {
                    circlePaint.setColor(Color.LTGRAY);
                    circlePaint.setStyle(Paint.Style.STROKE);
                    canvas.drawCircle(cx, cy, radius, circlePaint);
                }
            }
        }
    }
}
