/*
 * TextView that always reports itself as focused, so marquee scrolling keeps running without real
 * focus; the constructors only pass through.
 */
package com.quarilia.commons.widget.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * @Description: 用于标题栏的TextView, 获取焦点设置
 */
public class CustomTextView extends TextView {
    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isFocused() {
        return true; // 一定要返回true，这样才能获取跑马灯的焦点
    }
}
