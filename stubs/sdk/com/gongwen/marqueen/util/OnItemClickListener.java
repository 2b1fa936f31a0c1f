// Stand-in for the marqueen library's util.OnItemClickListener: a click on the item a marquee shows.
package com.gongwen.marqueen.util;

import android.view.View;

public interface OnItemClickListener<V extends View, E> {
	/** position is the item's index, or -1 (view and data null) when the marquee has no items. */
	void onItemClickListener(V view, E data, int position);
}
