/*
 * Reacts to a response map by its STATE code. Network, business and signature errors raise a
 * toast, and two session codes open a dialog the subclass builds through createDialog. Any other
 * code with a MSG goes to the callback, or else to a toast when that is enabled. setCallback
 * stores the callback, context and toast flag and then handles the map at once.
 */
package com.quarilia.commons.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.quarilia.commons.R;
import com.quarilia.commons.constants.ConstantsResult;
import com.quarilia.commons.util.map.UtilMap;
import com.quarilia.commons.widget.dialog.WidgetCustomDialogStandard;

import java.util.Map;

/**
 * 
 * 处理错误码 共通方法
 * 
 */
public abstract class UtilHandleErrorMsg implements ConstantsResult
{
	private Callback callback;

	private Context mContext;

	private boolean isShowToast;

	/**
	 * Static, so one dialog reference is shared by every instance; while that dialog is showing,
	 * later session codes return without opening another.
	 */
	private static WidgetCustomDialogStandard mDialog = null;

	public interface Callback
	{
		void handle(int state, String msg);
	}

	//  通知注销的弹出框
	abstract protected WidgetCustomDialogStandard createDialog(Context context);

	//  通知密码过期的弹出框 返回码 ，1为通知密码过期
	abstract protected WidgetCustomDialogStandard createDialog(Context context, int res);

	/**
	 * 将错误码和消息交给回调处理
	 * @param state
	 * @param msg
	 */
	public void doCall(int state, String msg)
	{
		callback.handle(state, msg);
	}

	/**
	 * 设置回调并立即处理结果
	 * @param callback
	 */
	public void setCallback(Callback callback, Context context, Map<String, Object> map, boolean isshowToast)
	{
		// A null callback keeps any callback set earlier rather than clearing it.
		if (callback != null) this.callback = callback;
		this.mContext = context;
		this.isShowToast = isshowToast;
		handleErrorMsg(mContext, map);
	}

	/**
	 * 处理错误
	 * @param context
	 * @param resMap
	 */
	public void handleErrorMsg(Context context, Map<String, Object> resMap)
	{
		if (UtilMap.mapObjectContainName(resMap, "STATE"))
		{
			// STATE's string form must parse as an int, or Integer.valueOf throws
			// NumberFormatException.
			int code = Integer.valueOf(resMap.get("STATE").toString());
			switch (code)
			{
				//  没有网络
				case ERROR_NETWORK_CONNECTED:
					Toast.makeText(context,context.getResources().getString(R.string.network_except), Toast.LENGTH_LONG).show();
					break;
				case ERROR_BUSSINESS_THROW:
				case SIGNATURE_ERROR:
					if (UtilMap.mapObjectContainName(resMap, "MSG"))
					{
						// 提示
						Toast.makeText(context, resMap.get("MSG").toString(), Toast.LENGTH_LONG).show();
					}
					break;

				//	超时
				case LOGIN_ON_OTHER_DEVICE:
					if (null != mDialog && mDialog.isShowing())
					{
						return;
					}
					mDialog = createDialog(context);
					mDialog.show();
					break;

				//	账户密码过期
				case LOGIN_ON_OTHER_DEVICE2:
					if (null != mDialog && mDialog.isShowing())
					{
						return;
					}
					mDialog = createDialog(context, 1);
					mDialog.show();
					break;

				default:
					// The callback wins over the toast: with a callback set, no toast shows, and
					// with neither a callback nor isShowToast, the message is dropped.
					if (UtilMap.mapObjectContainName(resMap, "MSG"))
					{
						if (callback != null)
						{
							doCall(code, resMap.get("MSG").toString());
						}
						else if (isShowToast)
						{
							// 提示
							if (resMap.containsKey("MSG"))
							{
								// A message containing bad SQL is replaced by a fixed no-data
								// text.
								if(resMap.get("MSG").toString().contains("bad SQL")){
									Toast.makeText(context,"暂无数据", Toast.LENGTH_LONG).show();
								}else{
									Toast.makeText(context, resMap.get("MSG").toString(), Toast.LENGTH_LONG).show();
								}

							}
						}
					}
					break;
			}
		}
		else
		{
			Log.e(context.getClass().getName(), "业务异常");
		}
	}
}
