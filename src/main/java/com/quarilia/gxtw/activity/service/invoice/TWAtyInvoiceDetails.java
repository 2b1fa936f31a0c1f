/*
 * Shows the mailing details for one invoice mailing, which is identified by a mailing date and a
 * mailing code taken from the launching Intent's extras. onCreate sets up the title, the back
 * button and a pull-to-refresh list backed by mListMapData through AdapterInvoiceDetails. onResume
 * reads the extras, shows the date and calls getInvoiceDetails, which starts a
 * GetInvoiceDetailsAsyncTask that queries ServiceAdapter in the background. On the UI thread,
 * onPostExecute either replaces the list rows with the DATAS entry or passes the result to the
 * error handler.
 */
package com.quarilia.gxtw.activity.service.invoice;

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
import com.quarilia.gxtw.adapter.AdapterInvoiceDetails;
import com.quarilia.gxtw.commons.TWAtyBase;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.gxtw.commons.constants.ConstantsGxtw;
import com.quarilia.third.pulltorefresh.PullToRefreshListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TWAtyInvoiceDetails extends TWAtyBase implements View.OnClickListener,ConstantsGxtw{

	/**
	 日志TAG
	 */
	private static final String TAG = Log.makeTag(TWAtyInvoiceDetails.class, true);
	private ImageButton mIbtnBack;
	private TextView mTvTitle;
	private PullToRefreshListView mPtrList;
	SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd",Locale.CHINA);
    SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
	
    //接收到的信息
    private String mStrSetDate;
    /**
     * The launching screen must use these extra keys, and mailDate is expected in yyyyMMdd form.
     */
    public static final String MAIL_DATE="mailDate";
    private String mStrSetNo;
    public static final String KEYID="mailCode";
    
    private TextView mTvSelectDate;
    private GetInvoiceDetailsAsyncTask mGetInvoiceDetailsAsyncTask;
    /**
     * This list is shared with the adapter, and onPostExecute changes it in place before
     * notifying, so it must not be swapped for a new list.
     */
    private ArrayList<Map<String, String>> mListMapData;
	private AdapterInvoiceDetails<Map<String, String>> mAdapterInvoiceDetails;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ATradeApp.getInstance().addActivity(this);
		setContentView(R.layout.tw_activity_invoice_details);
		mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
		mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
		mIbtnBack.setOnClickListener(this);
		mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
		mTvTitle.setText("邮寄详情");
		mTvSelectDate = (TextView) findViewById(R.id.tw_tv_select_date);
		mPtrList = (PullToRefreshListView) findViewById(R.id.tw_history_deal_list);
		
		mListMapData = new ArrayList<>();
		//初始化Adapter
		mAdapterInvoiceDetails = new AdapterInvoiceDetails<>(this, mListMapData);
		mPtrList.setAdapter(mAdapterInvoiceDetails);
	}



	@Override
	protected void onResume() {
		super.onResume();
	//获取到上一页的数据
		if (getIntent()!=null&&getIntent().getExtras()!=null) {
			mStrSetDate = getIntent().getExtras().getString(MAIL_DATE);
			try {
		    // Converts yyyyMMdd to yyyy-MM-dd; if a ParseException occurs, the label keeps its old
		    // text and the fetch still goes ahead.
		    mTvSelectDate.setText("邮寄日期："+df1.format(df.parse(mStrSetDate)));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			mStrSetNo = getIntent().getExtras().getString(KEYID);
			getInvoiceDetails(mStrSetDate, mStrSetNo);
		}
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tw_ibtn_back:
			this.onBackPressed();
			break;

		default:
			break;
		}
	}
	private void getInvoiceDetails(String strMailDate,String strMailCode) {
		// An AsyncTask instance can execute only once, so a FINISHED task is replaced by a new
		// one, while a RUNNING task only causes a log line, so no second concurrent fetch starts.
		if (mGetInvoiceDetailsAsyncTask==null) {
			mGetInvoiceDetailsAsyncTask= new GetInvoiceDetailsAsyncTask();
		}
		if (mGetInvoiceDetailsAsyncTask.getStatus()==AsyncTask.Status.PENDING) {
			mGetInvoiceDetailsAsyncTask.execute(strMailDate,strMailCode);
		}else if (mGetInvoiceDetailsAsyncTask.getStatus()==AsyncTask.Status.RUNNING) {
			Log.e(TAG,"正在获取");
			
		}else if (mGetInvoiceDetailsAsyncTask.getStatus()==AsyncTask.Status.FINISHED) {
			mGetInvoiceDetailsAsyncTask= new GetInvoiceDetailsAsyncTask();
			mGetInvoiceDetailsAsyncTask.execute(strMailDate,strMailCode);
		}
	}
	
	private class GetInvoiceDetailsAsyncTask extends AsyncTask<String, Void, Map<String, Object>>{
		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, Object> mMap=new HashMap<>();
			ServiceAdapter adapter = new ServiceAdapter();
			Map<String, String> resMapParam = new HashMap<>();
			// The user fields are sent only when user info and its user name exist; otherwise the
			// request carries just the date and code.
			if (ATradeApp.USER_INFO!=null&&ATradeApp.USER_INFO.getUserName()!=null) {
				resMapParam.put("CODE",ATradeApp.USER_INFO.getCurrentTradeId());
				resMapParam.put("PWDINDEX",ATradeApp.USER_INFO.getPwdIndex());
			}
			resMapParam.put("MAILDATE",params[0]);
			resMapParam.put("MAILCODE",params[1]);
			// The returned map is never null: a null reply becomes a new empty map, and an
			// exception leaves the initial empty map.
			try {
				mMap = adapter.getInvoiceDetails(resMapParam);
				if (mMap != null){
					return mMap;
				}else {
					return new HashMap<String, Object>();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mMap;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			UtilDialog.dissProgressDialog();
			try {
				if(UtilCommon.isSuccessful(result)){
					List<Map<String, String>> list = (List<Map<String, String>>) result.get("DATAS");
					// An empty or missing DATAS list keeps the rows already shown instead of
					// clearing them.
					if(list != null &&list.size()>0){
						mListMapData.clear();
						mListMapData.addAll(list);
						mAdapterInvoiceDetails.notifyDataSetChanged();
					}
				}else{
					mUtilHandleErrorMsg.setCallback(null, TWAtyInvoiceDetails.this, result, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				// This runs even if the cast or the adapter update throws, so a pull-to-refresh
				// gesture is always ended.
				mPtrList.onRefreshComplete();
			}
			
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// The modal progress dialog is skipped during a pull-to-refresh, but onPostExecute
			// dismisses the dialog in every case.
			if(!mPtrList.isRefreshing()){
				UtilDialog.showProgressDialog(TWAtyInvoiceDetails.this);
			}
		}
		
	}
	
}
