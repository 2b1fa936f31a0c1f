/*
 * Turns system "close system dialogs" broadcasts into Home-key callbacks. A single shared
 * instance, created lazily by getInstance, holds the application context, an intent filter for
 * ACTION_CLOSE_SYSTEM_DIALOGS and one inner receiver. startWatch registers that receiver on the
 * application context and stopWatch unregisters it, so the two calls must be paired. On each
 * broadcast the receiver reads the "reason" extra: "homekey" goes to onHomePressed and
 * "recentapps" goes to onHomeLongPressed of whatever listener is set at that moment.
 */
package com.quarilia.commons.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class UtilHomeWatcher // 监听容器
{
    static final String TAG = "HomeWatcher";
    private Context mContext;
    private IntentFilter mFilter;  
    private OnHomePressedListener mListener;  
    private InnerRecevier mRecevier;  

    /**
     * Shared instance, created on the first getInstance call and reused afterwards, so the context
     * passed to later calls is ignored.
     */
    private static UtilHomeWatcher mUtilHomeWatcher;
    
    private UtilHomeWatcher(Context context)  
    {  
        // Keeps the application context rather than the caller's, so the shared instance does not
        // hold an activity and registration is tied to the application.
        mContext = context.getApplicationContext();  
        mRecevier = new InnerRecevier();  
        //  创建过滤对象
        mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);  
    }   
    
    public static UtilHomeWatcher getInstance(Context context)
    {
    	if (mUtilHomeWatcher == null)
    	{
    		mUtilHomeWatcher = new UtilHomeWatcher(context);
    	}
    	return mUtilHomeWatcher;
    }
    
    //     设置监听
    public void setOnHomePressedListener(OnHomePressedListener listener)  
    {  
    	mListener = listener;  
    }  
    
    //     开始监听，注册广播
    public void startWatch() 
    {  
        if (mRecevier != null) 
        {  
            mContext.registerReceiver(mRecevier, mFilter);  
        }  
    }  

    //     停止监听，注销广播
    public void stopWatch() 
    {  
        if (mRecevier != null) 
        {  
            // Android throws IllegalArgumentException when unregistering a receiver that is not
            // registered, so call this only after startWatch.
            mContext.unregisterReceiver(mRecevier);  
        }  
    }  

    //     广播接收者
    class InnerRecevier extends BroadcastReceiver
    {  
        final String SYSTEM_DIALOG_REASON_KEY = "reason";  
        final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";  
        final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";  
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";  
   
        @Override  
        public void onReceive(Context context, Intent intent) 
        {  
            String action = intent.getAction();  
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) 
            {
            	//　Home键
            	String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);  
                 // Broadcasts without a reason extra are dropped silently; other reasons such as
                 // "globalactions" are logged but produce no callback.
                 if (reason != null)
                 {  
                     Log.i(TAG, "action:"+action+",reason:"+reason);  
                     // The listener is read at broadcast time, so setting it after startWatch
                     // still takes effect; with none set, nothing is called.
                     if (mListener != null)
                     {  
                         if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) 
                         {  
                        	 //     短按Home键
                             mListener.onHomePressed();  
                         }  
                         else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS))
                         {  
                        	 //     长按Home键 或者 activity切换键
                             mListener.onHomeLongPressed();  
                         }  
                     }  
                 }  
            }  
          }  
    }  

    //定义监听接口
    public interface OnHomePressedListener 
    {  
        public void onHomePressed();
        public void onHomeLongPressed();
    }  
}
