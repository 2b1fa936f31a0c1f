package com.quarilia.commons.widget.dialog;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.quarilia.commons.util.screen.UtilScreen;

/**
 * <li>功能描述：内容可滚动的对话框</li><br>
 * Like WidgetCustomDialogStandard, but the content view sits in a scroll view of at most half the
 * screen height, so a long text (e.g. an update log) keeps the buttons on screen.
 */
public class WidgetCustomDialogScroll extends WidgetCustomDialogStandard {

    public WidgetCustomDialogScroll(Context context) {
        super(context);
    }

    public static class Builder extends WidgetCustomDialogStandard.Builder {

        public Builder(Context context) {
            super(context);
        }

        @Override
        public WidgetCustomDialogScroll create() {
            ScrollView scroll = null;
            if (contentView != null) {
                scroll = new ScrollView(context) {
                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                                UtilScreen.getScreenHeight(getContext()) / 2, MeasureSpec.AT_MOST));
                    }
                };
                scroll.addView(contentView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return build(new WidgetCustomDialogScroll(context), scroll);
        }
    }
}
