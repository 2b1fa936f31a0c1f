// Stand-in for the vendored pattern lock library: a 3x3 grid of dots on which the user draws a
// pattern by touch. It reports the pattern as it is drawn (start, cells added, detected on lift,
// cleared) and draws the path in the colour of its display mode.
package com.quarilia.third.patternlock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PatternView extends View {
    private static final int SIZE = 3;
    private static final int COLOR_DOT = 0xFFB0B0B0;
    private static final int COLOR_CORRECT = 0xFF3C8CE6;
    private static final int COLOR_WRONG = 0xFFE64040;

    /** A cell of the grid; there is one instance per row and column. */
    public static final class Cell {
        private static final Cell[][] CELLS = new Cell[SIZE][SIZE];

        static {
            for (int row = 0; row < SIZE; row++) {
                for (int column = 0; column < SIZE; column++) {
                    CELLS[row][column] = new Cell(row, column);
                }
            }
        }

        private final int mRow;
        private final int mColumn;

        private Cell(int row, int column) {
            mRow = row;
            mColumn = column;
        }

        public static Cell of(int row, int column) {
            return CELLS[row][column];
        }

        public int getRow() {
            return mRow;
        }

        public int getColumn() {
            return mColumn;
        }
    }

    /**
     * Only Correct and Wrong exist here, while the library's view also has an Animate mode that
     * replays a pattern.
     */
    public enum DisplayMode {
        /** The pattern drawn so far or accepted. */
        Correct,
        /** A rejected pattern. */
        Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    private final List<Cell> mPattern = new ArrayList<Cell>();
    private final boolean[][] mSelected = new boolean[SIZE][SIZE];
    private DisplayMode mDisplayMode = DisplayMode.Correct;
    private OnPatternListener mOnPatternListener;
    private boolean mInStealthMode;
    private boolean mPatternInProgress;
    private float mTouchX;
    private float mTouchY;

    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeWidth(4 * density);
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);
        mPathPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        mOnPatternListener = listener;
    }

    /** In stealth mode the path is shown only when it is marked Wrong. */
    public void setInStealthMode(boolean inStealthMode) {
        mInStealthMode = inStealthMode;
        invalidate();
    }

    public void setDisplayMode(DisplayMode displayMode) {
        mDisplayMode = displayMode;
        invalidate();
    }

    public void clearPattern() {
        resetPattern();
        invalidate();
    }

    private void resetPattern() {
        mPattern.clear();
        for (boolean[] row : mSelected) {
            Arrays.fill(row, false);
        }
        mDisplayMode = DisplayMode.Correct;
        // Unlike the library's view, a reset here also ends the pattern in progress, so after
        // clearPattern the next move that hits a dot fires onPatternStart again.
        mPatternInProgress = false;
    }

    private void addCell(Cell cell) {
        mSelected[cell.getRow()][cell.getColumn()] = true;
        mPattern.add(cell);
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) SIZE;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SIZE;
    }

    private float centerX(int column) {
        return getPaddingLeft() + (column + 0.5f) * cellWidth();
    }

    private float centerY(int row) {
        return getPaddingTop() + (row + 0.5f) * cellHeight();
    }

    /** The cell whose dot area holds the point, or null. */
    private Cell cellAt(float x, float y) {
        // A touch counts when it is within 0.35 of the smaller cell side of a dot centre, for
        // example 35 px for 100 px cells, while the library's view tests a square band in the
        // middle of each cell instead.
        float radius = Math.min(cellWidth(), cellHeight()) * 0.35f;
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                if (Math.hypot(x - centerX(column), y - centerY(row)) <= radius) {
                    return Cell.of(row, column);
                }
            }
        }
        return null;
    }

    /** Adds the cell under the point, and first the cell it jumped over, if any is new. */
    private void detectAndAddHit(float x, float y) {
        Cell hit = cellAt(x, y);
        if (hit == null || mSelected[hit.getRow()][hit.getColumn()]) {
            return;
        }
        if (!mPattern.isEmpty()) {
            Cell last = mPattern.get(mPattern.size() - 1);
            int dRow = hit.getRow() - last.getRow();
            int dColumn = hit.getColumn() - last.getColumn();
            if (Math.abs(dRow) != 1 && Math.abs(dColumn) != 1) {
                Cell middle = Cell.of(last.getRow() + dRow / 2, last.getColumn() + dColumn / 2);
                if (!mSelected[middle.getRow()][middle.getColumn()]) {
                    addCell(middle);
                    if (mOnPatternListener != null) {
                        mOnPatternListener.onPatternCellAdded(new ArrayList<Cell>(mPattern));
                    }
                }
            }
        }
        if (!mPatternInProgress) {
            mPatternInProgress = true;
            if (mOnPatternListener != null) {
                mOnPatternListener.onPatternStart();
            }
        }
        addCell(hit);
        if (mOnPatternListener != null) {
            mOnPatternListener.onPatternCellAdded(new ArrayList<Cell>(mPattern));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        mTouchX = event.getX();
        mTouchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                resetPattern();
                detectAndAddHit(mTouchX, mTouchY);
                // Because resetPattern has just ended any pattern, onPatternCleared fires on every
                // down that misses all dots, while the library's view reports it only when a
                // pattern was in progress.
                if (!mPatternInProgress && mOnPatternListener != null) {
                    mOnPatternListener.onPatternCleared();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    detectAndAddHit(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                detectAndAddHit(mTouchX, mTouchY);
                break;
            case MotionEvent.ACTION_UP:
                if (mPatternInProgress) {
                    mPatternInProgress = false;
                    if (mOnPatternListener != null) {
                        mOnPatternListener.onPatternDetected(new ArrayList<Cell>(mPattern));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mPatternInProgress) {
                    resetPattern();
                    if (mOnPatternListener != null) {
                        mOnPatternListener.onPatternCleared();
                    }
                }
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = mDisplayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;
        boolean showPath = !mInStealthMode || mDisplayMode == DisplayMode.Wrong;
        float dotRadius = Math.min(cellWidth(), cellHeight()) * 0.08f;

        if (showPath && !mPattern.isEmpty()) {
            mPath.rewind();
            for (int i = 0; i < mPattern.size(); i++) {
                Cell cell = mPattern.get(i);
                if (i == 0) {
                    mPath.moveTo(centerX(cell.getColumn()), centerY(cell.getRow()));
                } else {
                    mPath.lineTo(centerX(cell.getColumn()), centerY(cell.getRow()));
                }
            }
            if (mPatternInProgress) {
                mPath.lineTo(mTouchX, mTouchY);
            }
            mPathPaint.setColor(color);
            mPathPaint.setAlpha(0x80);
            canvas.drawPath(mPath, mPathPaint);
        }

        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                boolean selected = showPath && mSelected[row][column];
                mDotPaint.setColor(selected ? color : COLOR_DOT);
                canvas.drawCircle(centerX(column), centerY(row), selected ? dotRadius * 2 : dotRadius, mDotPaint);
            }
        }
    }
}
