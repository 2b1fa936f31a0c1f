/*
 * Shows the help center as a pull-to-refresh list of help entries fetched from the server, and
 * opens the detail screen for a tapped entry. Each onResume starts a fetch through
 * getHelpCenterData. That call reuses or replaces a single GetHelpCenterAsyncTask, so two fetches
 * from this screen do not overlap. The task sends an empty request through
 * UserAdapter.getHelpCenterData off the main thread. Back on the main thread, it copies the DATAS
 * rows into mListMapData, the list given to AdapterHelpCenter. Tapping a row passes that row's
 * ZX_KEY and TITLE to TWAtyHelpDetails as the key and title extras.
 */
package com.quarilia.gxtw.activity.mine;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.UtilDialog;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.adapter.AdapterHelpCenter;
import com.quarilia.gxtw.commons.TWAtyBase;
import com.quarilia.gxtw.commons.constants.ConstantsGxtw;
import com.quarilia.third.pulltorefresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 帮助中心
 */
public class TWAtyHelpCenter extends TWAtyBase implements
		View.OnClickListener,ConstantsGxtw {
	private static final String TAG = Log.makeTag(TWAtyHelpCenter.class, true);
	private ImageButton mIbtnBack;
	private TextView mTvTitle;
	
    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private PullToRefreshListView mPtrList;

    
    private AdapterHelpCenter<Map<String, String>> mAdapterHelpCenter;
    /**
     * Each row is a map of strings, and the click handler reads its ZX_KEY and TITLE entries.
     */
    private ArrayList<Map<String,String>> mListMapData;
    
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ATradeApp.getInstance().addActivity(this);
		setContentView(R.layout.tw_activity_simple_list);

		mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
		mIbtnBack.setOnClickListener(this);
		mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
		mTvTitle.setText("帮助中心");
		
		mPtrList = (PullToRefreshListView) findViewById(R.id.tw_history_deal_list);
		
		mListMapData = new ArrayList<Map<String,String>>();
		mAdapterHelpCenter = new AdapterHelpCenter<Map<String,String>>(this, mListMapData);
		mPtrList.setAdapter(mAdapterHelpCenter);
		mPtrList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// 列表头部占一个位置
            	Intent intent = new Intent();
            	// Positions count the header, so the first data row arrives as position 1 and
            	// reads index 0.
            	intent.putExtra("key", mListMapData.get(position-1).get("ZX_KEY"));
            	intent.putExtra("title", mListMapData.get(position-1).get("TITLE"));
            	intent.setClass(TWAtyHelpCenter.this, TWAtyHelpDetails.class);
            	startActivity(intent);
            }
        });
		
	}

	@Override
	protected void onResume() {
        super.onResume();
        getHelpCenterData();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tw_ibtn_back:
			onBackPressed();
			break;
			
		default:
			break;
		}
	}
	/**
	 * 帮助中心
	 */
	private GetHelpCenterAsyncTask mGetHelpCenterAsyncTask;
	/**
	 * An AsyncTask instance can execute only once, so a finished task is replaced by a new one. If
	 * a task is still running, the call only logs, so calling onResume again mid-fetch does not
	 * start a second request.
	 */
	private void getHelpCenterData() {
		if (mGetHelpCenterAsyncTask == null) {
			mGetHelpCenterAsyncTask = new GetHelpCenterAsyncTask();
		}
		if (mGetHelpCenterAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
			mGetHelpCenterAsyncTask.execute();
		} else if (mGetHelpCenterAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			Log.e(TAG, "正在获取");
		} else if (mGetHelpCenterAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
			mGetHelpCenterAsyncTask = new GetHelpCenterAsyncTask();
			mGetHelpCenterAsyncTask.execute();
		}
	}
	/**
	 * 帮助中心
	 */
	private class GetHelpCenterAsyncTask extends
			AsyncTask<String, Void, Map<String, Object>> {
		@Override
		protected Map<String, Object> doInBackground(String... params) {
			// Never returns null. A null reply, or an exception from the request, leaves an empty
			// map, which then goes through the isSuccessful and isMsgOk checks.
			Map<String, Object> mapResultToUI = new HashMap<String, Object>();
			UserAdapter mAdapter = new UserAdapter();
			Map<String, String> mapToServer = new HashMap<String, String>();
			try {
				mapResultToUI = mAdapter.getHelpCenterData(mapToServer);
				if (mapResultToUI != null) {
					return mapResultToUI;
				}
				mapResultToUI = new HashMap<String, Object>();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mapResultToUI;
		}

		@Override
		protected void onPreExecute() {
			// The progress dialog is skipped while the list is already in a pull-to-refresh.
			if (!mPtrList.isRefreshing()) {
				UtilDialog.showProgressDialog(TWAtyHelpCenter.this);
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			
			UtilDialog.dissProgressDialog();
			try {
				// A successful reply with a missing or empty DATAS list leaves the rows from the
				// previous fetch on screen.
				if (UtilCommon.isSuccessful(result)) {
					List<Map<String, String>> dataList = (List<Map<String, String>>) result.get("DATAS");
					if (dataList != null && dataList.size()>0) {
								// The list handed to the adapter is refilled in place rather than
								// replaced, and then the adapter is notified.
								mListMapData.clear();
								mListMapData.addAll(dataList);
								mAdapterHelpCenter.notifyDataSetChanged();	
					}
				} else if (UtilCommon.isMsgOk(result)) {
					showToast(result.get("MSG").toString());
				} else {
					showToast("服务器暂时不可用，请检查后重试！");
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This sits after the catch, so the refresh state is reset even when the reply has an
			// unexpected shape, such as a DATAS value that is not a list or a null MSG.
			mPtrList.onRefreshComplete();
			super.onPostExecute(result);
		}
	}


}
