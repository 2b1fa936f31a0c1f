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
        // Shared static field; each call replaces the dialog that setMessage and setTitile work
        // on.
        customProgressDialog = new WidgetCustomDialogProgress(context,R.style.CustomProgressDialog);
        customProgressDialog.setContentView(R.layout.custom_progress_dialog);
        // No window width is set, so the size comes from the style and layout.
        customProgressDialog.setCanceledOnTouchOutside(false);
        customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        return customProgressDialog;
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
        return customProgressDialog;
    }

    /**
     * 设置对话框消息
     * @param strMsg 消息
     * @return 对话框对象
     */
    public WidgetCustomDialogProgress setMessage(String strMsg){
        // createDialog must have run first, since this reads the static dialog and not this
        // instance. If the view is missing, the text is ignored.
        TextView tvMsg = (TextView)customProgressDialog.findViewById(R.id.id_tv_loadingmsg);
        if (tvMsg != null){
            tvMsg.setText(strMsg);
        }
        return customProgressDialog;
    }
        
}
