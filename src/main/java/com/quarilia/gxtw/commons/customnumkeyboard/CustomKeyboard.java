/*
 * Drives a numeric keyboard for one EditText at a time: each key press rewrites a shared
 * StringBuilder buffer and then copies it back into the field with the cursor at the end. Digits
 * append, the plus and minus keys add or subtract 1 from the field's value, the dot key adds one
 * decimal point per number, backspace deletes before the cursor, and OK first tries to evaluate a
 * single a+b or a-b expression. Results pass through one formatter that keeps at most two
 * decimals. registerTextView must run before any key press. OK notifies the optional
 * KeyboardListener only when nothing was computed and the buffer is non-empty and ends in neither
 * + nor -.
 */
package com.quarilia.gxtw.commons.customnumkeyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;

import com.quarilia.gxtw.R;
import com.quarilia.gxtw.commons.constants.ConstantsJqTrade;

import java.text.DecimalFormat;
import java.util.Map;

/**
 * Keys come from R.xml.simple_keyboard; onPress expects codes 0 to 9 for digits, 10 for backspace,
 * 11 plus, 12 minus, 13 dot and 14 OK, and ignores any other code.
 */
public class CustomKeyboard extends KeyboardView {

    private static final String TAG = "CustomKeyboard";
    /**
     * Working copy of the field's text; digit, plus and minus reload it from the field first, but
     * backspace, dot and OK act on what the last press left in it.
     */
    private StringBuilder contentStr = new StringBuilder();
    private EditText currentTextView;
    /**
     * Static, so all keyboards share one formatter; the pattern has no grouping separator and
     * keeps at most two fraction digits, dropping trailing zeros.
     */
    private static DecimalFormat FORMAT_SEPARATOR = new DecimalFormat(
            "##########.##");
    /**
     * Holds the text being parsed by plus or minus, only so it can be logged when parsing fails.
     */
    private String temp = "";
    private String mLimitUp;
    private String mLimitDown;
    private String mMinChgPrice;
    private KeyboardListener keyboardListener;

    /**
     * 键盘确认按钮回调接口
     */
    public interface KeyboardListener {
        public void onOKResult();
    }

