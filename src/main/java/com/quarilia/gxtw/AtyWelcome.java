/*
 * Runs the app's startup screen: it finds usable servers, registers the phone, loads shared
 * startup data, and then moves to the next screen. onCreate sets up analytics and push, then
 * probes every configured protocol address and push address in parallel; the first reachable one
 * of each becomes the app-wide address. Once both are chosen, doRegist stores device details and
 * registers the phone on a worker thread, and handleMsg receives the reply on the main thread. On
 * success it stores the signature and starts four AsyncTasks that fill static ATradeApp fields.
 * The ad task waits for the other three through shared flags before it picks an ad or forwards to
 * the news or column-choice screen.
 */
package com.quarilia.gxtw;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.quarilia.commons.GlobalConfig;
import com.quarilia.commons.base.activity.AtyBase;
import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.entity.EntyPhoneInfo;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.UtilServerIP;
import com.quarilia.commons.util.map.UtilMap;
import com.quarilia.commons.util.number.UtilNumber;
import com.quarilia.commons.util.preferences.UtilPreferences;
import com.quarilia.commons.widget.dialog.WidgetCustomDialogStandard;
import com.quarilia.data.CommonAdapter;
import com.quarilia.gxtw.activity.ad.AtyAdShow;
import com.quarilia.gxtw.activity.market.MarketsAdapter;
import com.quarilia.gxtw.activity.news.NewsAdapter;
import com.quarilia.gxtw.activity.news.TWAtyNews;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.gxtw.data.GxtwMsgHttpAdapterAPI;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.cache.CacheManager;
import com.tencent.stat.MtaSDkException;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatReportStrategy;
import com.tencent.stat.StatService;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 欢迎页：选择服务器、注册手机、获取行情分类、交易时间段、资讯分类和广告信息
 */
public class AtyWelcome extends AtyBase {

	private final static String TAG = Log.makeTag(AtyWelcome.class, true);

	/**
	 * Shared by every CheckLineTask thread through formatNow, so it is only used while holding its
	 * own lock.
	 */
	public static SimpleDateFormat df = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss:SSS");

	/**
	 * Locking on df keeps the parallel address probes from formatting through the same
	 * SimpleDateFormat at once, since that class keeps working state while it formats.
	 */
	private static String formatNow() {
		synchronized (df) {
			return df.format(new Date());
		}
	}

	/**
	 * Downloaded ad pictures are cached here under the last path segment of their URL, so two URLs
	 * ending in the same file name share one cached file.
	 */
	private static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/download_quarilia/";// 存放照片的文件夹

	/**
	 * The what code that the registration thread puts on its Message and that handleMsg checks
	 * for.
	 */
	private static final int REGISTER_SYSTEM = 11111;// 注册手机

	/**
	 * Each task field here is managed by its matching getter method: a PENDING task is run, a
	 * RUNNING one is left alone, and a FINISHED one is replaced, because an AsyncTask instance can
	 * execute only once.
	 */
	private GetAdPicNewsAsyncTask mGetAdPicNewsAsyncTask;

	private GetAdPicToLocalAsyncTask mGetAdPicToLocalAsyncTask;

	private GetNewsCategoriesAsyncTask mTaskGetNewsCategories;

	/**
	 * Read from preferences in doRegist and consulted in handleMsg when the server's AGREEFLAG is
	 * "B".
	 */
	private Boolean isOncePopupAgreeFlag;

	private TelephonyManager mTm;

	/* 手机注册信息 */
	private String mBrand;
	/**
	 * Device details gathered in doRegist; each is also written to preferences under its field
	 * name and then sent in the EntyPhoneInfo registration request.
	 */
	private String mModel;
	private String mOs;
	private String mOsVersion;
	private String mOsid;
	private String mResolution;
	private String mMidu;
	private String mUqid;
	private String appVersion;

	/**
	 * Set by GetAdPicNewsAsyncTask from the randomly chosen ad and read by
	 * GetAdPicToLocalAsyncTask, so they must be assigned before the download task starts.
	 */
	private String mStrAdTitle;
	private String mStrPicUrl;
	private String mStrPicClickUrl;
	private DisplayMetrics metric;

	private GetMarketsCategoriesAsyncTask mGetMarketsCategoriesAsyncTask;
	private GetTradeTimeSectionsAsyncTask mGetTradeTimeSectionsAsyncTask;
	/**
	 * Candidate addresses from resources; CheckLineTask reads them by index, and the counters
	 * below are compared with their lengths.
	 */
	private String[] mServerAddressArray;
	private String[] mPushAddressArray;
	/**
	 * An empty string means no address has been chosen yet; the first probe that succeeds fills
	 * it, and later successes then leave it unchanged.
	 */
	private String mServerAddress = "";
	private String mPushAddress = "";
	/**
	 * Set when an address is chosen and cleared right after doRegist, so registration starts once
	 * when both addresses are known.
	 */
	private boolean mGetServerAddressSuccess = false;
	private boolean mGetPushAddressSuccess = false;
	/**
	 * Number of probes that have reported for each list, whether they succeeded or not; once both
	 * counts reach their array lengths, every probe has reported.
	 */
	private int mGetServerAddressCount = 0;
	private int mGetPushAddressCount = 0;
	/**
	 * Created in onCreate on the main thread, so registration results sent from the worker thread
	 * are handled on the UI thread.
	 */
	private Handler mHandler;

