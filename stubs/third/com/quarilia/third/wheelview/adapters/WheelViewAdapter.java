// Stand-in for the vendored wheel picker library: what a WheelView asks of its adapter.
package com.quarilia.third.wheelview.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
    int getItemsCount();

    /** Returns the view of item index, reusing cachedView when it is not null. */
    View getItem(int index, View cachedView, ViewGroup parent);
}
