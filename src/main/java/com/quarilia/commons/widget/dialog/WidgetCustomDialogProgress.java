package com.quarilia.commons.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.quarilia.commons.R;

/**
 * 
 * <li>功能描述：自定义进度条对话框</li><br>
 */
public class WidgetCustomDialogProgress extends Dialog {
    /** custom progress dialog */
    private static WidgetCustomDialogProgress customProgressDialog = null;
    /** context */
    private Context context = null;
    
    /**
     * <li>Description: 构造函数</li>
     * <li>Description: Construction Method</li>
     * @param context 上下文环境
     */
    public WidgetCustomDialogProgress(Context context) {
        super(context);
        this.context = context;
    }
    
    /**
     * <li>Description: 构造函数</li>
     * <li>Description: Construction Method</li>
     * @param context 上下文环境
     * @param theme 样式
     */
    public WidgetCustomDialogProgress(Context context,int theme) {
        super(context,theme);       
    }
    
    /**
     * 创建对话框
     * @param context 上下文
     * @return 对话框
     */
    public static WidgetCustomDialogProgress createDialog(Context context){
        // Each call builds a separate dialog; setMessage and setTitile work on the instance
        // they are called on.
        WidgetCustomDialogProgress dialog = new WidgetCustomDialogProgress(context,R.style.CustomProgressDialog);
        dialog.setContentView(R.layout.custom_progress_dialog);
        // No window width is set, so the size comes from the style and layout.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        return dialog;
    }
 
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
 
        if (customProgressDialog == null){
            return;
        }
    }
 
    /**
     * 设置对话框标题
     * @param strMsg 标题文本
     * @return 对话框对象
     */
    public WidgetCustomDialogProgress setTitile(String strMsg){
        return this;
    }

    /**
     * 设置对话框消息
     * @param strMsg 消息
     * @return 对话框对象
     */
    public WidgetCustomDialogProgress setMessage(String strMsg){
        // This reads this instance's content view. If the view is missing, the text is
        // ignored.
        TextView tvMsg = (TextView)findViewById(R.id.id_tv_loadingmsg);
        if (tvMsg != null){
            tvMsg.setText(strMsg);
        }
        return this;
    }
        
}
