/*
 * Shows full-screen confirmation popups for leaving the app and for logging out. The current
 * activity, the popup and the logout task sit in static fields shared by both dialogs. Confirming
 * the exit popup ends the app through ATradeApp.exit. Confirming the logout popup starts an
 * AsyncTask that asks the server to clear its cache; on success it wipes the trade login, opens
 * the news screen and finishes the activity. References are dropped only once the popup is closed
 * and no task is running, so a pending result still has an activity to use.
 */
package com.quarilia.gxtw.commons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.quarilia.commons.GlobalConfig;
import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.json.UtilJSON;
import com.quarilia.commons.util.preferences.UtilPreferences;
import com.quarilia.commons.util.string.UtilString;
import com.quarilia.commons.util.toast.UtilToast;
import com.quarilia.data.CommonAdapter;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.news.TWAtyNews;

import java.util.HashMap;
import java.util.Map;

/**
 * 弹出框
 *
 */
public class DialogExit {
    /**
     * Activity of the popup shown last; the toasts and the logout result use it.
     */
    private static Activity mContext;
    private static final String TAG = Log.makeTag(DialogExit.class, true);
    private static ClearServerCacheTask mClearServerCacheTask;
    /**
     * Only one popup is tracked; showing another one replaces this reference.
     */
    private static PopupWindow popupwindow;

