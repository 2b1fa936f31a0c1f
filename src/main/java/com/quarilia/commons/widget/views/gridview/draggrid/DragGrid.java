/*
 * Drag state lives in mDragBitmap (non-null only while dragging), mDragPosition and the finger
 * coordinates. onTouchEvent records every down point so that startDrag, run later from the
 * long-press callback, can compute the grab offset. While dragging, moves reorder the adapter list
 * through DragAdapter.exchange and dispatchDraw paints the image over the children. Release or
 * cancel clears this state and unhides the tag. The adapter must be a DragAdapter, since it is
 * cast to one.
 */
package com.quarilia.commons.widget.views.gridview.draggrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.quarilia.commons.widget.views.gridview.draggrid.adapter.DragAdapter;

/**
 * 可拖动排序的 GridView (adapter: DragAdapter). A long press reports the item to
 * OnLongClickItemListener and picks it up: its image follows the finger and the channels move
 * aside as it passes over them. The first item stays in place. Shows all rows (no own scrolling),
 * like MyGridView.
 */
public class DragGrid extends GridView {

    private OnLongClickItemListener mOnLongClickItemListener;

    /** 拖动中的项的图像, null when nothing is dragged */
    private Bitmap mDragBitmap;
    private int mDragPosition = INVALID_POSITION;
    /**
     * mDownX/mDownY hold the last ACTION_DOWN point and mX/mY the current finger point while
     * dragging, both in this view's coordinates.
     */
    private int mDownX, mDownY, mX, mY;
    private int mOffsetX, mOffsetY;

    public DragGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (mOnLongClickItemListener != null) {
                    mOnLongClickItemListener.OnLongClickItem(view, position);
                }
                // Position 0 is fixed: the listener still hears about its long press, but no drag
                // starts.
                if (position != 0) {
                    startDrag(view, position);
                }
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
    }

    public void setmOnLongClickItemListener(OnLongClickItemListener listener) {
        mOnLongClickItemListener = listener;
    }

    private void startDrag(View view, int position) {
        // Snapshot of the item at its current size; this is the image dispatchDraw moves with the
        // finger.
        mDragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(mDragBitmap));
        // The grab offset keeps the image under the same spot of the finger. A down at (120,80) on
        // an item whose left/top is (100,60) gives an offset of (20,20).
        mOffsetX = mDownX - view.getLeft();
        mOffsetY = mDownY - view.getTop();
        mX = mDownX;
        mY = mDownY;
        mDragPosition = position;
        ((DragAdapter) getAdapter()).setHidePosition(position);
        // Stops an enclosing parent from taking the move events away mid-drag.
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Recorded before the drag check because the long press that starts a drag fires after the
        // down event has already passed through here.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = (int) ev.getX();
            mDownY = (int) ev.getY();
        }
        if (mDragBitmap == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                mX = (int) ev.getX();
                mY = (int) ev.getY();
                int to = pointToPosition(mX, mY);
                // Skips gaps between items, slot 0 and the current slot. exchange removes and then
                // inserts, so dragging from 2 to 4 in [A,B,C,D,E] gives [A,B,D,E,C].
                if (to != INVALID_POSITION && to != 0 && to != mDragPosition) {
                    ((DragAdapter) getAdapter()).exchange(mDragPosition, to);
                    mDragPosition = to;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragBitmap = null;
                mDragPosition = INVALID_POSITION;
                ((DragAdapter) getAdapter()).setHidePosition(INVALID_POSITION);
                // GridView gets a CANCEL copy instead of the UP, so its own gesture tracking ends
                // without performing an item click.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                invalidate();
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDragBitmap != null) {
            // Drawn after the children so it lies on top. With the offset above, a finger at
            // (200,150) puts the image's top-left corner at (180,130).
            canvas.drawBitmap(mDragBitmap, mX - mOffsetX, mY - mOffsetY, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, because its top two
        // bits hold the mode. Using it with AT_MOST lets the grid grow tall enough for all its
        // rows.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    public interface OnLongClickItemListener {
        void OnLongClickItem(View view, int pos);
    }
}
