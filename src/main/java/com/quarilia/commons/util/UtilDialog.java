package com.quarilia.commons.util;

import android.content.Context;

import com.quarilia.commons.R;
import com.quarilia.commons.widget.dialog.WidgetCommonProgressDialog;

/**
 * 
 * 适用于共通项目的对话框集合
 * 
 */
public class UtilDialog
{
	/** 进度条Dialog **/
	private static WidgetCommonProgressDialog mDialog = null;

	/**
	 * @Description: 进度条弹出框
	 * @param pContext上下文
	 * @return void 返回类型
	 */
	public static void showProgressDialog(Context pContext)
	{
		// Only one progress dialog is shown at a time. A call made while one is showing is
		// ignored, even with a different context.
		if(null!=mDialog&&mDialog.isShowing())
		{
			return;
		}
		mDialog=new WidgetCommonProgressDialog(pContext, R.style.CommonProgressDialog);
		mDialog.setCancelable(true);
		// This variant cannot be dismissed by an outside touch, but the two-argument variant can.
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
	}

	/**
	 * @Description: 进度条弹出框
	 * @param pContext上下文
	 * @param pMessage描述消息
	 * @return void 返回类型
	 */
	public static void showProgressDialog(Context pContext, String pMessage)
	{
		
		if(null!=mDialog&&mDialog.isShowing())
		{
			return;
		}
		// A null or blank message uses the default dialog text.
		if (null == pMessage || pMessage.trim().equals(""))
		{
			mDialog=new WidgetCommonProgressDialog(pContext, R.style.CommonProgressDialog);
		}
		else
		{
			mDialog=new WidgetCommonProgressDialog(pContext, pMessage,
					R.style.CommonProgressDialog);
		}
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.show();
	}
	
	/**
	 * 提供注销的进度框
	 */
	public static void dissProgressDialog()
	{
		// The reference is dropped after dismissal; the next show makes a new dialog.
		if (null != mDialog&&mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
	}

}
