// Stand-in for the marqueen library's SimpleMarqueeView: a ViewFlipper showing the items of a SimpleMF one at
// a time, each sliding up in turn (startFlipping() starts it); a click reports the item shown.
package com.gongwen.marqueen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.gongwen.marqueen.util.OnItemClickListener;

public class SimpleMarqueeView<E extends CharSequence> extends ViewFlipper {
	private SimpleMF<E> mFactory;
	private OnItemClickListener<TextView, E> mOnItemClickListener;

	public SimpleMarqueeView(Context context) {
		this(context, null);
	}

	public SimpleMarqueeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFlipInterval(3000);
		setInAnimation(slide(1f, 0f));
		setOutAnimation(slide(0f, -1f));
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener == null) {
					return;
				}
				if (mFactory == null || getChildCount() == 0) {
					mOnItemClickListener.onItemClickListener(null, null, -1);
				} else {
					int position = getDisplayedChild();
					mOnItemClickListener.onItemClickListener((TextView) getCurrentView(), mFactory.mDatas.get(position), position);
				}
			}
		});
	}

	private static Animation slide(float fromY, float toY) {
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		animation.setDuration(500);
		return animation;
	}

	/** Shows the factory's current items, from the first. */
	public void setMarqueeFactory(SimpleMF<E> factory) {
		mFactory = factory;
		removeAllViews();
		for (TextView view : factory.mViews) {
			addView(view);
		}
	}

	public void setOnItemClickListener(OnItemClickListener<TextView, E> listener) {
		mOnItemClickListener = listener;
	}
}