    /**
     * <p>Description: 显示退出对话框
     *
     * @param context void
     */
    public static void showExitDialog(Activity context) {
        mContext = context;

        // 加载布局
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popContent = li.inflate(R.layout.dialog_exit, null, true);

        ImageButton cancle = (ImageButton) popContent.findViewById(R.id.exit_bt_cancle);
        ImageButton sure = (ImageButton) popContent.findViewById(R.id.exit_bt_sure);

        // 焦点默认在取消按钮上
        cancle.requestFocus();
        
        // 取消按钮的点击事件  
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing fires the dismiss listener, which releases the static references once
                // nothing is running.
                if (null != popupwindow && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                }
            }
        });

        // 确认按钮的点击事件  
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while the popup is showing, so a click that arrives after dismissal
                // does nothing.
                if (null != popupwindow && popupwindow.isShowing()) {
                    ATradeApp.getInstance().exit();
                }
            }
        });
        
        // Full screen and focusable so it takes input ahead of the activity. The non-null
        // background drawable is what lets the back key and outside touches dismiss it.
        popupwindow = new PopupWindow(popContent, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
        popupwindow.setBackgroundDrawable(new BitmapDrawable());
        popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                releaseIfClosed();
            }
        });
        // Anchored to its own content view and centred; the anchor only supplies the window token.
        popupwindow.showAtLocation(popContent, Gravity.CENTER, 0, 0);
        popupwindow.update();
    }

    /**
     * <p>Description: 注销
     *
     * @param context void
     */
    public static void showLogoutDialog(Activity context) {
        mContext = context;

        // 加载布局
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popContent = li.inflate(R.layout.dialog_logout, null, true);

        ImageButton cancle = (ImageButton) popContent.findViewById(R.id.logout_bt_cancle);
        ImageButton sure = (ImageButton) popContent.findViewById(R.id.logout_bt_sure);

        // 焦点默认在取消按钮上
        cancle.requestFocus();

        // 取消按钮的点击事件  
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != popupwindow && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                }
            }
        });

        // 确认按钮的点击事件  
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same showing check as the exit dialog; the request starts only from a visible
                // popup.
                if (null != popupwindow && popupwindow.isShowing()) {
                    startClearServerCache();
                }
            }
        });

        popupwindow = new PopupWindow(popContent, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
        popupwindow.setBackgroundDrawable(new BitmapDrawable());
        popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                releaseIfClosed();
            }
        });
        popupwindow.showAtLocation(popContent, Gravity.CENTER, 0, 0);
        popupwindow.update();
    }

	/**
	 * <p>Description: 信息提示
	 *
	 * @param text void
	 */
    private static void showToast(String text) {
        UtilToast.show(mContext, text, Toast.LENGTH_SHORT);
    }
    
    /**
     * 信息提示
     *
     * @param id void
     */
    private static void showToast(int id) {
        UtilToast.show(mContext, id, Toast.LENGTH_SHORT);
    }

	/**
	 * <p>Description: 清除服务器缓存
	 */
	private static void startClearServerCache() {
		// Created lazily and kept static so a second tap can see that a request is already
		// running.
		if (null == mClearServerCacheTask) {
			mClearServerCacheTask = new ClearServerCacheTask();
		}
		if (isNetworkAvailable(mContext)) {
			// An AsyncTask can execute once. A PENDING task is started, a RUNNING one only shows a
			// toast so a double tap sends no second request, and a FINISHED one is replaced by a
			// new task before executing.
			if (mClearServerCacheTask.getStatus() == AsyncTask.Status.PENDING) {
				mClearServerCacheTask.execute();
			} else if (mClearServerCacheTask.getStatus() == AsyncTask.Status.RUNNING) {
				showToast("请稍后，正在请求...");
			} else if (mClearServerCacheTask.getStatus() == AsyncTask.Status.FINISHED) {
				mClearServerCacheTask = new ClearServerCacheTask();
				mClearServerCacheTask.execute();
			}
		} else {
			// Without a network only a toast is shown, and the popup stays open for another try.
			showToast(R.string.network_except);
		}
	}

    private static class ClearServerCacheTask extends AsyncTask<Void, Void, Map<String, Object>> {
        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            // The request carries the trade password index, the app signature and an empty MODE.
            Map<String, String> requestMap = new HashMap<String, String>();
            requestMap.put("PWDINDEX", ATradeApp.TRADE_USER_INFO.getPwdIndex());
            requestMap.put("SIGNATURE", ATradeApp.SIGNATURE);
            requestMap.put("MODE", "");
            return new CommonAdapter(GlobalConfig.REQUEST_ADDRESS).clearServerCache(requestMap);
        }

        @Override
        protected void onPostExecute(Map<String, Object> rstMap) {
            super.onPostExecute(rstMap);
            Log.d(TAG, UtilJSON.formatJson(rstMap.toString(), "  "));
            // On success the trade login and the saved trade password are removed, so the next
            // trade action needs a new login.
            if (UtilCommon.isSuccessful(rstMap)) {
            	// 登出成功后同时清除登录信息，
            	// 新的登录活动需要重新登录
            	ATradeApp.TRADE_USER_INFO.clearLoginInfo();
				UtilPreferences.removeKey(mContext,"tradepwdoriginal");
            	
                // 跳入缺省页
                Intent intent = new Intent();
                intent.setClass(mContext, TWAtyNews.class);
                mContext.startActivity(intent);
                // The task still reports RUNNING while onPostExecute runs, so releaseIfClosed,
                // triggered by this dismiss, keeps the references; the check below clears them.
                popupwindow.dismiss();
                mContext.finish();
            } else {
            	Toast.makeText(mContext, getResultMsg(rstMap, "登出失败,请重试"), Toast.LENGTH_LONG).show();
            }
            // On failure the popup is still showing, so the activity and popup are kept for a
            // retry; otherwise both are released here.
            if (null == popupwindow || !popupwindow.isShowing()) {
                popupwindow = null;
                mContext = null;
            }
        }
    }

    private static boolean isNetworkAvailable(Context context) {
		return UtilCommon.isNetworkAvailable(context);
    }

    /**
     * Clears the static references only when the popup is gone and no logout request is running.
     * For example, cancelling during a request keeps mContext so onPostExecute can still toast or
     * navigate.
     */
    private static void releaseIfClosed() {
        if ((null == popupwindow || !popupwindow.isShowing())
                && (null == mClearServerCacheTask || mClearServerCacheTask.getStatus() != AsyncTask.Status.RUNNING)) {
            popupwindow = null;
            mContext = null;
        }
    }

	/**
	 * <p>Description: 返回消息
	 *
	 * @param map
	 * @param rstStr
	 * @return String
	 */
	private static String getResultMsg(Map<String, Object> map, String rstStr) {
		// Returns the server's MSG unless it is blank. For example, an MSG of "" gives the
		// fallback "登出失败,请重试".
		return !UtilString.isBlank(map.get("MSG").toString()) ? map.get("MSG").toString() : rstStr;
	}
}
