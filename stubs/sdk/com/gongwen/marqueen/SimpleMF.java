// Stand-in for the marqueen library's SimpleMF: turns a list of texts into the one-line TextViews a
// SimpleMarqueeView flips through.
package com.gongwen.marqueen;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SimpleMF<E extends CharSequence> {
	private final Context mContext;
	List<E> mDatas = new ArrayList<E>();
	List<TextView> mViews = new ArrayList<TextView>();

	public SimpleMF(Context context) {
		mContext = context;
	}

	/** Builds one TextView per item (a copy of the list is kept). */
	public void setData(List<E> datas) {
		mDatas = new ArrayList<E>(datas);
		mViews = new ArrayList<TextView>();
		for (E data : mDatas) {
			TextView view = new TextView(mContext);
			view.setText(data);
			view.setSingleLine();
			view.setEllipsize(TextUtils.TruncateAt.END);
			view.setGravity(Gravity.CENTER_VERTICAL);
			mViews.add(view);
		}
	}
}
