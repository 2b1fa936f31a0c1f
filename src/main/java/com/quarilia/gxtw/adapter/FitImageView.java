/*
 * Measures itself as wide as offered and as tall as the drawable's aspect ratio requires.
 */
package com.quarilia.gxtw.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 宽度占满、高度按图片比例的ImageView(轮播图)
 */
public class FitImageView extends ImageView {

	public FitImageView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		// Without a drawable or a known intrinsic size, normal measuring applies; this also keeps
		// the division below from hitting zero.
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Example: width 1080 and a 750×300 drawable give 1080*300/750 = 432; integer division
		// truncates.
		int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
		setMeasuredDimension(width, height);
	}
}