	private BindAccount2XgTokenAsyncTask mBindAccount2XgTokenAsyncTask;

	/**
	 * The menu version stored at the last run, or 0 if none was stored; GetNewsCategoriesAsyncTask
	 * compares the server's version against it.
	 */
	private int mIntMenuVersion = 0;

	/**
	 * Set on the main thread by the market, trade-time and news tasks; GetAdPicNewsAsyncTask polls
	 * them from its background thread to decide when to stop waiting.
	 */
	private boolean isMarketCateOk;
	private boolean isTradeTimeOk;
	private boolean isNewsCateOk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
		// 获取当前菜单版本号
		if (UtilPreferences.hasString(AtyWelcome.this, "MENU_VERSION")) {
			// The stored value is the one GetNewsCategoriesAsyncTask saved from the server; for
			// example, a stored "3" means a later server version of 4 clears the cached channel
			// lists.
			mIntMenuVersion = Integer.valueOf(UtilPreferences.getString(AtyWelcome.this, "MENU_VERSION"));
		}
		// 初始化腾讯云分析
		initMtaConfig();
		// 初始化信鸽推送部分
		initXgConfig();
		// The handler must exist before the probes start, because doRegist runs after they finish
		// and its thread posts its result to mHandler.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				handleMsg(msg);
			}

		};
		// 检测网络并选择服务器地址
		checkNetForServerAddress();
	}

	/**
	 * 注册手机
	 */
	public void doRegist() {
		/* ******* 手机注册(开始) ********* */
		appVersion = getResources().getString(R.string.versionName);

		// 读取是否勾选免责协议
		isOncePopupAgreeFlag = UtilPreferences.getBoolean(this, "FIRSTAGREEFLAG");

		// The check below repeats the network test because doRegist runs only after the address
		// probes finish.
		mTm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (!isNetworkAvailable(this)) {
			// 退出系统
			exitSys("网络不可用，请检查后重试！");
		} else {
			mBrand = android.os.Build.BRAND;
			UtilPreferences.putString(AtyWelcome.this, "mBrand", mBrand);

			mModel = android.os.Build.MODEL;
			UtilPreferences.putString(AtyWelcome.this, "mModel", mModel);

			mOs = "Android";
			UtilPreferences.putString(AtyWelcome.this, "mOs", mOs);

			mOsVersion = android.os.Build.VERSION.RELEASE;
			UtilPreferences.putString(AtyWelcome.this, "mOsVersion", mOsVersion);

			metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			// Width and height in pixels, for example "1080x1920".
			mResolution = metric.widthPixels + "x" + metric.heightPixels;
			UtilPreferences.putString(AtyWelcome.this, "mResolution", mResolution);

			// The display density factor as a string, for example "3.0".
			mMidu = metric.density + "";
			UtilPreferences.putString(AtyWelcome.this, "mMidu", mMidu);

			mUqid = mTm.getDeviceId();
			UtilPreferences.putString(AtyWelcome.this, "mUqid", mUqid);

			mOsid = android.os.Build.ID;
			UtilPreferences.putString(AtyWelcome.this, "mOsid", mOsid);

			// The registration request is blocking network work, so it runs on its own thread, and
			// the resulting map goes back to handleMsg through mHandler.
			Thread registerThread = new Thread() {
				@Override
				public void run() {
					Message msg = mHandler.obtainMessage(REGISTER_SYSTEM);
					EntyPhoneInfo phoneInfo = new EntyPhoneInfo(mBrand, mModel, mOs, mOsVersion, "4.7", mResolution, mMidu, mUqid, mOsid, appVersion, "A");
					CommonAdapter commonAdapter = new CommonAdapter(GlobalConfig.REQUEST_ADDRESS);
					Map<String, Object> tempMap = new HashMap<String, Object>();
					try {
						tempMap = commonAdapter.registerSystem(phoneInfo);
					} catch (Exception e) {
						e.printStackTrace();
						msg.obj = "注册手机发生异常" + e.getMessage();
					}
					// If registerSystem throws, tempMap is still the empty map made above, so
					// handleMsg receives an empty map rather than null.
					msg.obj = tempMap;
					msg.sendToTarget();
				}
			};
			registerThread.start();
		}
		/* ******* 手机注册(结束) ********* */
	}

	/**
	 * 获取服务器IP地址
	 */
	private void checkNetForServerAddress() {
		// With no network the exit dialog is shown and no probes start, so registration never
		// begins.
		if (!isNetworkAvailable(this)) {
			// 退出系统
			exitSys("网络不可用，请检查后重试！");
		} else {
			// 获取访问服务器地址
			mServerAddressArray = getResources().getStringArray(R.array.server);
			// THREAD_POOL_EXECUTOR runs the probes in parallel; the default execute would run them
			// one after another, and a slow address would then hold up the rest.
			for (int i = 0; i < mServerAddressArray.length; i++) {
				new CheckLineTask(i, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

			// 获取推送服务器地址
			mPushAddressArray = getResources().getStringArray(R.array.push_server);
			// Type 1 probes expect each push entry to have the form host:port.
			for (int i = 0; i < mPushAddressArray.length; i++) {
				new CheckLineTask(i, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Besides finishing this screen, the app-wide exit is called so the whole application
		// closes from the startup screen.
		super.onBackPressed();
		// 退出系统
		ATradeApp.getInstance().exit();
	}

	/**
	 * 退出系统
	 * 
	 * @param msg
	 */
	private void exitSys(String msg) {
		// Shows an information dialog; pressing the OK button finishes this activity. More than
		// one failure path can call this, so more than one dialog can appear.
		WidgetCustomDialogStandard.Builder builder = new WidgetCustomDialogStandard.Builder(this);
		builder.setMessage(msg);
		builder.setTitle("信息提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.create().show();
	}

	/**
	 * 初始化MTA配置
	 */
	private void initMtaConfig() {
		// Analytics is configured before the service is started, because initMTAConfig sets the
		// report strategy that startStatService then uses.
		StatService.setContext(this);
		StatService.registerActivityLifecycleCallbacks(this.getApplication()); // 自动追踪Activity页面访问路径及生命周期事件
		// The debug resource string "true" selects the verbose, frequent-report settings; any
		// other value selects release settings.
		String debug = getResources().getString(R.string.debug);
		if ("true".equals(debug)) {
			initMTAConfig(true);
		} else {
			initMTAConfig(false);
		}
		try {
			// The analytics app key comes from the TA_APPKEY meta-data entry in the manifest; a
			// missing package is caught and logged.
			String mta_key = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData
					.getString("TA_APPKEY");
			StatService.startStatService(this, mta_key, "2.3.0");
			StatService.trackCustomEvent(this, "onCreate", "");
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "初始化腾讯云分析时，读取META-DATA发生异常 " + e.getMessage());
			e.printStackTrace();
		} catch (MtaSDkException e) {
			Log.e(TAG, "初始化腾讯云分析发生异常 " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 初始化信鸽推送
	 */
	private void initXgConfig() {
		// The same debug resource as in initMtaConfig controls push debug logging.
		String debug = getResources().getString(R.string.debug);
		// 开启debug模式，方便定位错误，release发布时建议关闭
		if ("true".equals(debug)) {
			XGPushConfig.enableDebug(this, true);
		} else {
			XGPushConfig.enableDebug(this, false);
		}
		// With a logged-in user, push is registered under that user name and the returned token is
		// bound to the account; otherwise registration is anonymous and the token is bound with an
		// empty account.
		if (ATradeApp.USER_INFO != null && ATradeApp.USER_INFO.getUserName() != null) {
			Log.e(TAG, "绑定信鸽账号为：" + ATradeApp.USER_INFO.getUserName());
			XGPushManager.registerPush(this, ATradeApp.USER_INFO.getUserName(), new XGIOperateCallback() {
				@Override
				public void onSuccess(Object data, int flag) {
					Log.e("TPush", "注册信鸽推送成功token:" + data);
					CacheManager.getRegisterInfo(getApplicationContext());
					bindAccount2XgToken(ATradeApp.USER_INFO.getUserName(), data + "");
				}

				@Override
				public void onFail(Object data, int errCode, String msg) {
					Log.e("TPush", "注册信鸽推送失败token:" + data + ", errCode:" + errCode + ",msg:" + msg);
				}
			});
		} else {
			Log.e(TAG, "绑定信鸽账号为匿名");
			XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {
				@Override
				public void onSuccess(Object data, int flag) {
					Log.e("TPush", "注册信鸽推送成功token:" + data);
					CacheManager.getRegisterInfo(getApplicationContext());
					bindAccount2XgToken("", data + "");
				}

				@Override
				public void onFail(Object data, int errCode, String msg) {
					Log.e("TPush", "注册信鸽推送失败token:" + data + ", errCode:" + errCode + ",msg:" + msg);
				}
			});
		}
	}

	/**
	 * handleMessage方法
	 * 
	 * @param msg
	 */
	private void handleMsg(Message msg) {
		// Only REGISTER_SYSTEM messages are handled; msg.obj carries the server's reply map.
		if (msg.what == REGISTER_SYSTEM) {
			// 注册手机
			if (msg.obj != null) {
				@SuppressWarnings("unchecked")
				Map<String, Object> tempMap = (Map<String, Object>) msg.obj;
				if (UtilCommon.isSuccessful(tempMap)) {
					// 注册手机成功
					UtilPreferences.putString(AtyWelcome.this, "GUIDE_PAGE_" + getResources().getString(R.string.releaseDate), "YES");
					// The signature is kept in preferences, in ATradeApp.mAppMode and in
					// ATradeApp.SIGNATURE; the trade-time and ad tasks read the last two, so it
					// must be set before welcomeToActiy starts them.
					if (UtilMap.mapObjectContainName(tempMap, "SIGNATURE")) {
						// 获取交易安全签名
						UtilPreferences.putString(AtyWelcome.this, "SIGNATURE", tempMap.get("SIGNATURE").toString());// 交易安全签名
						ATradeApp.mAppMode.setSIGNATURE(tempMap.get("SIGNATURE").toString());// 交易安全签名
						ATradeApp.SIGNATURE = tempMap.get("SIGNATURE").toString();// 交易安全签名
					}
					if (UtilMap.mapObjectContainName(tempMap, "RISKFLAG")) {
						// 是否进行风险评估
						UtilPreferences.putString(AtyWelcome.this, "RISKFLAG", tempMap.get("RISKFLAG").toString());
					}
					if (UtilMap.mapObjectContainName(tempMap, "COUNTDATE")) {
						ATradeApp.ATRADE_FDATE = tempMap.get("COUNTDATE").toString();
					}
					// The AGREEFLAG value is saved to preferences; each branch below, and a reply
					// without AGREEFLAG, goes on to welcomeToActiy.
					if (UtilMap.mapObjectContainName(tempMap, "AGREEFLAG")) {
						// 是否弹出新增的免责声明文件
						UtilPreferences.putString(AtyWelcome.this, "AGREEFLAG", tempMap.get("AGREEFLAG").toString());
						String strAgreeFlag = tempMap.get("AGREEFLAG").toString();
						if ("A".equals(strAgreeFlag)) {
							welcomeToActiy();
						} else if (!isOncePopupAgreeFlag && "B".equals(strAgreeFlag)) {
							welcomeToActiy();
						} else if ("C".equals(strAgreeFlag)) {
							welcomeToActiy();
						} else {
							welcomeToActiy();
						}
					} else {
						welcomeToActiy();
					}
				} else {
					// When the failed reply has a usable MSG, the server's own text is shown in
					// the exit dialog; otherwise a generic failure text is used.
					if (UtilCommon.isMsgOk(tempMap)) {
						exitSys(tempMap.get("MSG").toString());
					} else {
						exitSys("手机注册服务失败，请检查后重试！");
					}
				}
			} else {
				exitSys("手机注册服务失败，请检查后重试！");
			}
		}
	}

	/**
	 * MTA其他配置项
	 * 
	 * @param debugMode
	 */
	private void initMTAConfig(boolean debugMode) {
		// In debug mode the send strategy is set twice, and the later call leaves PERIOD with a
		// one-minute period in force; events are also flushed to the database every 10 * 1000 ms,
		// which is 10 seconds.
		if (debugMode) {// 开启debug调试，在调用MTA的各项接口时，会在logcat中输出必要的Warning/Error日志信息，以方便开发者更快的发现问题。
			StatConfig.setDebugEnable(true);
			// 实时发送
			StatConfig.setStatSendStrategy(StatReportStrategy.INSTANT);
			StatConfig.setReportEventsByOrder(false);
			StatConfig.setNumEventsCachedInMemory(30);
			// 为了保证事件上报的可靠性（断电等场景），可以启动一个间隔定时器，方便随时能将内存中的数据flush到SQLite数据库（请注意数据量的大小）。
			StatConfig.setFlushDBSpaceMS(10 * 1000);
			StatService.flushDataToDB(this.getApplicationContext());
			StatConfig.setEnableSmartReporting(false);
			StatConfig.setSendPeriodMinutes(1);
			StatConfig.setStatSendStrategy(StatReportStrategy.PERIOD);
			StatConfig.setEnableSmartReporting(false);
		} else {
			// Release mode turns off debug output, catches app exceptions automatically and sends
			// events in batches.
			StatConfig.setDebugEnable(false);
			// 对app异常事件自动捕获
			StatConfig.setAutoExceptionCaught(true);
			StatConfig.setStatSendStrategy(StatReportStrategy.BATCH);
			StatConfig.setEnableSmartReporting(false);
		}
	}

	/**
	 * 加载行情分类、交易时间段、资讯分类和广告信息
	 */
	private void welcomeToActiy() {
		// 获得行情分类布局
		getMarketsCategories();
		// 获取交易时间段设置
		setmGetTradeTimeSections();
		// 获取最新的资讯分类
		getNewsCategories();
		// 获取新的广告信息
		getAdPicNews();
	}

	/**
	 * 获取资讯分类
	 */
	private void getNewsCategories() {
		// The "B" argument passed below is not read by doInBackground; the request is built from
		// an empty parameter map.
		if (mTaskGetNewsCategories == null) {
			mTaskGetNewsCategories = new GetNewsCategoriesAsyncTask();
		}
		if (mTaskGetNewsCategories.getStatus() == AsyncTask.Status.PENDING) {
			mTaskGetNewsCategories.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "B");
		} else if (mTaskGetNewsCategories.getStatus() == AsyncTask.Status.RUNNING) {
			Log.e(TAG, "正在查询资讯类别");
		} else if (mTaskGetNewsCategories.getStatus() == AsyncTask.Status.FINISHED) {
			mTaskGetNewsCategories = new GetNewsCategoriesAsyncTask();
			mTaskGetNewsCategories.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "B");
		}
	}

	/**
	 * 获得行情分类布局
	 */
	private void getMarketsCategories() {
		if (mGetMarketsCategoriesAsyncTask == null) {
			mGetMarketsCategoriesAsyncTask = new GetMarketsCategoriesAsyncTask();
		}
		if (mGetMarketsCategoriesAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
			mGetMarketsCategoriesAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "B");
		} else if (mGetMarketsCategoriesAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			Log.e(TAG, "正在查询行情类别");
		} else if (mGetMarketsCategoriesAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
			mGetMarketsCategoriesAsyncTask = new GetMarketsCategoriesAsyncTask();
			mGetMarketsCategoriesAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "B");
		}
	}

	/** 获取交易时间 */
	public void setmGetTradeTimeSections() {
		// Started with no arguments; the task reads the signature from ATradeApp.mAppMode instead.
		if (mGetTradeTimeSectionsAsyncTask == null) {
			mGetTradeTimeSectionsAsyncTask = new GetTradeTimeSectionsAsyncTask();
		}
		if (mGetTradeTimeSectionsAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
			mGetTradeTimeSectionsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else if (mGetTradeTimeSectionsAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			Log.e(TAG, "正在查询交易时间节");
		} else if (mGetTradeTimeSectionsAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
			mGetTradeTimeSectionsAsyncTask = new GetTradeTimeSectionsAsyncTask();
			mGetTradeTimeSectionsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/** 绑定信鸽账号到Token */
	private void bindAccount2XgToken(String account, String token) {
		// Uses plain execute, so binding requests run on the serial executor one after another
		// rather than in the thread pool.
		if (mBindAccount2XgTokenAsyncTask == null) {
			mBindAccount2XgTokenAsyncTask = new BindAccount2XgTokenAsyncTask();
		}
		if (mBindAccount2XgTokenAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
			mBindAccount2XgTokenAsyncTask.execute(account, token);
		} else if (mBindAccount2XgTokenAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			Log.e(TAG, "正在进行……");
		} else if (mBindAccount2XgTokenAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
			mBindAccount2XgTokenAsyncTask = new BindAccount2XgTokenAsyncTask();
			mBindAccount2XgTokenAsyncTask.execute(account, token);
		}
	}

	/** 获取广告实时数据 */
	private void getAdPicNews() {
		if (mGetAdPicNewsAsyncTask == null) {
			mGetAdPicNewsAsyncTask = new GetAdPicNewsAsyncTask();
		}

		if (mGetAdPicNewsAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
			mGetAdPicNewsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else if (mGetAdPicNewsAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			Log.e(TAG, "正在查询活动信息");
		} else if (mGetAdPicNewsAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
			mGetAdPicNewsAsyncTask = new GetAdPicNewsAsyncTask();
			mGetAdPicNewsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/** 下载广告图片到本地 */
	private void getAdPicToLocal(String fileUrl) {
		// The URL passed here is also stored in mStrPicUrl, and the download task relies on both
		// being the same when it names the saved file.
		if (mGetAdPicToLocalAsyncTask == null) {
			mGetAdPicToLocalAsyncTask = new GetAdPicToLocalAsyncTask();
		}

		if (mGetAdPicToLocalAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
			mGetAdPicToLocalAsyncTask.execute(fileUrl);
		} else if (mGetAdPicToLocalAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			Log.e(TAG, "正在下载活动信息图片到本地信息");
		} else if (mGetAdPicToLocalAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
			mGetAdPicToLocalAsyncTask = new GetAdPicToLocalAsyncTask();
			mGetAdPicToLocalAsyncTask.execute(fileUrl);
		}
	}

	/* 获取最新的广告信息 */
	private class GetAdPicNewsAsyncTask extends AsyncTask<String, Integer, Map<String, Object>> {
		@SuppressWarnings("unchecked")
		@Override
		protected Map<String, Object> doInBackground(String... params) {
			// The request sends COMP "N" and the current signature; on a first install no ad
			// request is made, and the map stays empty.
			Map<String, Object> tempMap = new HashMap<String, Object>();
			CommonAdapter mCommonAdapter = new CommonAdapter(GlobalConfig.REQUEST_ADDRESS);
			Map<String, String> mParamMap = new HashMap<String, String>();
			mParamMap.put("COMP", "N");
			mParamMap.put("SIGNATURE", ATradeApp.SIGNATURE);
			try {
				if (!ATradeApp.isFirstInstall) {
					tempMap = mCommonAdapter.getAdPicNews(mParamMap);
				}
				// 等待行情分类、资讯分类和交易时间加载完成，最多约2秒
				int i = 0;
				while (true) {
					try {
						Thread.currentThread();
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (i == 10) {
						Log.e(TAG, "基础条件未达到");
						break;
					}
					i++;
					if (isMarketCateOk && isNewsCateOk && isTradeTimeOk) {
						break;
					}
				}
				// A null reply from the adapter becomes an empty map, so onPostExecute always gets
				// a map when no exception occurs.
				return tempMap == null ? new HashMap<String, Object>() : tempMap;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return tempMap;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			if (result != null) {
				// 返回结果判断
				if (UtilCommon.isSuccessful(result)) {
					// 返回服务成功
					List<Map<String, String>> picUrlList = (List<Map<String, String>>) result.get("DATAS");
					// A non-empty DATAS list starts a picture download; an empty list, a failed
					// reply or a null result goes to the column chooser when chooseColumn is -1
					// and to the news screen otherwise.
					if (picUrlList.size() > 0) {
						// 获取随机数
						Random mRamdom = new Random();
						// nextInt(size) gives an index from 0 to size-1, for example 0, 1 or 2 for
						// three ads, so each ad is equally likely.
						int i = mRamdom.nextInt(picUrlList.size());
						Map<String, String> temMap = picUrlList.get(i);
						mStrAdTitle = temMap.get("TITLE").toString();
						mStrPicUrl = temMap.get("PIC_URL").toString();
						mStrPicClickUrl = temMap.get("PIC_CLICK_URL").toString();
						getAdPicToLocal(mStrPicUrl);
					} else {
						if (UtilPreferences.getInt(AtyWelcome.this, "chooseColumn") == -1) {
							forward(AtyChooseColumn.class, true);
						} else {
							forward(TWAtyNews.class, true);
						}
					}
				} else {
					if (UtilPreferences.getInt(AtyWelcome.this, "chooseColumn") == -1) {
						forward(AtyChooseColumn.class, true);
					} else {
						forward(TWAtyNews.class, true);
					}
				}
			} else {
				if (UtilPreferences.getInt(AtyWelcome.this, "chooseColumn") == -1) {
					forward(AtyChooseColumn.class, true);
				} else {
					forward(TWAtyNews.class, true);
				}
			}
		}
	}

	/* 保存最新的广告信息 */
	private class GetAdPicToLocalAsyncTask extends AsyncTask<String, Integer, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, Object> resultMap = new HashMap<String, Object>();
			try {
				Log.e(TAG, "活动图片文件下载地址：" + params[0]);
				// The file name is everything after the last '/', for example "banner.jpg" from
				// ".../img/banner.jpg".
				Log.e(TAG, "活动图片文件名：" + params[0].substring(params[0].lastIndexOf("/") + 1));
				String saveFileName = ALBUM_PATH + params[0].substring(params[0].lastIndexOf("/") + 1);
				Log.e(TAG, "活动图片地址：" + saveFileName);
				File file = new File(saveFileName);
				// A picture already cached under that name counts as success without any network
				// request.
				if (!file.exists()) {
					byte[] data = getImage(params[0]);
					if (data != null) {
						// The bytes are decoded to a Bitmap and saved again as JPEG through
						// saveFile; passing mStrPicUrl gives the same file name that this method
						// checked above.
						Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
						saveFile(bitmap, mStrPicUrl);
						// STATE "0" is put in the map only when the file was written or already
						// existed; in every other case the map stays empty.
						resultMap.put("STATE", "0");
					}
				} else {
					resultMap.put("STATE", "0");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultMap;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// On success the chosen ad's title and URLs go to AtyAdShow and this screen finishes;
			// in any other case the app goes straight to the news screen.
			if (result != null) {
				// 返回结果判断
				if (UtilCommon.isSuccessful(result)) {
					// 返回服务成功
					Intent mIntent = new Intent();
					Bundle mData = new Bundle();
					mData.putString("title", mStrAdTitle);
					mData.putString("pic_url", mStrPicUrl);
					mData.putString("pic_click_url", mStrPicClickUrl);
					mIntent.putExtras(mData);
					mIntent.setClass(AtyWelcome.this, AtyAdShow.class);
					startActivity(mIntent);
					finish();
				} else {
					forward(TWAtyNews.class, true);
				}
			} else {
				forward(TWAtyNews.class, true);
			}
		}
	}

	/**
	 * 从服务器端获取图片
	 */
	public byte[] getImage(String path) throws Exception {
		// The connection waits at most 5000 ms to connect; it returns the body only for an HTTP
		// 200 response and null for any other response code.
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		conn.setRequestMethod("GET");
		InputStream inStream = null;
		try {
			inStream = conn.getInputStream();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return readStream(inStream);
			}
			return null;
		} finally {
			// The stream and connection are released in finally, so they are closed whether
			// reading succeeds or throws.
			if (inStream != null) {
				inStream.close();
			}
			conn.disconnect();
		}
	}

	/**
	 * Copies the stream in 1 KB chunks until read returns -1, closes the input stream itself, and
	 * returns all the bytes as one array.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}

	/**
	 * 保存图片到SD卡
	 * 
	 * @param bm
	 * @param url
	 * @throws IOException
	 */
	public void saveFile(Bitmap bm, String url) throws IOException {
		// mkdir creates only the last directory level, so it works here only if external storage
		// itself exists.
		File dirs = new File(ALBUM_PATH);
		if (!dirs.exists()) {
			dirs.mkdir();
		}
		// The saved name is the last URL segment, matching the name GetAdPicToLocalAsyncTask
		// checks for existence.
		String saveFileName = ALBUM_PATH + url.substring(url.lastIndexOf("/") + 1);
		Log.e(TAG, "保存图片地址：" + saveFileName);
		File myCaptureFile = new File(saveFileName);
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		try {
			// 以JPEG格式、80质量把数据写入到文件
			bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
		} finally {
			bos.close();
		}
	}

	/** 获取资讯分类 */
	public class GetNewsCategoriesAsyncTask extends AsyncTask<String, Integer, Map<String, Object>> {
		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, Object> tempMap = new HashMap<String, Object>();
			NewsAdapter mNewsAdapter = new NewsAdapter();
			Map<String, String> mParams = new HashMap<String, String>();
			try {
				// A null reply becomes an empty map; if an exception is thrown, the empty map
				// created above is returned.
				tempMap = mNewsAdapter.getNewNewsCategories(mParams);
				return tempMap == null ? new HashMap<String, Object>() : tempMap;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return tempMap;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			if (result != null) {
				if (UtilCommon.isSuccessful(result)) {
					// The four cached channel lists are cleared only when the server's version is
					// higher; for example, local 3 and server 4 clear them and store "4", while
					// server 3 leaves them as they are.
					if (result.containsKey("MENU_VERSION")) {
						// 如果返回的菜单版本号大于当前菜单版本号，则需要清空菜单数据
						if (Integer.valueOf(result.get("MENU_VERSION").toString()) > mIntMenuVersion) {
							UtilPreferences.putString(AtyWelcome.this, "MENU_VERSION", result.get("MENU_VERSION").toString());
							UtilPreferences.removeKey(AtyWelcome.this, "userChannelList");
							UtilPreferences.removeKey(AtyWelcome.this, "otherChannelList");
							UtilPreferences.removeKey(AtyWelcome.this, "defaultUserChannelList");
							UtilPreferences.removeKey(AtyWelcome.this, "defaultOtherChannelList");
						}
					}
					if (result.containsKey("DEFAULT_MENU_NUM")) {
						ATradeApp.mIntDefaultMenuNum = Integer.valueOf(result.get("DEFAULT_MENU_NUM").toString());
					}
					// 返回服务成功
					ATradeApp.mListCategories = (ArrayList<Map<String, String>>) result.get("DATAS");
					isNewsCateOk = true;
				} else {
					if (UtilCommon.isMsgOk(result)) {
						exitSys(result.get("MSG").toString());
					} else {
						exitSys("服务器暂时不可用，请检查后重试！" + result.toString());
					}
				}
			}
		}
	}

	/* 行情分类 */
	private class GetMarketsCategoriesAsyncTask extends AsyncTask<String, Integer, Map<String, Object>> {
		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, Object> tempMap = new HashMap<String, Object>();
			MarketsAdapter mMarketsAdapter = new MarketsAdapter();
			Map<String, String> mParams = new HashMap<String, String>();
			try {
				// The market category request always sends APPNEW "1".
				mParams.put("APPNEW", "1");
				tempMap = mMarketsAdapter.getMarketsCategories(mParams);
				if (tempMap == null) {
					tempMap = new HashMap<String, Object>();
				}
				return tempMap;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return tempMap;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// The flag is set before the result is checked, so the ad task stops waiting on this
			// task even when the request failed.
			isMarketCateOk = true;
			if (result != null) {
				// 返回结果判断
				if (UtilCommon.isSuccessful(result)) {
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> tempList = (List<Map<String, Object>>) result.get("DATAS");
					// The server list is reordered so that the entry at index 4 becomes the second
					// item, with the others keeping their order (0, 4, 1, 2, 3); this needs at
					// least five entries in DATAS.
					ATradeApp.mListMarketCate = new ArrayList<Map<String, Object>>();
					ATradeApp.mListMarketCate.add(tempList.get(0));
					ATradeApp.mListMarketCate.add(tempList.get(4));
					ATradeApp.mListMarketCate.add(tempList.get(1));
					ATradeApp.mListMarketCate.add(tempList.get(2));
					ATradeApp.mListMarketCate.add(tempList.get(3));
				}
			}
		}
	}

	/* 获取交易时间段 */
	private class GetTradeTimeSectionsAsyncTask extends AsyncTask<String, Integer, List<Map<String, String>>> {
		@Override
		protected List<Map<String, String>> doInBackground(String... params) {
			List<Map<String, String>> tempList = new ArrayList<Map<String, String>>();
			MarketsAdapter mMarketsAdapter = new MarketsAdapter();
			Map<String, String> mHead = new HashMap<String, String>();
			CommonAdapter mCommonAdapter = new CommonAdapter(GlobalConfig.REQUEST_ADDRESS);
			try {
				// Trading days are requested only when the registration signature is present;
				// otherwise, or on an exception, the list stays empty.
				if (ATradeApp.mAppMode.getSIGNATURE() != null) {
					tempList = mCommonAdapter.getTradingDayList("", ATradeApp.mAppMode.getSIGNATURE());
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "获取交易时间节发生错误" + e.getMessage());
			}
			return tempList;
		}

		@Override
		protected void onPostExecute(List<Map<String, String>> result) {
			super.onPostExecute(result);
			// The flag is set whatever the outcome; a non-empty list is stored under
			// ATradeApp.ATRADE_PATTERN followed by "-".
			isTradeTimeOk = true;
			if (result.size() > 0) {
				if (ATradeApp.mMAapWareTradeTimes == null) {
					ATradeApp.mMAapWareTradeTimes = new HashMap<String, Object>();
				}
				ATradeApp.mMAapWareTradeTimes.put(ATradeApp.ATRADE_PATTERN + "-", result);
			}
		}
	}

	/** 绑定信鸽账号到Token */
	public class BindAccount2XgTokenAsyncTask extends AsyncTask<String, Integer, Map<String, Object>> {
		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, Object> tempMap = new HashMap<String, Object>();
			// Sends the account, which is empty for anonymous users, the push token and the type
			// "android" to the message push server's create path.
			GxtwMsgHttpAdapterAPI mTwMsgHttpAdapterAPI = new GxtwMsgHttpAdapterAPI(ATradeApp.MSG_PUSH_SERVER);
			Map<String, String> mParams = new HashMap<String, String>();
			mParams.put("account", params[0]);
			mParams.put("token", params[1]);
			mParams.put("type", "android");
			tempMap = mTwMsgHttpAdapterAPI.bindAccount2XgToken("/push/rest/xg/create?", mParams);
			return tempMap;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// The flag is set once the request completes, whatever the result map contains.
			ATradeApp.hasRealNameXg = true;
			Log.e(TAG, "注册信鸽TOKEN到消息推送平台结果：" + result);
		}
	}

	/** 检查地址是否可用 */
	private class CheckLineTask extends AsyncTask<Void, Void, Integer> {
		String[] mTempPushAddressArray;
		String[] mTempAddressArray;
		int index = 0;
		int type = 0;

		/**
		 * The constructor captures the array for its type, so checkNetForServerAddress must assign
		 * that array before it creates the tasks.
		 */
		public CheckLineTask(int index, int type) {
			super();
			this.index = index;
			this.type = type;
			if (type == 0) {
				this.mTempAddressArray = mServerAddressArray;
			} else {
				this.mTempAddressArray = mPushAddressArray;
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				boolean bool = false;
				// Type 0 probes the address string as it stands; type 1 splits "host:8080" into
				// the host name and port 8080 before probing.
				if (type == 0) {
					Log.e(TAG, "协议地址" + mTempAddressArray[index] + "开始请求：" + formatNow());
					bool = UtilServerIP.isServerAvailable(mTempAddressArray[index]);
					Log.e(TAG, "协议地址" + mTempAddressArray[index] + "连通情况：" + formatNow() + (bool ? " Ok!" : " Error!"));
				} else if (type == 1) {
					// 对域名进行处理
					String hostName = mTempAddressArray[index].split(":")[0];
					int port = UtilNumber.IntegerValueOf(mTempAddressArray[index].split(":")[1]);
					Log.e(TAG, "推送地址" + mTempAddressArray[index] + "开始请求：" + formatNow());
					bool = UtilServerIP.isServerAvailable(hostName, port);
					Log.e(TAG, "推送地址" + mTempAddressArray[index] + "连通情况：" + formatNow() + (bool ? " Ok!" : " Error!"));
				}
				// Returns 0 if the address is reachable, 1 if it is not, and -1 if an exception
				// occurred; only 0 can select an address.
				if (bool) {
					return 0;
				} else {
					return 1;
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				return -1;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// onPostExecute runs on the main thread; the lock on the activity keeps the choose,
			// count and check steps together for each result.
			synchronized (AtyWelcome.this) {
				if (type == 0) {
					// The first reachable server wins because mServerAddress is no longer empty
					// afterwards; it also sets the REQUEST_ADDRESS base that CommonAdapter uses,
					// which is the server address plus "/MIS-Adapter".
					if (result == 0 && mServerAddress.equals("")) {
						Log.e(TAG, "服务器地址" + mServerAddressArray[index] + " 较快且可用");
						mServerAddress = "http://" + mServerAddressArray[index];
						ATradeApp.SERVER = mServerAddress;
						GlobalConfig.REQUEST_ADDRESS = ATradeApp.SERVER + "/MIS-Adapter";
						mGetServerAddressSuccess = true;
					}
					mGetServerAddressCount++;
				} else if (type == 1) {
					if (result == 0 && mPushAddress.equals("")) {
						Log.e(TAG, "行情地址 " + mPushAddressArray[index] + " 较快且可用");
						mPushAddress = mPushAddressArray[index];
						ATradeApp.PUSH_SERVER = mPushAddress;
						mGetPushAddressSuccess = true;
					}
					mGetPushAddressCount++;
				}

				// Registration starts as soon as both kinds of address are chosen, without waiting
				// for slower probes. Clearing the flags, together with the non-empty address
				// checks above, keeps doRegist from running a second time.
				if (mGetServerAddressSuccess && mGetPushAddressSuccess) {
					doRegist();
					mGetServerAddressSuccess = false;
					mGetPushAddressSuccess = false;
				}

				// Once every probe in both lists has reported, an empty server or push address
				// means none of that kind was reachable, and the exit dialog is shown.
				if (mGetServerAddressCount == mServerAddressArray.length && mGetPushAddressCount == mPushAddressArray.length) {
					Log.d(TAG, "所有地址都已判断完毕");
					if (mServerAddress.equals("") || mPushAddress.equals("")) {
						// 退出系统
						exitSys("服务器连接失败，请检查网络后重试");
					}
				}
			}
		}
	}
}
