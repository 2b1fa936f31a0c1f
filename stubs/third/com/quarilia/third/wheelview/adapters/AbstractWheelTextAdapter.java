// Stand-in for the vendored wheel picker library: base of the wheel adapters that show one line of
// text per item, styled by configureTextView.
package com.quarilia.third.wheelview.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
    private static final int DEFAULT_TEXT_COLOR = 0xFF585858;

    protected final Context mContext;
    private int mTextSize = 24;

    protected AbstractWheelTextAdapter(Context context) {
        mContext = context;
    }

    /** Text size in sp. */
    public void setTextSize(int textSize) {
        mTextSize = textSize;
    }

    protected abstract CharSequence getItemText(int index);

    /**
     * Unlike the library adapter, which gives null for an index outside 0 to getItemsCount() - 1,
     * this stub does no range check and passes any index to getItemText.
     */
    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        TextView view;
        if (cachedView instanceof TextView) {
            view = (TextView) cachedView;
        } else {
            view = new TextView(mContext);
            int pad = (int) (8 * mContext.getResources().getDisplayMetrics().density);
            view.setPadding(pad, pad, pad, pad);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        view.setText(getItemText(index));
        configureTextView(view);
        return view;
    }

    protected void configureTextView(TextView view) {
        view.setTextColor(DEFAULT_TEXT_COLOR);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(mTextSize);
        view.setMaxLines(1);
        view.setEllipsize(TextUtils.TruncateAt.END);
    }
}
