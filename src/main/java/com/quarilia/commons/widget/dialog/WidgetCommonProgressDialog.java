package com.quarilia.commons.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarilia.commons.R;
import com.quarilia.commons.util.screen.UtilScreen;

/**
 * 
 * <li>功能描述：自定义进度条对话框</li><br>
 */
public class WidgetCommonProgressDialog extends Dialog {
    /** custom progress dialog */
    private static WidgetCommonProgressDialog customProgressDialog = null;
    /** context */
    private Context context = null;
    
    /**
     * <li>Description: 构造函数</li>
     * <li>Description: Construction Method</li>
     * @param context 上下文环境
     */
    public WidgetCommonProgressDialog(Context context) {
        super(context);
        this.context = context;
    }
    
    /**
     * <li>Description: 构造函数</li>
     * <li>Description: Construction Method</li>
     * @param context 上下文环境
     * @param theme 样式
     */
    public WidgetCommonProgressDialog(Context context,int theme) {
        // The animation starts on the inflated image before the dialog is shown.
        super(context,theme);       
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.common_progress_diaog,null);
		
        ImageView platForminfoLoadImg = (ImageView) layout.findViewById(R.id.dialog_loading_img);
		TextView platForminfotTxt = (TextView) layout.findViewById(R.id.dialog_txt);
		 Animation animation = AnimationUtils.loadAnimation(context, R.anim.common_progress_loading);
		platForminfoLoadImg.startAnimation(animation);
		setContentView(layout);
    }

    /**
     * <li>Description: 构造函数</li>
     * <li>Description: Construction Method</li>
     * @param context 上下文环境
     * @param msg 进度条显示msg
     * @param theme 样式
     */
    public WidgetCommonProgressDialog(Context context, String msg, int theme) {
        super(context,theme);
        LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.common_progress_diaog,null);
		 ImageView platForminfoLoadImg = (ImageView) layout.findViewById(R.id.dialog_loading_img);
		 TextView platForminfotTxt = (TextView) layout.findViewById(R.id.dialog_txt);
		 // The text view is made visible only in this constructor; the other one leaves it at its
		 // layout default.
		 platForminfotTxt.setVisibility(View.VISIBLE);
		 platForminfotTxt.setText(msg);
		 Animation animation = AnimationUtils.loadAnimation(context, R.anim.common_progress_loading);
		 platForminfoLoadImg.startAnimation(animation);
		 setContentView(layout);
    }
    
    
 
    /**
     * 创建对话框
     * @param context 上下文
     * @return 对话框
     */
    public static WidgetCommonProgressDialog createDialog(Context context){
        // Each call builds a new dialog. setMessage and setTitile act on the instance they are
        // called on.
        WidgetCommonProgressDialog customProgressDialog = new WidgetCommonProgressDialog(context,R.style.base_dialog);
        // Replaces the layout set by the constructor, so its image's animation starts again here.
        // setMessage looks its view up in this layout.
        customProgressDialog.setContentView(R.layout.common_progress_dialog);
        customProgressDialog.findViewById(R.id.dialog_loading_img).startAnimation(AnimationUtils.loadAnimation(context, R.anim.common_progress_loading));
        customProgressDialog.setCanceledOnTouchOutside(false);
        // Width is half the screen, e.g. 0.5 × 1080 = 540 px.
        customProgressDialog.getWindow().setLayout((int)(0.5 * UtilScreen.getScreenWidth(context)), LinearLayout.LayoutParams.WRAP_CONTENT);
        customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        return customProgressDialog;
    }
 
    /**
     * 设置对话框标题
     * @param strMsg 标题文本
     * @return 对话框对象
     */
    public WidgetCommonProgressDialog setTitile(String strMsg){
        return this;
    }

    /**
     * 设置对话框消息
     * @param strMsg 消息
     * @return 对话框对象
     */
    public WidgetCommonProgressDialog setMessage(String strMsg){
        // If the layout has no such view, the text is dropped.
        TextView tvMsg = (TextView)findViewById(R.id.common_progress_dialog_msg);
        if (tvMsg != null){
            tvMsg.setText(strMsg);
        }
        return this;
    }
        
}
