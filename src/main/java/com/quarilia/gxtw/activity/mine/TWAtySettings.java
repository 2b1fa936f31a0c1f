/*
 * Presents the system settings screen, with entries for going back, the about page, trade settings
 * and an app update check. Tapping the update row runs CheckSoftUpdateAsyncTask, which sends the
 * current version name and signature to the server through CommonAdapter.checkUpdate off the UI
 * thread. A progress dialog stays up for the whole request. The reply then either produces a toast
 * or reaches updateReturn, which builds the upgrade dialog from the returned fields and can start
 * the APK download. The task instance is kept in a field so that repeated taps can be checked
 * against its status.
 */
package com.quarilia.gxtw.activity.mine;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarilia.commons.GlobalConfig;
import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.UtilDialog;
import com.quarilia.commons.util.UtilUpdateApp;
import com.quarilia.commons.util.map.UtilMap;
import com.quarilia.commons.widget.dialog.WidgetCustomDialogScroll;
import com.quarilia.data.CommonAdapter;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.trade.TWAtyTradeSet;
import com.quarilia.gxtw.commons.TWAtyBase;
import com.quarilia.gxtw.commons.constants.ConstantsGxtw;

import java.util.HashMap;
import java.util.Map;

public class TWAtySettings extends TWAtyBase implements View.OnClickListener,ConstantsGxtw {
	private static final String TAG = Log.makeTag(TWAtySettings.class, true);
	
	private LinearLayout mLayoutCheckSoftUpdate;
	private ImageButton mIbtnBack;
	private TextView mTvTitle;
	private RelativeLayout mRlayoutAboutUs;
	/**
	 * Holds the most recent update-check task, which checkSoftUpdate reuses or replaces. An
	 * AsyncTask can be executed only once, so a finished task is never run again.
	 */
	private CheckSoftUpdateAsyncTask mCheckSoftUpdateAsyncTask;//APK检查更新
	private RelativeLayout rlayout_trade_set;//交易设置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ATradeApp.getInstance().addActivity(this);
		setContentView(R.layout.tw_activity_settings);
		
		mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
		mIbtnBack.setOnClickListener(TWAtySettings.this);

		mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
		mTvTitle.setText("系统设置");
		
		mRlayoutAboutUs = (RelativeLayout) findViewById(R.id.rlayout_about_us);
		mRlayoutAboutUs.setOnClickListener(this);
		
		rlayout_trade_set = (RelativeLayout) findViewById(R.id.rlayout_trade_set);
		rlayout_trade_set.setOnClickListener(this);
		
