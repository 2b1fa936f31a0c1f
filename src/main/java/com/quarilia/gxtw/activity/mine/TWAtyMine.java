/*
 * Drives the "mine" screen: it shows whether a user is logged in, with nickname and avatar, and
 * routes each menu row to its own activity, sending login-only rows to TWAtyLogin when nobody is
 * logged in. When initTask sees a logged-in user, it starts RefreshUserInfoAsyncTask, which
 * fetches the profile, writes it into the shared ATradeApp.USER_INFO and preferences, and redraws
 * the header. While ATradeApp.hasRealNameXg is false, it also registers with XG push; the returned
 * token goes to BindAccount2XgTokenAsyncTask, which posts account and token to the message server
 * and then sets that flag. Each task lives in a field and is replaced once finished, because an
 * AsyncTask can run only once.
 */
package com.quarilia.gxtw.activity.mine;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.UtilHandleErrorMsg;
import com.quarilia.commons.util.preferences.UtilPreferences;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.commons.AtyBaseMenu;
import com.quarilia.gxtw.commons.DialogExit;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.gxtw.commons.constants.ConstantsGxtw;
import com.quarilia.gxtw.data.GxtwMsgHttpAdapterAPI;
import com.quarilia.third.circleimageview.CircleImage;
import com.lidroid.xutils.BitmapUtils;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.cache.CacheManager;

import java.util.HashMap;
import java.util.Map;

public class TWAtyMine extends AtyBaseMenu implements ConstantsGxtw {

	/**
	 * Tag for this class's own log lines; the push callbacks log under "TPush" instead.
	 */
	private static final String TAG = Log.makeTag(TWAtyMine.class, true);

	// 登录
	private TextView mTvLogin;
	// 登录提示信息
	private TextView mTvLoginInfo;
	// 图像
	private CircleImage mImgUserInfo;
	// 我的账户
	private LinearLayout ll_my_account;
	// 我的积分
	private LinearLayout ll_my_points;
	// 我的收藏
	private LinearLayout ll_my_favorites;
	// 糖度计算器
	private LinearLayout ll_sugar_calculator;

	// 糖度指标
	private LinearLayout ll_sugar_index;
	// 我的足迹
	private LinearLayout ll_my_track;
	// 我有意向的
	private LinearLayout ll_my_interested;
	// 我的消息
	private LinearLayout ll_my_message;
	// 帮助中心
	private LinearLayout ll_help_center;
	// 意见建议
	private LinearLayout ll_advise;
	// 系统设置
	private LinearLayout ll_settings;

	// 获取用户基本信息的异步类
	private RefreshUserInfoAsyncTask mRefreshUserInfoAsyncTask;
	// 将账号与信鸽token进行绑定的异步任务
	private BindAccount2XgTokenAsyncTask mBindAccount2XgTokenAsyncTask;
	// 网络加载图片
	private BitmapUtils mBitmapUtils;

	@Override
	public int getContentViewLayoutResId() {
		return R.layout.tw_mine;
	}

	@Override
	protected void onCreatOverride(Bundle savedInstanceState) {
	}

	@Override
	protected void initView() {
		// The error handler field comes from the base class and is assigned here;
		// RefreshUserInfoAsyncTask's failure branch relies on it to turn a failed result into a
		// dialog message.
		mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();

		// 登录
		mTvLogin = (TextView) findViewById(R.id.tv_login_user_name);
		mTvLogin.setOnClickListener(this);
		// 登录信息
		mTvLoginInfo = (TextView) findViewById(R.id.tv_login_user_name_info);
		mTvLoginInfo.setOnClickListener(this);
		// 用户图像
		mImgUserInfo = (CircleImage) findViewById(R.id.image_user_info);
		mImgUserInfo.setOnClickListener(this);
		// 加载图像的异步类
		mBitmapUtils = new BitmapUtils(this);
		// A failed avatar download falls back to the default icon; initTask sets this again
		// together with the loading image.
		mBitmapUtils.configDefaultLoadFailedImage(getResources().getDrawable(
				R.drawable.default_user_icon));

		// 我的账户
		ll_my_account = (LinearLayout) findViewById(R.id.ll_my_account);
		ll_my_account.setOnClickListener(this);
		// 我的积分
		ll_my_points = (LinearLayout) findViewById(R.id.ll_my_points);
		ll_my_points.setOnClickListener(this);
		// 我的收藏
		ll_my_favorites = (LinearLayout) findViewById(R.id.ll_my_favorites);
		ll_my_favorites.setOnClickListener(this);

		// 糖度计算器
		ll_sugar_calculator = (LinearLayout) findViewById(R.id.ll_sugar_calculator);
		ll_sugar_calculator.setOnClickListener(this);
		// 糖度指标
		ll_sugar_index = (LinearLayout) findViewById(R.id.ll_sugar_index);
		ll_sugar_index.setOnClickListener(this);

		// 我的足迹
		ll_my_track = (LinearLayout) findViewById(R.id.ll_my_track);
		ll_my_track.setOnClickListener(this);
		// 我有兴趣的
		ll_my_interested = (LinearLayout) findViewById(R.id.ll_my_interested);
		ll_my_interested.setOnClickListener(this);

		// 我的消息
		ll_my_message = (LinearLayout) findViewById(R.id.ll_my_message);
		ll_my_message.setOnClickListener(this);

		// 帮助中心
		ll_help_center = (LinearLayout) findViewById(R.id.ll_help_center);
		ll_help_center.setOnClickListener(this);
		// 投诉建议
		ll_advise = (LinearLayout) findViewById(R.id.ll_advise);
		ll_advise.setOnClickListener(this);
		// 系统设置
		ll_settings = (LinearLayout) findViewById(R.id.ll_settings);
		ll_settings.setOnClickListener(this);

	}

