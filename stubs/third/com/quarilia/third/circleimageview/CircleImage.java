// Stand-in for the vendored circle image view library: an ImageView that shows its drawable
// centre-cropped into a circle.
package com.quarilia.third.circleimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleImage extends ImageView {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The drawable last rendered into mBitmap. */
    private Drawable mSource;
    private Bitmap mBitmap;

    public CircleImage(Context context) {
        super(context);
    }

    public CircleImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || width <= 0 || height <= 0) {
            return;
        }
        if (drawable != mSource || mBitmap == null || mBitmap.getWidth() != width || mBitmap.getHeight() != height) {
            mSource = drawable;
            mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // centre-crop the drawable into the bitmap
            int dw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
            int dh = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
            float scale = Math.max((float) width / dw, (float) height / dh);
            int sw = Math.round(dw * scale);
            int sh = Math.round(dh * scale);
            Rect old = new Rect(drawable.getBounds());
            drawable.setBounds((width - sw) / 2, (height - sh) / 2, (width + sw) / 2, (height + sh) / 2);
            drawable.draw(new Canvas(mBitmap));
            drawable.setBounds(old);
            mPaint.setShader(new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, mPaint);
        canvas.restore();
    }
}
