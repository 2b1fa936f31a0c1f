/*
 * Shows or hides the soft keyboard for one EditText through the system InputMethodManager.
 */
package com.quarilia.commons.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘工具
 */
public class UtilApp {

    /**
     * 弹出软键盘
     */
    public static void showInputKeyboard(Context context, EditText edit) {
        // Focus is requested first so that showSoftInput targets this field.
        edit.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 隐藏软键盘
     */
    public static void hideInputKeyboard(Context context, EditText edit) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding goes through the field's window token, so the field must be attached to a window.
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }
}
