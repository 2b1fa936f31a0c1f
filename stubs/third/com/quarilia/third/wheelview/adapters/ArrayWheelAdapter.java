// Stand-in for the vendored wheel picker library: wheel adapter over an array of items.
package com.quarilia.third.wheelview.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    private final T[] mItems;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        mItems = items;
    }

    @Override
    protected CharSequence getItemText(int index) {
        return mItems[index].toString();
    }

    @Override
    public int getItemsCount() {
        return mItems.length;
    }
}
