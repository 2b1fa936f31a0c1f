package com.quarilia.commons.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 自动横向滚动的文本(跑马灯): the text enters at the right edge, moves left and starts again once it
 * has left at the left edge. init() measures the text (call it after each setText), startScroll()
 * sets it moving.
 */
public class AutoScrollTextView extends TextView {

    /** 每帧移动的像素 */
    private static final float STEP = 1.5f;

    private String mText = "";
    private float mTextWidth;
    private float mViewWidth;
    private float mX;
    private boolean mIsScrolling;

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 测量文本宽度; the screen width stands in for the view's width until it is laid out.
     */
    public void init(WindowManager windowManager) {
        mText = getText().toString();
        mTextWidth = getPaint().measureText(mText);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        mViewWidth = getWidth() > 0 ? getWidth() : metrics.widthPixels;
        mX = mViewWidth;
    }

    public void startScroll() {
        mIsScrolling = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        Paint.FontMetrics fm = paint.getFontMetrics();
        float y = (getHeight() - fm.bottom - fm.top) / 2;
        canvas.drawText(mText, mX, y, paint);
        if (!mIsScrolling) {
            return;
        }
        mX -= STEP;
        if (mX < -mTextWidth) {
            mX = getWidth() > 0 ? getWidth() : mViewWidth;
        }
        invalidate();
    }
}