    public CustomKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init reads mOnKeyboardActionListener, which is already set here because field
        // initializers run as soon as super returns.
        init(context);
    }

    private void init(Context context) {
        Keyboard keyboard = new Keyboard(context, R.xml.simple_keyboard);
        setOnKeyboardActionListener(mOnKeyboardActionListener);
        setKeyboard(keyboard);
        setPreviewEnabled(false);
    }

    /**
     * params must not be null, since containsKey is called on it; a limit absent from params keeps
     * the value from the previous registration instead of being cleared.
     */
    public void registerTextView(EditText textView, Map<String, String> params) {
        if (params.containsKey(ConstantsJqTrade.LIMITUP)) {
            mLimitUp = params.get(ConstantsJqTrade.LIMITUP);
        }
        if (params.containsKey(ConstantsJqTrade.LIMITDOWN)) {
            mLimitDown = params.get(ConstantsJqTrade.LIMITDOWN);
        }
        currentTextView = textView;
    }

    /**
     * Afterwards dot and OK do nothing until a digit, plus or minus reloads the buffer, and
     * backspace works from the field's text.
     */
    public void emptyContentStr() {
        contentStr.setLength(0);
    }

    private OnKeyboardActionListener mOnKeyboardActionListener = new OnKeyboardActionListener() {

        @Override
        public void onRelease(int primaryCode) {
        }

        // All key handling happens on press; the release and the other callbacks below are empty.
        @Override
        public void onPress(int keyCode) {

            if (currentTextView != null) {
                switch (keyCode) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                        // Digits always go at the end of the field's current text, wherever the
                        // cursor is, e.g. field "12" and key 3 give "123".
                        if (currentTextView.getText() != null
                                && currentTextView.getText().toString().trim().length() != 0) {
                            contentStr.setLength(0);
                            contentStr.append(currentTextView.getText().toString().trim());
                        } else {
                            contentStr.setLength(0);
                        }
                        // A field showing exactly "0.0" counts as empty, so pressing 5 gives "5",
                        // not "0.05".
                        clearContent();
                        contentStr.append(keyCode + "");
                        break;
                    case 10: // X, 退格,回删BackSpace
                        // Deletes the character before the cursor from the buffer; every press
                        // moves the cursor to the end, so this is normally the last character,
                        // e.g. "123" with cursor 3 becomes "12". An empty buffer or "0.0" is first
                        // reloaded from the field.
                        if (contentStr.length() >= 1 && !contentStr.toString().equals("0.0")) {
                            Log.e(TAG, "A当前光标位置:" + currentTextView.getSelectionStart());
                            Log.e(TAG, "A截取前字符串:" + String.valueOf(contentStr));
                            if (currentTextView.getSelectionStart() > 0) {
                                contentStr.delete(currentTextView.getSelectionStart() - 1, currentTextView.getSelectionStart());
                            }
                            Log.e(TAG, "A截取后字符串:" + String.valueOf(contentStr));
                        } else {
                            if (currentTextView.getText() != null
                                    && currentTextView.getText().toString().trim().length() != 0) {
                                contentStr.setLength(0);
                                contentStr.append(currentTextView.getText().toString().trim());
                                Log.e(TAG, "B当前光标位置:" + currentTextView.getSelectionStart());
                                Log.e(TAG, "B截取前字符串:" + String.valueOf(contentStr));
                                if (currentTextView.getSelectionStart() > 0) {
                                    contentStr.delete(currentTextView.getSelectionStart() - 1, currentTextView.getSelectionStart());
                                }
                                Log.e(TAG, "B截取后字符串:" + String.valueOf(contentStr));
                            }
                        }
                        break;
                    case 11: //+
                        // Plus adds 1 to the field's number rather than inserting an operator; an
                        // empty field counts as 1 and so becomes "2".
                        if (currentTextView.getText() != null
                                && currentTextView.getText().toString().trim().length() != 0) {
                            contentStr.setLength(0);
                            contentStr.append(currentTextView.getText().toString().trim());
                        } else {
                            contentStr.setLength(0);
                            contentStr.append("1");
                        }
                        if (allowOperator()) {
                            temp = contentStr.toString();
                            try {
                                // Example: "2.5" becomes 3.5 and is written back as "3.5"; text
                                // that is not a single number, such as "3+4", fails to parse and
                                // stays as it was.
                                float result = Float.parseFloat(temp) + 1;
                                contentStr.setLength(0);
                                formatAppend(result);
                                clearContent();
                            } catch (NumberFormatException e) {
                                Log.e(TAG, "Not a single number: " + temp);
                            }
                        }
                        break;
                    case 12: // -
                        // Minus mirrors plus, e.g. "5" becomes "4" and "-2" becomes "-3"; an empty
                        // field again counts as 1.
                        if (currentTextView.getText() != null
                                && currentTextView.getText().toString().trim().length() != 0) {
                            contentStr.setLength(0);
                            contentStr.append(currentTextView.getText().toString().trim());
                        } else {
                            contentStr.setLength(0);
                            contentStr.append("1");
                        }
                        if (allowOperator()) {
                            temp = contentStr.toString();
                            try {
                                float result = Float.parseFloat(temp) - 1;
                                contentStr.setLength(0);
                                formatAppend(result);
                                clearContent();
                            } catch (NumberFormatException e) {
                                Log.e(TAG, "Not a single number: " + temp);
                            }
                        }
                        break;
                    case 13: // .
                        // The dot is added only after a digit, never to an empty buffer or after
                        // an operator, and only once per number.
                        if (allowOperator() && !hasDecimalPoint()) {
                            clearContent();
                            contentStr.append(".");
                        }
                        break;
                    case 14: // ok
                        // A computed result replaces the buffer and ends the press without
                        // notifying the listener, so a second OK is needed to confirm it.
                        if (caculateNum()) {

                        } else {
                            if (contentStr.length() >= 1) {
                                // A trailing + or - is dropped instead of confirming, e.g. "7-"
                                // becomes "7"; otherwise the listener runs before the field is
                                // rewritten below.
                                if (contentStr.lastIndexOf("-") == contentStr.length() - 1 || contentStr.lastIndexOf("+") == contentStr.length() - 1) {
                                    contentStr.delete(contentStr.length() - 1, contentStr.length());
                                } else {
                                    if (keyboardListener != null)
                                        keyboardListener.onOKResult();
                                }
                            }
                        }

                        break;

                    default:
                        break;
                }
                // Copies the buffer back and moves the cursor to the end, which backspace relies
                // on to delete the last character.
                currentTextView.setText(contentStr.toString());
                currentTextView.setSelection(contentStr.toString().length());
            } else {
                Log.e(TAG, "You didn't register textView!");
            }
        }

        // True if the number after the last operator already contains a dot.
        private boolean hasDecimalPoint() {
            // lastIndexOf gives -1 when an operator is absent, so start is 0 and the whole buffer
            // is scanned; for "12.5-3" start is 5 and only "3" is checked.
            int start = Math.max(contentStr.lastIndexOf("+"), contentStr.lastIndexOf("-")) + 1;
            return contentStr.indexOf(".", start) >= 0;
        }

        // False for an empty buffer or one ending in +, - or a dot, so nothing is parsed or
        // extended from an incomplete number.
        private boolean allowOperator() {
            if (contentStr != null) {
                if (contentStr.length() == 0) {
                    return false;
                } else if ((contentStr.lastIndexOf("+") == contentStr.length() - 1
                        || contentStr.lastIndexOf("-") == contentStr.length() - 1 || contentStr.lastIndexOf(".") == contentStr.length() - 1)) {
                    return false;
                } else {
                    return true;
                }
            }
            return false;
        }

        // 计算输入框中的加减表达式，算出结果时返回 true
        private boolean caculateNum() {
            // A leading '-' with another operator is handled by removing the sign, splitting on
            // the remaining operator and negating the first operand: "-3+5" gives "2" and "-3-5"
            // gives "-8".
            if (contentStr.indexOf("-") == 0 && operatorCount() > 1) {
                contentStr.delete(0, 1);
                if (contentStr.toString().contains("+")) {
                    // split drops trailing empty strings, so "3+" yields one part and is not
                    // computed; exactly two non-empty parts are required.
                    String[] s = contentStr.toString().replace("+", ",").split(",");
                    if (s.length == 2 && !s[0].equals("") && !s[1].equals("")) {
                        contentStr.setLength(0);
                        formatAppend(-Float.parseFloat(s[0]) + Float.parseFloat(s[1]));
                        return true;
                    }
                } else {
                    String[] s = contentStr.toString().split("-");
                    if (s.length == 2 && !s[0].equals("") && !s[1].equals("")) {
                        contentStr.setLength(0);
                        formatAppend(-Float.parseFloat(s[0]) - Float.parseFloat(s[1]));
                        return true;
                    }
                }
                // Restores the sign when nothing matched, e.g. for "-3+5+1"; the buffer then
                // starts with '-', so the block below is skipped and false is returned.
                contentStr.insert(0, "-");
            }

            if (contentStr.indexOf("-") != 0) {
                // A leading '+' is removed for good even if no expression follows, so "+4" leaves
                // the buffer as "4".
                if (contentStr.indexOf("+") == 0) {
                    contentStr.delete(0, 1);
                }
                if (contentStr.toString().contains("+")) {
                    String[] s = contentStr.toString().replace("+", ",").split(",");
                    if (s.length == 2 && !s[0].equals("") && !s[1].equals("")) {
                        contentStr.setLength(0);
                        formatAppend(Float.parseFloat(s[0]) + Float.parseFloat(s[1]));
                        return true;
                    }
                }

                // Reached only when no a+b match was found, e.g. "7-2" gives "5".
                if (contentStr.toString().contains("-")) {
                    String[] s = contentStr.toString().split("-");
                    if (s.length == 2 && !s[0].equals("") && !s[1].equals("")) {
                        contentStr.setLength(0);
                        formatAppend(Float.parseFloat(s[0]) - Float.parseFloat(s[1]));
                        return true;
                    }
                }
            }
            return false;
        }

        private int operatorCount() {
            String newStr = contentStr.toString();
            // Counts each operator by how much the text shrinks when it is removed, e.g. "-3+5"
            // gives 1 + 1 = 2.
            return (newStr.length() - contentStr.toString().replace("-", "").length())
                    + (newStr.length() - contentStr.toString().replace("+", "").length());
        }

        private void formatAppend(float f) {
            contentStr.append(getSeparatorMoneyDecimalStr(f));
        }

        private void clearContent() {
            // Only the exact text "0.0" is cleared as a placeholder; "0" or "0.00" are kept.
            if (contentStr.toString().equals("0.0")) {
                contentStr.setLength(0);
            }
        }

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void swipeUp() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeDown() {
        }
    };

    public void setKeyboardListener(KeyboardListener keyboardListener) {
        // May stay null; OK then updates the field without notifying anyone.
        this.keyboardListener = keyboardListener;
    }

    /**
     * 数字格式化，最多保留两位小数
     */
    public String getSeparatorMoneyDecimalStr(double money) {
        // Float results are widened to double here; rounding to two places hides float error, e.g.
        // 12.3f + 1 widens to about 13.3000002 and prints "13.3".
        return FORMAT_SEPARATOR.format(money);
    }
}