		mLayoutCheckSoftUpdate = (LinearLayout) findViewById(R.id.layout_check_soft_update); 
		mLayoutCheckSoftUpdate.setOnClickListener(TWAtySettings.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tw_ibtn_back:
			onBackPressed();
			break;
		case R.id.layout_check_soft_update:
			// Sends the version name from string resources, which the server compares against its
			// latest release.
			checkSoftUpdate(getResources().getString(R.string.versionName));
			break;
		case R.id.rlayout_about_us:
			forward(TWAtyAboutUs.class, false);
			break;	
		case R.id.rlayout_trade_set:
			forward(TWAtyTradeSet.class, false);
			break;	
		default:
			break;
		}
	}
	
	/**
	 * APK检查更新
	 * @param version
	 */
	private void checkSoftUpdate(String version)
    {
        // The task is created lazily on the first tap.
        if (null == mCheckSoftUpdateAsyncTask)
        {
            mCheckSoftUpdateAsyncTask = new CheckSoftUpdateAsyncTask();
        }

        // PENDING means this instance has never run, so it can execute now. RUNNING means a check
        // is already in flight, so the tap is only logged and no second request starts. FINISHED
        // needs a fresh instance because execute on a finished AsyncTask throws
        // IllegalStateException.
        if (mCheckSoftUpdateAsyncTask.getStatus() == AsyncTask.Status.PENDING)
        {
            mCheckSoftUpdateAsyncTask.execute(version);
        }
        else if (mCheckSoftUpdateAsyncTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            Log.e(TAG, "正在");
        }
        else if (mCheckSoftUpdateAsyncTask.getStatus() == AsyncTask.Status.FINISHED)
        {
            mCheckSoftUpdateAsyncTask = new CheckSoftUpdateAsyncTask();
            mCheckSoftUpdateAsyncTask.execute(version);
        }
    }
    
    /**
     * An inner class, so the callbacks can reach the activity for dialogs, toasts and
     * updateReturn. doInBackground runs on a worker thread, while onPreExecute and onPostExecute
     * run on the UI thread around it.
     */
    public class CheckSoftUpdateAsyncTask extends AsyncTask<String, Integer, Map<String, Object>>{

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            // Starts as an empty map, so if checkUpdate throws, onPostExecute still gets a map
            // rather than null.
            Map<String, Object> result = new HashMap<String, Object>();
            CommonAdapter adapter = new CommonAdapter(GlobalConfig.REQUEST_ADDRESS);
            Map<String, String> requestMap = new HashMap<String, String>();
            requestMap.put("TYPE", "A");
            requestMap.put("VERSION", params[0]);//当前版本号
            requestMap.put("SIGNATURE", ATradeApp.SIGNATURE);//签名

            try {
                result = adapter.checkUpdate(requestMap);

                // A null reply is turned into an empty map for the same reason.
                if (null == result) {
                    result = new HashMap<String, Object>();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            UtilDialog.showProgressDialog(TWAtySettings.this);
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);

            // The progress dialog is dismissed before any branch, so it closes for success,
            // failure and empty replies alike.
            UtilDialog.dissProgressDialog();
            
            if (null != result)
            {
                if (UtilCommon.isSuccessful(result))
                {
                    // An update is offered only when UPDATEFLG is present and not "A". For
                    // example, "B" or any other value opens the dialog, while "A" or a missing
                    // flag shows the up-to-date toast.
                    if ((UtilMap.mapObjectContainName(result, "UPDATEFLG")) && ("A".equals(result.get("UPDATEFLG").toString()) == false))
                    {
                        updateReturn(result);
                    } 
                    else 
                    {
                    	showToast("当前已是最新版本!");
                    }
                } 
                else 
                {
                    // On failure, the server's own MSG is shown when UtilCommon.isMsgOk accepts
                    // the reply; otherwise a generic server-unavailable message is shown.
                    if (UtilCommon.isMsgOk(result))
                    {
                        showToast(result.get("MSG").toString());
                    } 
                    else 
                    {
                    	showToast("服务器暂时不可用，请检查后重试！");
                    }
                }
            }

        }

    }
    
    /**
     * Every field read here (CURVER, RELEASEDATE, UPDATELOG, DOWNURL, UPDATEFLG) must be present
     * and non-null, because each one is converted with toString().
     */
    protected void updateReturn(final Map<String, Object> resultMap)
    {
        WidgetCustomDialogScroll.Builder builder = new WidgetCustomDialogScroll.Builder(TWAtySettings.this);
        LayoutInflater inflater = LayoutInflater.from(TWAtySettings.this);
        // The inflated view shows the installed version from resources, the new version and
        // release date from the reply, and the update log. The log is passed through
        // UtilCommon.ToDBC and StringFilter and then rendered with Html.fromHtml so its markup
        // displays formatted.
        View view = inflater.inflate(R.layout.soft_update, null);
        ((TextView) view.findViewById(R.id.txtCurrentVersionVal)).setText(getResources().getString(R.string.versionName));// 当前APK版本号
        ((TextView) view.findViewById(R.id.txtNewVersionVal)).setText(resultMap.get("CURVER").toString());//最新APK 版本号
        ((TextView) view.findViewById(R.id.txtReleaseDateVal)).setText(resultMap.get("RELEASEDATE").toString());//发布时间
        ((TextView) view.findViewById(R.id.txtNewVersionFeatureVal)).setText(Html.fromHtml(UtilCommon.StringFilter(UtilCommon.ToDBC(resultMap.get("UPDATELOG").toString())))); //更新日志

        builder.setContentView(view);
        builder.setTitle("更新提示");
        builder.setPositiveButton("立刻升级",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Starts the APK download from DOWNURL through UtilUpdateApp, then closes
                        // this settings screen.
                        UtilUpdateApp utilUpdateApp = new UtilUpdateApp(TWAtySettings.this, true);
                        utilUpdateApp.downLoadApk(resultMap.get("DOWNURL").toString());//下载升级包url
                        finish();
                    }
                });

        //更新类型为B时可稍后升级
        if ("B".equals(resultMap.get("UPDATEFLG").toString())) {
            // Only flag "B" gets the upgrade-later button. Any other non-"A" flag leaves
            // upgrade-now as the only button the dialog offers.
            builder.setNegativeButton("稍后升级",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }

        builder.create().show();
    }
    

}
