/*
 * Builds a centred message dialog from a fixed layout. Callers chain Builder setters to record a
 * title, a message or a custom content view, and up to two buttons, then call create. create
 * inflates the layout, shows, hides or fills each part depending on which values were recorded,
 * and sizes the window. Nothing is inflated before create, so setters may be called in any order,
 * and a later call to the same setter overwrites the earlier value.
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
 * <li>功能描述：自定义消息对话框</li><br>
 */
public class WidgetCommonDialog extends Dialog {


    /**
     * <li>Description: 构造函数</li>
     * <li>Description: Construction Method</li>
     * @param context 上下文环境
     */
    public WidgetCommonDialog(Context context) {
        // Uses the context's default dialog theme; create does not use this constructor and passes
        // its own style instead.
        super(context);
    }
    /**
     * <li>Description: 构造函数</li>
     * <li>Description: Construction Method</li>
     * @param context 上下文环境
     * @param theme 样式
     */
    public WidgetCommonDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * <li>功能描述：自定义消息对话框 Builder</li><br>
     */
    public static class Builder {
        
        
        /** 上下文环境 */
        private Context context;
        /** 消息内容 */
        private String message;
        /** 标题 */
        private String title;
        /** 积极按钮文本 */
        private String positiveButtonText;
        /** 消极按钮文本 */
        private String negativeButtonText;
        /** 内容视图 */
        private View contentView;

        /** 积极按钮监听器 */
        private DialogInterface.OnClickListener
                positiveButtonClickListener;
        /** 消极按钮监听器 */
        private DialogInterface.OnClickListener
                negativeButtonClickListener;

        /**
         * <li>Description: 构造函数</li>
         * <li>Description: Construction Method</li>
         * @param context 上下文环境
         */
        public Builder(Context context) {
            // Kept until create, which uses it to resolve resource ids, get the inflater and read
            // the screen width.
            this.context = context;
        }

        /**
         * 对话框消息内容
         * @param message 消息内容
         * @return Builder对象
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }
        /**
         * 对话框消息内容
         * @param message 消息内容
         * @return Builder对象
         */
        public Builder setMessage(int message) {
            // The id is resolved at once, so the resource must exist when this setter is called,
            // not only when create runs.
            this.message = (String) context.getText(message);
            return this;
        }
        /** 对话框消息标题 
         * @param title 消息标题
         * @return Builder对象
         **/
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * 对话框消息标题
         * @param title 消息标题
         * @return Builder对象
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
        /**
         * 设置内容视图
         * @param v 视图
         * @return Builder对象
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }
        /**
         * 设置积极按钮监听器
         * @param positiveButtonText 积极按钮文本
         * @param listener 积极按钮监听器
         * @return Builder对象
         */
        public Builder setPositiveButton(int positiveButtonText,
                DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String) context
                    .getText(positiveButtonText);
            // Text and listener are replaced together, so passing a null listener here drops any
            // listener set earlier while the button stays visible.
            this.positiveButtonClickListener = listener;
            return this;
        }
        /**
         * 设置积极按钮监听器
         * @param positiveButtonText 积极按钮文本
         * @param listener 积极按钮监听器
         * @return Builder对象
         */
        public Builder setPositiveButton(String positiveButtonText,
                DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * 设置消极按钮监听器
         * @param negativeButtonText 消极按钮文本
         * @param listener 消极按钮监听器
         * @return Builder对象
         */
        public Builder setNegativeButton(int negativeButtonText,
                DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context
                    .getText(negativeButtonText);
            // Same pairing as the positive button: a null listener leaves the button shown but
            // with no click handler.
            this.negativeButtonClickListener = listener;
            return this;
        }
        /**
         * 设置消极按钮监听器
         * @param negativeButtonText 消极按钮文本
         * @param listener 消极按钮监听器
         * @return Builder对象
         */
        public Builder setNegativeButton(String negativeButtonText,
                DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;

        }

        /**
         * 建立对话框
         * @param cancelable 是否可以关闭
         * @return Dialog对象
         */
        public WidgetCommonDialog create(Boolean cancelable) {
            // Parts are applied in a fixed order: title, positive button, negative button, then
            // body. When both a message and a content view are set, only the message is used and
            // the content view is never added.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Declared final because both button click handlers capture it and pass it back to the
            // caller's listener.
            final WidgetCommonDialog dialog = new WidgetCommonDialog(
            		context, R.style.base_dialog);
            View layout = inflater.inflate(R.layout.common_dialog,null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Without a title the title view keeps the visibility the layout gives it; it is made
            // visible only here.
            if (title !=null) {
                layout.findViewById(R.id.common_dialog_title).setVisibility(View.VISIBLE);
                ((TextView) layout.findViewById(R.id.common_dialog_title))
                        .setText(title);
            }
            
            // set the confirm button
            if (positiveButtonText != null) {
                ((Button) layout.findViewById(R.id.common_dialog_positiveButton))
                        .setText(positiveButtonText);
                // With text but no listener the button is shown, yet clicking it does nothing, not
                // even closing the dialog.
                if (positiveButtonClickListener != null) {
                    ((Button) layout
                            .findViewById(R.id.common_dialog_positiveButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // The dialog is not dismissed here, so a listener that should
                                    // close it has to call dismiss on the dialog it receives.
                                    positiveButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                // A button with no text is removed from the layout (GONE, not INVISIBLE), so it
                // takes up no space.
                layout.findViewById(R.id.common_dialog_positiveButton).setVisibility(
                        View.GONE);
            }
            // set the cancel button
            if (negativeButtonText != null) {
                ((Button) layout
                        .findViewById(R.id.common_dialog_negativeButton))
                        .setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    ((Button) layout
                            .findViewById(R.id.common_dialog_negativeButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    negativeButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                layout.findViewById(R.id.common_dialog_negativeButton).setVisibility(
                        View.GONE);
            }
            // set the content message
            if (message != null) {
                ((TextView) layout.findViewById(R.id.common_dialog_message))
                        .setText(message);
            } else if (contentView != null) {
                // if no message set
                // add the contentView to the dialog body
            	((LinearLayout) layout.findViewById(R.id.common_dialog_content_view))
                        .removeAllViews();
            	((LinearLayout) layout.findViewById(R.id.common_dialog_content_view))
                        .addView(contentView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // cancelable must not be null, since it is unboxed to a boolean here; it controls
            // whether the back key can cancel the dialog.
            dialog.setCancelable(cancelable);
            // Set after setCancelable, so a touch outside the dialog never cancels it, even when
            // cancelable is true.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(layout);
            dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
            // Width is 80 percent of the value UtilScreen reports as the screen width, truncated
            // to int; for 1080 that gives (int)(0.8 × 1080) = 864. The height wraps the content.
            dialog.getWindow().setLayout((int)(0.8 * UtilScreen.getScreenWidth(context)), LinearLayout.LayoutParams.WRAP_CONTENT);
            // The dialog is returned unshown, and each call builds a new instance, so callers must
            // call show themselves.
            return dialog;
        }

    }
}
