/*
 * Holds process-wide state for the app as public static fields and fills them when the application
 * is created. onCreate registers a push notification callback only in the main process, stores the
 * singleton, installs the crash handler, and creates empty user objects and the category list. It
 * then calls initSerURLAndVersion, which reads string resources and saved preferences into those
 * fields. Screens read the statics directly and register through addActivity so that exit can
 * finish them all before ending the process. exitLogin clears login fields on both user objects
 * and needs the singleton to be set.
 */
package com.quarilia.gxtw;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.quarilia.commons.entity.EntyApp;
import com.quarilia.commons.entity.UserInfo;
import com.quarilia.commons.util.preferences.UtilPreferences;
import com.quarilia.gxtw.commons.constants.ConstantsGxtw;
import com.quarilia.gxtw.commons.entity.TwUserInfo;
import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushNotifactionCallback;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ATradeApp extends Application implements ConstantsGxtw {
	/** 程序单体对象 */
	private static ATradeApp mAppInstance;

	/** 服务器地址 */
	public static String SERVER;

	/**PUSH服务器地址*/
	public static String PUSH_SERVER;

	/**消息推送服务器地址*/
	public static String MSG_PUSH_SERVER;

	/** app配置文件 */
	public static EntyApp mAppMode;

	/** 首次安装 */
	public static boolean isFirstInstall;

	/** 是否更新app提示 */
	public static boolean HAS_UPDATE_TIP = false;

    public static String SIGNATURE;

	/**
	 * 标记交易是否开市,true：开市，false：休市
	 *
	 */
	public static boolean isTradeOpen = false;

	/**
	 * 标记交易是否开启手势密码，true：开启，false：不开启
	 *
	 */
	public static boolean isTradeOpenGesture = false;

	/**
	 * 标记用户是否验证实名
	 *
	 */
	public static boolean hasRealNameXg = false;

	/** 时间显示开始年份 */
	public static int BEGIN_YEAR;

	/** APP模式 */
	public static String ATRADE_PATTERN = "GT";

	/**交易开始日期*/
	public static String ATRADE_FDATE;

	/** 是否debug模式 */
	public static Boolean DEBUG;

	/**用户类*/
	public static TwUserInfo USER_INFO;

    /**交易账号用户信息类*/
    public static UserInfo TRADE_USER_INFO;

	/** 是否买入价买入 */
	public static String isTradePriceLink;

	/** 标记应用是否在前台 */
	public static boolean isActive;

	/** 默认顶部按钮显示个数 */
	public static int mIntDefaultMenuNum = 15;

	/** 版本名 */
	public static String VERSIONNAME;

	/** App日志目录名称 */
	public static final String APP_CACAHE_DIRNAME = "android/com.quarilia";

	/** 各市场信息-二级会员号 */
	public static List<Map<String, Object>> mListMarketCate;

	/** 各市场代码信息-四级会员号 */
	public static ArrayList<Map<String, String>> mListSubType;

	/** 各市场各品种代码信息-自选表 */
	public static List<Map<String, String>> mListMapWares;

	/** 栏目列表 */
	public static List<Map<String, String>> mListCategories;

	/** 各品种交易时间段信息 */
	public static Map<String, Object> mMAapWareTradeTimes;

	@Override
	public void onCreate() {
		super.onCreate();
		// The push callback is set only when this process's id and name match an entry whose name
		// equals the package name, so other processes of the same app skip it.
		if(isMainProcess()){
			XGPushManager.setNotifactionCallback(new XGPushNotifactionCallback() {

				@Override
				public void handleNotify(XGNotifaction notifaction) {
					Log.i("test", "处理信鸽通知："+ notifaction);
					// 获取标签、内容、自定义内容
					notifaction.getTitle();
					notifaction.getContent();
					notifaction.getCustomContent();
					notifaction.doNotify();
				}
			});
		}

		// The instance is stored early because exitLogin reaches the base context through
		// getInstance, which returns null before this line.
		mAppInstance = this;
		// 初始化崩溃处理
		CrashHanlder.getInstance().init(this);
		// Both user objects must exist before initSerURLAndVersion runs, since it calls their
		// setters for saved keys; mListCategories starts empty so screens can check its size
		// without a null check.
		USER_INFO = new TwUserInfo();
        TRADE_USER_INFO = new UserInfo();
		mListCategories = new ArrayList<Map<String, String>>();
		// 初始化服务器地址，版本名等
		initSerURLAndVersion(ATradeApp.this);
	}


	/**
	 * 初始化请求的URL地址和版本名
	 *
	 * */
	public static void initSerURLAndVersion(Context context) {
		// 版本名和是否debug模式
		VERSIONNAME = context.getString(R.string.versionName);
		DEBUG = getDebug(context.getString(R.string.debug));
		// Integer.valueOf throws NumberFormatException if the begin_year resource is not a plain
		// integer, which would stop application start-up.
		BEGIN_YEAR = Integer.valueOf(context.getString(R.string.begin_year));

		// PUSH服务器地址
		MSG_PUSH_SERVER = context.getResources()
				.getStringArray(R.array.msg_push_server)[0];

		// 是否外围交易价买入
		if (UtilPreferences.getString(context, "isTradePriceLink") != null) {
			// A saved value wins, even an empty one; only a missing key falls back to the string
			// "true".
			isTradePriceLink = UtilPreferences.getString(context, "isTradePriceLink");
		} else {
			isTradePriceLink = "true";
		}
		
		// 交易登录用户信息
		if (UtilPreferences.getString(context, "username") != null) {
			USER_INFO.setUserName(UtilPreferences.getString(context, "username"));
		}
		if (UtilPreferences.getString(context, "nickname") != null) {
			USER_INFO.setNickName(UtilPreferences.getString(context, "nickname"));
		}
		if (UtilPreferences.getString(context, "usernum") != null) {
			USER_INFO.setUserNum(UtilPreferences.getString(context, "usernum"));
		}
		// Unlike the other keys, an empty saved trade id is skipped as well as a missing one, so
		// USER_INFO's trade id is left unchanged.
		if(UtilPreferences.getString(context, "tradeId") != null && !"".equals(UtilPreferences.getString(context, "tradeId"))) {
			USER_INFO.setTradeId(UtilPreferences.getString(context, "tradeId"));
		}
		if (UtilPreferences.getString(context, "pwdoriginal") != null) {
			USER_INFO.setPwdOriginal(UtilPreferences.getString(context, "pwdoriginal"));
		}
		if (UtilPreferences.getString(context, "pwdindex") != null) {
			USER_INFO.setPwdIndex(UtilPreferences.getString(context, "pwdindex"));
		}
		if (UtilPreferences.getString(context, "txurl") != null) {
			USER_INFO.setTxUrl(UtilPreferences.getString(context, "txurl"));
		}

        /** 交易账号登录信息 **/
		if (UtilPreferences.getString(context, "tradeusername") != null) {
			TRADE_USER_INFO.setUserName(UtilPreferences.getString(context, "tradeusername"));
		}
		if (UtilPreferences.getString(context, "tradepwdoriginal") != null) {
            TRADE_USER_INFO.setPwdOriginal(UtilPreferences.getString(context, "tradepwdoriginal"));
		}

		// 初始化默认提交的数量-手，未设置时默认为1手
		if (UtilPreferences.getString(context, "DEFAULT_ORDER_NUM") == null) {
			// The default is written only when the key is absent, so a value the user already
			// chose is kept; for example, a missing key becomes "1" and later reads return "1".
			UtilPreferences.putString(context, "DEFAULT_ORDER_NUM", "1");
		}

		// 未设置时默认为0
		if (UtilPreferences.getString(context, "DEFAULT_CHANGE_NUM") == null) {
			UtilPreferences.putString(context, "DEFAULT_CHANGE_NUM", "0");
		}

		// APP模式
		mAppMode = EntyApp.newInstance(context);
		mAppMode.setAPP_NAME(context.getString(R.string.app_name));
	}



	/**
	 * 判断当前程序是否是DeBug模式
	 *
	 * @return true:是--false：否
	 */
	private static boolean getDebug(String debug) {
		// Only the exact resource text "true" turns debug on; any other text, such as "TRUE",
		// gives false.
		if ("true".equals(debug)) {
			return true;
		}
		return false;
	}

	 /**
	 * 静态单例返回ATradeApp实例
	 *
	 * @return
	 */
	public static ATradeApp getInstance() {
		// Returns null until onCreate has run.
		return mAppInstance;
	}

	/**
	 * 程序终止的时候执行
	 *
	 *
	 */
	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * 低内存的时候执行
	 *
	 *
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	/** 用于存放Activity的列表 */
	private LinkedList<Activity> mActivityList = new LinkedList<Activity>();

	/**
	 * 用以添加Activity
	 *
	 * @param activity
	 *            Activity对象
	 */
	public void addActivity(Activity activity) {
		// Activities stay in this list until the process ends, because nothing in this class
		// removes them.
		mActivityList.add(activity);
	}

	/**
	 * 退出登录并退出程序
	 *
	 */
	public void exit() {
		// Login state is cleared first, then each registered activity is finished, and
		// System.exit(0) ends the process so no static state survives.
		exitLogin();
		for (Activity activity : mActivityList) {
			activity.finish();
		}
		System.exit(0);
	}

	/**
	 * 退出登录
	 *
	 */
	public static void exitLogin() {
		// Only the user name and password index of USER_INFO are cleared, and only
		// tradepwdoriginal is removed from preferences. The saved username is therefore reloaded
		// by initSerURLAndVersion on the next start.
		USER_INFO.setUserName(null);
		USER_INFO.setPwdIndex(null);
        UtilPreferences.removeKey(getInstance().getBaseContext(), "tradepwdoriginal");

        TRADE_USER_INFO.setUserName(null);
        TRADE_USER_INFO.setPwdOriginal(null);
	}

	/**
	 * 判断app是否运行在main进程
	 *
	 * @return
	 */
	public boolean isMainProcess() {
		// A process with the same pid but a different process name returns false, as does an empty
		// process list.
		List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager)getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
		String pckName = getPackageName();
		int myPid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processes){
			if (info.pid == myPid && pckName.equals(info.processName)){
				return true;
			}
		}
		return false;
	}
}
