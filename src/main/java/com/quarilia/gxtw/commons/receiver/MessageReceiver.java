/*
 * Handles push SDK callbacks. When a notification is shown, it saves a record through
 * NotificationService and broadcasts an update intent. When one is clicked, it turns the JSON
 * custom content into a map, opens a news detail screen or the message list, and updates the
 * stored record by message id. Register, unregister and tag results and text messages are only
 * logged.
 */
package com.quarilia.gxtw.commons.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.quarilia.commons.entity.SerializableMap;
import com.quarilia.gxtw.activity.mine.TWAtyMineMsgList;
import com.quarilia.gxtw.activity.news.TWAtyNewsDetail;
import com.quarilia.xg.common.NotificationService;
import com.quarilia.xg.po.XGNotification;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信鸽推送广播接收器
 * 
 */
public class MessageReceiver extends XGPushBaseReceiver {
	public static final String LogTag = "TPushReceiver";
	/**
	 * One intent is reused for every broadcast sent after a notification record is saved, so
	 * receivers registered for this action can reload.
	 */
	private Intent intent = new Intent(
			"com.qq.xgdemo.activity.UPDATE_LISTVIEW");

	private void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Stores each displayed notification with status "1" and the current local time formatted as
	 * yyyy-MM-dd HH:mm:ss.
	 */
	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult notifiShowedRlt) {
		if(context==null||notifiShowedRlt==null ){    
			return;
		}
		XGNotification xgnotification = new XGNotification();
		xgnotification.setMsg_id(notifiShowedRlt.getMsgId());
		xgnotification.setTitle(notifiShowedRlt.getTitle());
		xgnotification.setStatus("1");
		xgnotification.setContent(notifiShowedRlt.getContent());
		xgnotification.setNotificationActionType(notifiShowedRlt.getNotificationActionType());
		xgnotification.setActivity(notifiShowedRlt.getActivity());
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
		xgnotification.setUpdate_time(date);       
		xgnotification.setCustom_content(notifiShowedRlt.getCustomContent());
		NotificationService.getInstance(context).save(xgnotification);
		context.sendBroadcast(intent);
	}
	
	/**
	 * Error code 0 means success; the outcome is only logged.
	 */
	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		if (context == null) {
			return;
		}

		String text = "";
		if (errorCode == 0) {
			text = "反注册成功";
		} else {
			text = "反注册失败" + errorCode;
		}
		Log.d(LogTag, text);

	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "\"设置成功";
		} else {
			text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
		}
		Log.d(LogTag, text);

	}

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "\"删除成功";
		} else {
			text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
		}
		Log.d(LogTag, text);

	}

	// 通知被点击或清除
	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = null;
		
		Log.e(LogTag, "get message value:" + message.toString());
		String content = message.getCustomContent();
		Log.e(LogTag, "get customContent value:" + content);
		// 0: 通知被点击
		if (message.getActionType() == 0L) {
			
			// Action type 0 is a click. FLAG_ACTIVITY_NEW_TASK is required because a receiver's
			// context is not an activity.
			Intent intentnews = new Intent();
			Bundle bundle = new Bundle();
			
			Map<String, String> map = new HashMap<String, String>();
    		
			// Each top-level JSON field becomes a string entry. On a JSON error the entries read
			// so far are kept, so the map may be partial or empty.
			if (content != null && content.length() != 0) {
	    		try {      
	    			JSONObject object = new JSONObject(content);    
	    			Iterator<String> it = object.keys();               	

	    			while (it.hasNext()) {
	    				String key = it.next(); 
	    				String value = object.getString(key);
	    				Log.e(LogTag, "customContent---" + key + ":" + value);
	    				map.put(key, value);
	    			}
	    		} catch (JSONException e) {			
	    			e.printStackTrace();
	    		}
	    	}

			// A notification with app_news_id opens the news detail screen, with ZX_KEY set to the
			// id minus its first three characters; for example, "abc1024" gives "1024". The id
			// therefore needs at least three characters. Without that key, the message list opens
			// with an empty bundle.
			if (map.containsKey("app_news_id")) {
    			map.put("ZX_KEY", map.get("app_news_id").substring(3));     	  
    			Log.e("xguardian", "app_news_id---" + map.get("app_news_id") + ";zx_key---" + map.get("ZX_KEY"));
    			map.put("TITLE", message.getTitle());
    			SerializableMap serializableMap = new SerializableMap();  
                serializableMap.setMap(map);
                // The receiving screen must read the map under the newsDetailIntentBundle key.
                bundle.putSerializable("newsDetailIntentBundle",serializableMap);
    			intentnews.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			intentnews.setClass(context, TWAtyNewsDetail.class);  			    	
    		} else {
    			intentnews.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			intentnews.setClass(context, TWAtyMineMsgList.class);
    		}
			intentnews.putExtras(bundle);
			context.startActivity(intentnews);  
  
			text = "通知被打开 :" + message;
			// Uses the same message id that onNotifactionShowedResult saved.
			NotificationService.getInstance(context).updateStatus(message.getMsgId());

			
		// 2: 通知被清除
		} else if (message.getActionType() == 2L) {
			// Action type 2 means the notification was cleared, and only sets log text; any other
			// type leaves text null.
			text = "通知被清除 :" + message;
			
		}
		message.getActivityName();
		// 获取自定义key-value
		if (content != null && content.length() != 0) {
			// Parses the content again, for every action type, only to log the "key" field and
			// each entry.
			try {
				JSONObject obj = new JSONObject(content);
				if (!obj.isNull("key")) {
					String value = obj.getString("key");
					Log.e(LogTag, "get custom value:" + value);
				}
				Iterator<String> it = obj.keys();
				while (it.hasNext()) {
					String key = it.next(); //key
					String value = obj.getString(key);
					Log.e(LogTag, "customContent---" + key + ":" + value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.d(LogTag, text);
	}

	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		// The token is read into a local and not kept.
		if (errorCode == 0) {
			text = message + "注册成功";
			
			// 在这里拿token
			String token = message.getToken();
			
		} else {
			text = message + "注册失败，错误码：" + errorCode;
		}
		Log.d(LogTag, text);
	}


	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		// Text messages are neither shown nor stored; only the message and the custom "key" field
		// are logged.
		String text = "收到消息:" + message.toString();	    		
		// 获取自定义key-value
		String customContent = message.getCustomContent();
		if (customContent != null && customContent.length() != 0) {
			try {
				JSONObject obj = new JSONObject(customContent);
				if (!obj.isNull("key")) {
					String value = obj.getString("key");
					Log.d(LogTag, "get custom value:" + value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.d(LogTag, text);	   	    	 	    	
	}
}
