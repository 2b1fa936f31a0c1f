/*
 * Builder collects a title, a message or content view and up to two buttons. build() then inflates
 * common_dialog into a fresh dialog, fills only the parts that were set and sizes the window.
 * Subclass builders only choose the dialog class and the body they pass to build(). A message wins
 * over the content view: when both are set, the body is never added. Each button that has text
 * calls its listener with the dialog and its DialogInterface.BUTTON_ constant.
 */
package com.quarilia.commons.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarilia.commons.R;
import com.quarilia.commons.util.screen.UtilScreen;

/**
 * <li>功能描述：标准消息对话框(标题、消息或内容视图、确定/取消按钮)</li><br>
 * Same layout as WidgetCommonDialog; create() takes no argument and the dialog is not cancelable
 * by the back key, so only its buttons close it.
 */
public class WidgetCustomDialogStandard extends Dialog {

    public WidgetCustomDialogStandard(Context context) {
        super(context, R.style.base_dialog);
    }

    /**
     * <li>功能描述：标准消息对话框 Builder</li><br>
     */
    public static class Builder {

        /**
         * Protected so subclass builders can read context and contentView in their own create();
         * the scroll variant wraps contentView before passing it to build().
         */
        protected Context context;
        protected String title;
        protected String message;
        protected View contentView;
        /**
         * A null text, the default, makes setButton hide that button.
         */
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /** The button does not dismiss the dialog itself: the listener calls dismiss(). */
        public Builder setPositiveButton(String positiveButtonText,
                DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public WidgetCustomDialogStandard create() {
            return build(new WidgetCustomDialogStandard(context), contentView);
        }

        /**
         * 建立对话框: fills dialog with the common_dialog layout; body goes to the content area
         * when no message is set.
         */
        protected <D extends WidgetCustomDialogStandard> D build(final D dialog, View body) {
            View layout = LayoutInflater.from(context).inflate(R.layout.common_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (title != null) {
                layout.findViewById(R.id.common_dialog_title).setVisibility(View.VISIBLE);
                ((TextView) layout.findViewById(R.id.common_dialog_title)).setText(title);
            }
            // Both buttons go through setButton. Passing BUTTON_POSITIVE or BUTTON_NEGATIVE lets
            // one shared listener tell which button was pressed.
            setButton(dialog, (Button) layout.findViewById(R.id.common_dialog_positiveButton),
                    positiveButtonText, positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
            setButton(dialog, (Button) layout.findViewById(R.id.common_dialog_negativeButton),
                    negativeButtonText, negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
            if (message != null) {
                ((TextView) layout.findViewById(R.id.common_dialog_message)).setText(message);
            } else if (body != null) {
                LinearLayout content = (LinearLayout) layout.findViewById(R.id.common_dialog_content_view);
                // Empties the content area first, so the body ends up as its only child there.
                content.removeAllViews();
                content.addView(body, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Besides the back key, this also stops touches outside the window from closing the
            // dialog.
            dialog.setCancelable(false);
            dialog.setContentView(layout);
            dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
            // Width is 80% of the UtilScreen width, cut to int: a 1080-pixel screen gives 864.
            // Height wraps the content.
            dialog.getWindow().setLayout((int) (0.8 * UtilScreen.getScreenWidth(context)),
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            return dialog;
        }

        // A null text hides the button.
        private void setButton(final Dialog dialog, Button button, String text,
                final DialogInterface.OnClickListener listener, final int which) {
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            // With text but no listener, the button is shown but a click does nothing, not even
            // dismiss.
            if (listener != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        listener.onClick(dialog, which);
                    }
                });
            }
        }
    }
}