	/**
	 * "Logged in" here and in onClick means USER_INFO is non-null and has a non-null user name; a
	 * user object without a name is treated as logged out.
	 */
	@Override
	protected void initTask() {
		// 如果登录过
		if (ATradeApp.USER_INFO != null
				&& ATradeApp.USER_INFO.getUserName() != null) {
			// 昵称
			mTvLogin.setText(ATradeApp.USER_INFO.getNickName() + "  ");

			// setCompoundDrawables draws nothing unless bounds were already set, so the arrow gets
			// its own minimum size as bounds before being attached to the right edge.
			Drawable drawable = getResources().getDrawable(
					R.drawable.write_qianjin);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mTvLogin.setCompoundDrawables(null, null, drawable, null);
			// 清除背景
			mTvLogin.setBackgroundResource(android.R.color.transparent);

			// 头像
			mBitmapUtils.configDefaultLoadingImage(getResources().getDrawable(
					R.drawable.default_user_icon));
			mBitmapUtils.configDefaultLoadFailedImage(getResources().getDrawable(
					R.drawable.default_user_icon));
			// Loads the avatar URL asynchronously, showing the default icon while it loads and if
			// it fails.
			mBitmapUtils.display(mImgUserInfo, ATradeApp.USER_INFO.getTxUrl());

			// 显示昵称
			mTvLogin.setVisibility(View.VISIBLE);

			// 隐藏积分条
			mTvLoginInfo.setVisibility(View.GONE);

			// Sends the stored user name and password index, which the task puts in the request as
			// CODE and PWDINDEX.
			refreshUserInfo(
					// 账号
					ATradeApp.USER_INFO.getUserName(),
					ATradeApp.USER_INFO.getPwdIndex());

			// 绑定信鸽
			if (!ATradeApp.hasRealNameXg) {
				Log.e(TAG, "刷新绑定账号为："
						+ ATradeApp.USER_INFO.getUserName());
				// Registration runs only while hasRealNameXg is false; the flag is set only after
				// the bind task finishes, so each initTask before then registers again.
				XGPushManager.registerPush(this,
						ATradeApp.USER_INFO.getUserName(),
						new XGIOperateCallback() {
							@Override
							public void onSuccess(Object data, int flag) {
								Log.e("TPush", "注册信鸽推送成功" + "token:"
										+ data);
								CacheManager.getRegisterInfo(getApplicationContext());
								// The callback arrives later, so the login state is checked again
								// before binding; data + "" turns the token object into a String,
								// giving "null" if it is null.
								if (ATradeApp.USER_INFO != null
										&& ATradeApp.USER_INFO.getUserName() != null) {
									bindAccount2XgToken(
											ATradeApp.USER_INFO.getUserName(),
											data + "");
								}
							}

							@Override
							public void onFail(Object data, int errCode,
									String msg) {
								Log.e("TPush", "注册信鸽推送失败" + "token:"
										+ data + ", errCode:" + errCode
										+ ",msg:" + msg);
							}
						});
			}
		} else {

			// 默认登录
			mTvLogin.setText("登录");
			// 默认登录背景
			mTvLogin.setBackgroundResource(R.drawable.bg_login);
			// 默认头像
			mImgUserInfo.setImageResource(R.drawable.default_user_icon);
			// 默认隐藏积分
			mTvLoginInfo.setVisibility(View.GONE);

			mTvLogin.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Account, points, favorites, track and interested rows, plus the name, info text and
		// avatar, need a login; calculator, sugar index, messages, help, advise and settings open
		// either way.
		switch (v.getId()) {
		case R.id.tv_login_user_name:
			if (ATradeApp.USER_INFO == null
					|| ATradeApp.USER_INFO.getUserName() == null) {
				forward(TWAtyLogin.class, false);
			} else {
				forward(TWAtyMineInfo.class, false);
			}
			break;

		case R.id.tv_login_user_name_info:
			if (ATradeApp.USER_INFO == null
					|| ATradeApp.USER_INFO.getUserName() == null) {
				forward(TWAtyLogin.class, false);
			} else {
				forward(TWAtyMyPoint.class, false);
			}
			break;
		case R.id.image_user_info:// 个人信息

			if (ATradeApp.USER_INFO == null
					|| ATradeApp.USER_INFO.getUserName() == null) {
				forward(TWAtyLogin.class, false);
			} else {
				forward(TWAtyMineInfo.class, false);
			}

			break;
		case R.id.ll_my_account:// 我的账号
			if (ATradeApp.USER_INFO == null
					|| ATradeApp.USER_INFO.getUserName() == null) {
				forward(TWAtyLogin.class, false);
			} else {
				forward(TWAtyMineInfo.class, false);
			}
			break;
		case R.id.ll_my_points:// 我的积分
			if (ATradeApp.USER_INFO == null
					|| ATradeApp.USER_INFO.getUserName() == null) {
				forward(TWAtyLogin.class, false);
			} else {
				forward(TWAtyMyPoint.class, false);
			}
			break;
		case R.id.ll_my_favorites:// 我的收藏
			if (ATradeApp.USER_INFO == null
					|| ATradeApp.USER_INFO.getUserName() == null) {
				forward(TWAtyLogin.class, false);
			} else {
				forward(TWAtyMyFavorite.class, false);
			}
			break;
		case R.id.ll_sugar_calculator:// 糖度计算器
			forward(TWAtySugarCalculator.class, false);
			break;
		case R.id.ll_sugar_index:// 糖度指标
			forward(TWAtySugarIndex.class, false);
			break;

		case R.id.ll_my_track:// 浏览历史
			if (ATradeApp.USER_INFO == null
					|| ATradeApp.USER_INFO.getUserName() == null) {
				forward(TWAtyLogin.class, false);
			} else {
				forward(TWAtyMyTrack.class, false);
			}
			break;
		case R.id.ll_my_interested:// 我有意向的
			if (ATradeApp.USER_INFO == null
					|| ATradeApp.USER_INFO.getUserName() == null) {
				forward(TWAtyLogin.class, false);
			} else {
				forward(TWAtyMyInterested.class, false);
			}
			break;
		case R.id.ll_my_message:// 我的消息
			forward(TWAtyMineMsgList.class, false);
			break;
		case R.id.ll_help_center:// 帮助中心
			forward(TWAtyHelpCenter.class, false);
			break;
		case R.id.ll_advise:// 意见建议
			forward(TWAtyAdvise.class, false);
			break;
		case R.id.ll_settings:// 系统设置
			forward(TWAtySettings.class, false);
			break;
		default:
			break;
		}

	}

	/**
	 * 刷新用户信息
	 * 
	 * @param userName
	 * @param pwdIndex
	 */
	private void refreshUserInfo(String userName, String pwdIndex) {
		// The field keeps one task so a second call while a query runs only logs and returns.
		// Example: the first call creates a PENDING task and executes it; a call during the
		// request sees RUNNING; a call after it ends sees FINISHED and builds a new task, since a
		// finished AsyncTask cannot execute again.
		if (mRefreshUserInfoAsyncTask == null) {
			mRefreshUserInfoAsyncTask = new RefreshUserInfoAsyncTask();
		}

		if (mRefreshUserInfoAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
			mRefreshUserInfoAsyncTask.execute(userName, pwdIndex);
		} else if (mRefreshUserInfoAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			Log.e(TAG, "正在查询账户信息");
		} else if (mRefreshUserInfoAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {

			mRefreshUserInfoAsyncTask = new RefreshUserInfoAsyncTask();
			mRefreshUserInfoAsyncTask.execute(userName, pwdIndex);
		}
	}

	/**
	 * 刷新用户基本信息
	 * 
	 */
	public class RefreshUserInfoAsyncTask extends
			AsyncTask<String, Integer, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(String... params) {

			// If getUserInfo throws, the empty map made on the next line is returned.
			// onPostExecute therefore gets a non-null map either way, and UtilCommon.isSuccessful
			// decides what an empty one means.
			Map<String, Object> resultMap = null;
			resultMap = new HashMap<String, Object>();
			UserAdapter requestAdapter = new UserAdapter();

			Map<String, String> bodyMap = null;
			bodyMap = new HashMap<String, String>();
			bodyMap.put("CODE", params[0]);
			bodyMap.put("PWDINDEX", params[1]);

			try {
				resultMap = requestAdapter.getUserInfo(bodyMap);
				// A null reply is swapped for an empty map for the same reason.
				if (resultMap == null) {
					resultMap = new HashMap<String, Object>();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return resultMap;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);

			// Guards the callback in case a null map arrives; nothing on screen changes then.
			if (result == null) {
				return;
			}

			// 如果请求成功
			if (UtilCommon.isSuccessful(result)) {
				// 昵称
				ATradeApp.USER_INFO
						.setNickName(result.get("NAME").toString());
				// A successful response is expected to hold NAME, NUM, TRADERID and TX_URL. Each
				// value goes both into the shared USER_INFO and into preferences, under nickname,
				// usernum, tradeId and txurl.
				UtilPreferences.putString(TWAtyMine.this, "nickname",
						result.get("NAME").toString());

				// 客户编号
				ATradeApp.USER_INFO.setUserNum(result.get("NUM").toString());
				UtilPreferences.putString(TWAtyMine.this, "usernum", result
						.get("NUM").toString());

				ATradeApp.USER_INFO.setTradeId(result.get("TRADERID")
						.toString());
				UtilPreferences.putString(TWAtyMine.this, "tradeId", result.get(
						"TRADERID").toString());

				// 个性头像
				ATradeApp.USER_INFO
						.setTxUrl(result.get("TX_URL").toString());
				UtilPreferences.putString(TWAtyMine.this, "txurl", result
						.get("TX_URL").toString());

				// 登录
				mTvLogin.setText(ATradeApp.USER_INFO.getNickName() + "  ");

				// Same header styling as the logged-in path in initTask, repeated so the refreshed
				// nickname gets the arrow and a transparent background.
				Drawable drawable = getResources().getDrawable(
						R.drawable.write_qianjin);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				mTvLogin.setCompoundDrawables(null, null, drawable, null);
				
				// 清除背景
				mTvLogin.setBackgroundResource(android.R.color.transparent);

				// 头像
				mBitmapUtils.display(mImgUserInfo,
						ATradeApp.USER_INFO.getTxUrl());

			} else {
				// The failure result is passed to the error handler. Its callback shows the
				// extracted message in a dialog owned by this activity.
				mUtilHandleErrorMsg.setCallback(new UtilHandleErrorMsg.Callback() {
					@Override
					public void handle(int successOfException, String msg) {
						myDialog(TWAtyMine.this, msg);
					}
				}, TWAtyMine.this, result, true);
			}
		}
	}

	/**
	 * 将账号与信鸽token进行绑定的异步任务
	 * 
	 */
	public class BindAccount2XgTokenAsyncTask extends
			AsyncTask<String, Integer, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			// Runs on a background thread. The body names the account, the XG token and the
			// platform type "android", and it is sent to the fixed push path on
			// ATradeApp.MSG_PUSH_SERVER.
			Map<String, Object> resultMap = null;
			resultMap = new HashMap<String, Object>();

			GxtwMsgHttpAdapterAPI requestAdapter = new GxtwMsgHttpAdapterAPI(
					ATradeApp.MSG_PUSH_SERVER);

			Map<String, String> bodyMap = null;
			bodyMap = new HashMap<String, String>();

			bodyMap.put("account", params[0]);
			bodyMap.put("token", params[1]);
			bodyMap.put("type", "android");
			resultMap = requestAdapter.bindAccount2XgToken("/push/rest/xg/create?", bodyMap);

			return resultMap;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// The flag is set whatever the result holds, so later initTask calls skip XG
			// registration while it stays true; the result is only logged.
			ATradeApp.hasRealNameXg = true;
			Log.e(TAG, "注册信鸽TOKEN到消息推送平台结果：" + result);

		}
	}

	@Override
	public int getButtonType() {
		return 2;

	}

	/**
	 * 将账号与信鸽token进行绑定
	 * 
	 */
	private void bindAccount2XgToken(String account, String token) {
		// Same reuse rule as refreshUserInfo: execute a pending task, log while one runs, and
		// replace a finished one before executing.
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

	// 弹出退出按钮确认框
	@Override
	public void onBackPressed() {
		// Back shows the exit confirmation dialog instead of finishing the activity directly.
		DialogExit.showExitDialog(this);
	}

}
