/*
 * Screen that loads allotment detail rows from a service and shows them in a pull-to-refresh list.
 * onCreate builds the views and binds an adapter to one shared row list. onResume reads a date and
 * key id from the launching Intent and starts a background fetch. The task's result is copied into
 * that same list, and the adapter is then notified. Only one fetch runs at a time, and a finished
 * task is replaced by a new one because an AsyncTask instance can execute only once.
 */
package com.quarilia.gxtw.activity.service.goodfaith;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.UtilDialog;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.service.ServiceAdapter;
import com.quarilia.gxtw.adapter.AdapterAllotDetails;
import com.quarilia.gxtw.commons.TWAtyBase;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.gxtw.commons.constants.ConstantsGxtw;
import com.quarilia.third.pulltorefresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 诚信分调拨明细页面
 *
 */
public class TWAtyAllotDetails extends TWAtyBase implements View.OnClickListener,ConstantsGxtw {

    private final static String TAG = Log.makeTag(TWAtyAllotDetails.class,true);
    private ImageButton mIbtnBack;
    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    // 列表适应器
    private AdapterAllotDetails<Map<String, String>> mAdapterAllotDetailss;
    // 列表
    private PullToRefreshListView mPtrList;

    /**
     * Backing list owned by the adapter; it is cleared and refilled in place, never reassigned, so
     * the adapter keeps seeing the current rows.
     */
    private ArrayList<Map<String,String>> mListMapData;
    private TextView mTvTitle;

    /**
     * Intent extra keys read in onResume and passed to the service as FDATE and KEYID.
     */
    public static final String F_DATE = "FDate";
    public static final String KEYID = "keyId";
    private String mStrSetDate;
    private String mStrSetNo;
    //*****异步****//
    private GetAllotDetailsAsyncTask mGetAllotDetailsAsyncTask;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ATradeApp.getInstance().addActivity(this);
        setContentView(R.layout.tw_activity_allot_details);
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
        mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
        mIbtnBack.setOnClickListener(this);
        mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
        mTvTitle.setText("调拨明细");
        mPtrList = (PullToRefreshListView) this.findViewById(R.id.tw_history_deal_list);
        mListMapData = new ArrayList<Map<String,String>>();
        mAdapterAllotDetailss = new AdapterAllotDetails<Map<String,String>>(this, mListMapData);
        mPtrList.setAdapter(mAdapterAllotDetailss);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without extras nothing is fetched; with them the list reloads on every resume, including
        // when returning from another screen.
        if(getIntent()!=null&&getIntent().getExtras()!=null) {
            mStrSetDate = getIntent().getExtras().getString(F_DATE);
            mStrSetNo = getIntent().getExtras().getString(KEYID);
            getAllotDetails(mStrSetDate,mStrSetNo);
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            //返回
            case R.id.tw_ibtn_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * 获取调拨清单接口调用
     */
    private void getAllotDetails(final String fDate,final String keyId){
        if (mGetAllotDetailsAsyncTask == null) {
            mGetAllotDetailsAsyncTask = new GetAllotDetailsAsyncTask();
        }
        // Calling execute on a task that is not PENDING throws IllegalStateException, hence the
        // state check and the fresh instance for FINISHED.
        if (mGetAllotDetailsAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
            mGetAllotDetailsAsyncTask.execute(fDate,keyId);
        } else if (mGetAllotDetailsAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            // A call made while a fetch is running is dropped after logging, so its date and key
            // are not used.
            Log.e(TAG,"正在获取");
        } else if (mGetAllotDetailsAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            mGetAllotDetailsAsyncTask = new GetAllotDetailsAsyncTask();
            mGetAllotDetailsAsyncTask.execute(fDate,keyId);
        }
    }

    /**
     * 获取调拨清单
     */
    private class GetAllotDetailsAsyncTask extends
            AsyncTask<String, Void, Map<String, Object>> {
        protected Map<String, Object> doInBackground(final String... params) {
            Map<String, Object> result = new HashMap<String, Object>();
            ServiceAdapter serviceAdapter = new ServiceAdapter();
            Map<String, String> map = new HashMap<String, String>();
            // Account code and password index are added only when user info with a user name
            // exists; otherwise the request carries just the date and key.
            if (ATradeApp.USER_INFO != null
                    && ATradeApp.USER_INFO.getUserName() != null) {
                map.put("CODE", ATradeApp.USER_INFO.getCurrentTradeId());
                map.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
            }
            // Argument order matters: params[0] is the date and params[1] the key, matching the
            // execute calls.
            map.put("FDATE",params[0]);
            map.put("KEYID",params[1]);
            try {
                result = serviceAdapter
                        .getAllotDetails(map);
                // A null service result becomes an empty map. If the call throws, the initial
                // empty map is returned, so onPostExecute always gets a non-null map.
                if (result == null) {
                    result = new HashMap<>();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void onPostExecute(final Map<String, Object> result) {
            // Closes the progress dialog opened in onPreExecute.
            UtilDialog.dissProgressDialog();
            try {
                    if (UtilCommon.isSuccessful(result)) {
                        List<Map<String, String>> list = (List<Map<String, String>>) result.get("DATAS");
                        // A missing or empty DATAS list keeps the previous rows on screen instead
                        // of clearing them.
                        if (list != null && list.size() > 0) {
                            mListMapData.clear();
                            mListMapData.addAll(list);
                            mAdapterAllotDetailss.notifyDataSetChanged();
                        }
                    } else {
                        // On failure, the whole result map is handed to the shared error handler,
                        // bound to this screen.
                        mUtilHandleErrorMsg.setCallback(null,TWAtyAllotDetails.this,result,true);
                    }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs in finally so the refresh indicator stops even when the cast or the adapter
                // update throws.
                mPtrList.onRefreshComplete();
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // The dialog is skipped during a pull gesture, so two loading indicators are never
            // shown at once.
            if (!mPtrList.isRefreshing()) {
                UtilDialog.showProgressDialog(TWAtyAllotDetails.this);
            }
        }
    }
}
