/*
 * Lets the user search for stations by keyword and return the chosen one to the calling screen,
 * while keeping a short search history in preferences. The keyword box drives two lists that swap
 * visibility: a history tip list, filtered as the user types, and a result list filled by a
 * background query. History is one comma-separated string stored under TAG, oldest entry first.
 * saveKeyWordToLocal appends to it after a successful search, handleMsg removes single entries,
 * and showHistorySearch reads it back newest first. The station type comes from the launching
 * intent's "TYPE" extra on each resume and is sent with each query.
 */
package com.quarilia.gxtw.activity.service.transfer;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.UtilDialog;
import com.quarilia.commons.util.preferences.UtilPreferences;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.service.ServiceAdapter;
import com.quarilia.gxtw.adapter.AdapterHistorySearch;
import com.quarilia.gxtw.commons.TWAtyBase;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.gxtw.commons.constants.ConstantsGxtw;
import com.quarilia.third.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 站点选择
 */
public class TWAtyStationSelect extends TWAtyBase implements View.OnClickListener,
		ConstantsGxtw {

	/**
	 * The tag is also the preferences key for the history string, so every read and write of
	 * history uses it.
	 */
	private static final String TAG = Log.makeTag(TWAtyStationSelect.class,
			true);
	public static final String BUNDLE_INTENT = "bundleIntent";
	private EditText et_key_words;
	private Button tw_btn_cancel;
	private ImageButton mIbtnBack;
	private TextView mTvTitle;
	private ImageButton btn_right;
	private SimpleAdapter mAdapterStationList;
	private LinearLayout mLayoutSearchBox;

	private Map<String, String> mMapData;
	private ArrayList<Map<String, String>> mListMapData;
	private ArrayList<Map<String, String>> mListMapDataHistoryTip;

	private Handler mHandler;
	private PullToRefreshListView mPtrList;
	private PullToRefreshListView mPtrTipList;
	/**
	 * Reused only while it has not run yet; getStationSelectList replaces it once it has finished.
	 */
	private GetStationSelectListAsyncTask mGetStationSelectListAsyncTask;
	private AdapterHistorySearch<Map<String, String>> mAdapterHistorySearch;
	private static int mDataSize = 0;
	private String mStrType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 注册到应用的 Activity 列表
		ATradeApp.getInstance().addActivity(this);
		setContentView(R.layout.tw_activity_station_select);

		// Messages come from the history adapter, which receives this handler; handleMsg treats
		// each one as a request to delete one history entry.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				TWAtyStationSelect.this.handleMsg(msg);
			}

		};

		mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();

		mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
		mIbtnBack.setOnClickListener(this);
		mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
		mTvTitle.setText("站点选择");

		et_key_words = (EditText) findViewById(R.id.et_key_words);
		et_key_words.setHint("站点名称");
		// Any edit refilters the history tips against the current text, so typing hides the
		// results list whenever history exists.
		et_key_words.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				showHistorySearch(true);
			}
		});
		btn_right = (ImageButton) findViewById(R.id.btn_right_serach);
		btn_right.setOnClickListener(this);

		tw_btn_cancel = (Button) findViewById(R.id.tw_btn_cancel);
		tw_btn_cancel.setOnClickListener(this);

		mPtrTipList = (PullToRefreshListView) findViewById(R.id.tw_station_select_tip_list);
		mPtrList = (PullToRefreshListView) findViewById(R.id.tw_station_select_list);
		
		mLayoutSearchBox = (LinearLayout) findViewById(R.id.layout_search_box);
		mLayoutSearchBox.setVisibility(View.VISIBLE);
		
		mListMapDataHistoryTip = new ArrayList<Map<String, String>>();
		mAdapterHistorySearch = new AdapterHistorySearch<Map<String, String>>(
				this, mListMapDataHistoryTip, mHandler);
		mPtrTipList.setAdapter(mAdapterHistorySearch);
		mPtrTipList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions here run one past the list index, so position p maps to entry p-1, and
				// a position equal to the size hits the trailing clear-all row added by
				// showHistorySearch. Picking a tip only fills the box; the search still needs the
				// search button.
				if (mListMapDataHistoryTip.size() > 0) {
					if (position == mListMapDataHistoryTip.size()) {
						UtilPreferences.removeKey(TWAtyStationSelect.this, TAG);
						showHistorySearch(false);
					} else {
						et_key_words.setText(mListMapDataHistoryTip.get(
								position - 1).get("NAME"));
					}
				}

			}

		});

		// 站点列表
		mListMapData = new ArrayList<Map<String, String>>();

		// Rows show only STATNAME; the click handler also reads STATID from the same maps.
		mAdapterStationList = new SimpleAdapter(this, mListMapData,
				R.layout.tw_station_select_list_item, new String[] { "STATNAME" }, new int[] {
						R.id.tw_list_view_title });
		mPtrList.setAdapter(mAdapterStationList);
		mPtrList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
				// Positions run one past the list index, as in the tip list; the chosen name is
				// returned under the key "vlaue" and its id under "id", then the screen closes.
				setResult(RESULT_OK);
				Intent intent = new Intent();
				intent.putExtra("vlaue",
						mListMapData.get(position - 1).get("STATNAME"));
				intent.putExtra("id", mListMapData.get(position - 1).get("STATID"));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume, so the type in the current intent is the one sent with later
		// searches.
		mStrType = getIntent().getStringExtra("TYPE");
		showHistorySearch(false);
	}

	/**
	 * 处理搜索历史回调数据
	 * 
	 * @param msg
	 */
	private void handleMsg(Message msg) {
		// Rebuilds the history without any entry equal to the trimmed message text. Example:
		// stored "a,b,c" and msg.obj "b" gives "a,c"; if the only entry is removed, the key is
		// deleted instead of storing an empty string.
		ArrayList<String> array = new ArrayList<String>();
		StringBuilder sb = new StringBuilder("");
		if (UtilPreferences.hasString(this, TAG)) {
			String[] strings = UtilPreferences
					.getString(TWAtyStationSelect.this, TAG).split(",");
			for (int i = 0; i < strings.length; i++) {
				if (!strings[i].equals(msg.obj.toString().trim())) {
					array.add(strings[i]);
				}
			}
			for (int i = 0; i < array.size(); i++) {
				sb.append(array.get(i) + ",");
			}

			String tempStr = sb.toString();
			if ("".equals(tempStr)) {
				UtilPreferences.removeKey(this, TAG);
			} else {
				// Drops the trailing comma that the loop adds after the last entry.
				tempStr = tempStr.substring(0, sb.length() - 1);
				UtilPreferences.putString(this, TAG, tempStr);
			}
		}
		showHistorySearch(false);
	}

	/**
	 * 从本地存储对象中获取最近的历史搜索纪录，并显示（如果没有历史纪录，则显示空列表）
	 * 
	 * @param isFilter
	 *            是否进行过滤
	 */
	private void showHistorySearch(boolean isFilter) {
		// With history stored, the tip list replaces the results; without history, the results
		// list is shown and emptied.
		if (UtilPreferences.hasString(this, TAG)) {
			mPtrTipList.setVisibility(View.VISIBLE);
			mPtrList.setVisibility(View.GONE);

			mListMapDataHistoryTip.clear();
			String oldStr = UtilPreferences.getString(this, TAG);
			String[] strings = oldStr.split(",");
			// Walks backwards so the newest entry, which is last in the string, is listed first.
			for (int i = strings.length - 1; i > -1; i--) {
				Map<String, String> map = new HashMap<String, String>();
				if (isFilter) {
					// An empty box matches every entry, because every string contains the empty
					// string. Example: history "ab,bc" with text "b" lists "bc" and then "ab".
					String tip = et_key_words.getText().toString();
					if (strings[i].contains(tip)) {
						map.put("NAME", strings[i]);
						mListMapDataHistoryTip.add(map);
					}
				} else {
					map.put("NAME", strings[i]);
					mListMapDataHistoryTip.add(map);
				}
			}

			// 弹出下拉菜单显示的列表数据，如果历史搜索纪录大于0，则显示清空所有历史搜索纪录
			if (mListMapDataHistoryTip.size() > 0) {
				// The clear-all row is added only when at least one tip matched, so a filter with
				// no match shows an empty list with no such row.
				Map<String, String> map = new HashMap<String, String>();
				map.put("NAME", "清空所有历史搜索记录……");
				mListMapDataHistoryTip.add(map);
			}
			mAdapterHistorySearch.notifyDataSetChanged();
		} else {
			mPtrTipList.setVisibility(View.GONE);
			mPtrList.setVisibility(View.VISIBLE);
			// Results are cleared here, so switching back from the tips never shows old stations.
			mListMapData.clear();
			mAdapterStationList.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tw_ibtn_back:
			onBackPressed();
			setResult(RESULT_CANCELED);
			break;
		case R.id.btn_right_serach:
			// A blank keyword is rejected before any query; the trimmed text is what gets sent.
			if ("".equals(et_key_words.getText().toString().trim())) {
				Toast.makeText(this, "请输入查询关键字！", Toast.LENGTH_LONG).show();
				return;
			}
			getStationSelectList(mStrType, et_key_words.getText().toString().trim());
			break;
		case R.id.tw_btn_cancel:
			// Setting the text also fires the text watcher, which refilters the tips before the
			// explicit reset below.
			et_key_words.setText("");
			mListMapData.clear();
			mAdapterStationList.notifyDataSetChanged();
			showHistorySearch(false);
			break;
		default:
			break;
		}

	}

	/**
	 * 获取列表数据
	 * 
	 * @param type
	 *            站点类型
	 * @param name
	 *            关键字
	 */
	private void getStationSelectList(String type, String name) {
		// An AsyncTask instance can execute only once, so a finished task is replaced by a new
		// one; a click while one is running is only logged.
		if (mGetStationSelectListAsyncTask == null) {
			mGetStationSelectListAsyncTask = new GetStationSelectListAsyncTask();
		}
		if (mGetStationSelectListAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
			mGetStationSelectListAsyncTask.execute(type, name);
		} else if (mGetStationSelectListAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			Log.e(TAG, "正在获取");
		} else if (mGetStationSelectListAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
			mGetStationSelectListAsyncTask = new GetStationSelectListAsyncTask();
			mGetStationSelectListAsyncTask.execute(type, name);
		}
	}

	/**
	 * 保存关键词到本地，最多保存十条
	 */
	private void saveKeyWordToLocal() {
		// A comma would split into extra entries when history is read back, so such keywords are
		// not saved.
		if (et_key_words.getText().toString().contains(",")) {
			return;
		}
		if (UtilPreferences.hasString(this, TAG)) {
			String oldStr = UtilPreferences.getString(this, TAG);
			boolean isContains = oldStr.contains(et_key_words.getText()
					.toString().trim());

			// Capacity is ten entries. Example: with ten stored entries "a" to "j" and the new
			// keyword "k", the first entry "a" is dropped, leaving nine, and "k" is appended to
			// make ten again.
			if (!isContains) {
				if (UtilPreferences.getString(this, TAG).split(",").length > 9) {
					ArrayList<String> array = new ArrayList<String>();
					String[] strings = UtilPreferences.getString(this, TAG)
							.split(",");
					for (int i = 1; i < strings.length; i++) {
						array.add(strings[i]);
					}

					StringBuilder sb = new StringBuilder("");
					for (int i = 0; i < array.size(); i++) {
						sb.append(array.get(i) + ",");
					}
					String tempStr = sb.toString();
					if ("".equals(tempStr)) {
						UtilPreferences.removeKey(this, TAG);
					} else {
						tempStr = tempStr.substring(0, sb.length() - 1);
						UtilPreferences.putString(this, TAG, tempStr);
					}
				}

				UtilPreferences.putString(this, TAG,
						UtilPreferences.getString(this, TAG) + ","
								+ et_key_words.getText().toString().trim());
			} else {
				// A keyword already present is moved to the end so it becomes the newest; the list
				// is then trimmed from the front to at most ten.
				ArrayList<String> array = new ArrayList<String>();
				String[] strings = UtilPreferences.getString(this, TAG).split(
						",");
				for (int i = 0; i < strings.length; i++) {
					if (!strings[i].equals(et_key_words.getText().toString()
							.trim())) {
						array.add(strings[i]);
					}
				}
				array.add(et_key_words.getText().toString().trim());
				while (array.size() > 10) {
					array.remove(0);
				}
				StringBuilder sb = new StringBuilder("");
				for (int i = 0; i < array.size(); i++) {
					sb.append(array.get(i) + ",");
				}

				String tempStr = sb.toString();
				tempStr = tempStr.substring(0, sb.length() - 1);
				UtilPreferences.putString(this, TAG, tempStr);
			}
		} else {
			// First save: the key holds just this keyword, with no comma.
			UtilPreferences.putString(this, TAG, et_key_words.getText()
					.toString().trim());
		}
	}

	/**
	 * 获取列表数据
	 */
	private class GetStationSelectListAsyncTask extends
			AsyncTask<String, Void, Map<String, Object>> {

		@Override
		protected void onPreExecute() {
			// The progress dialog is skipped when the list's own refresh indicator is already
			// showing.
			if (!mPtrList.isRefreshing()) {
				UtilDialog.showProgressDialog(TWAtyStationSelect.this);
			}
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			ServiceAdapter serviceAdapter = new ServiceAdapter();
			Map<String, String> reqMap = new HashMap<String, String>();
			// The account code and password index are added only when user info with a user name
			// exists; type and name are always sent.
			if (ATradeApp.USER_INFO != null
					&& ATradeApp.USER_INFO.getUserName() != null) {
				reqMap.put("CODE", ATradeApp.USER_INFO.getCurrentTradeId());
				reqMap.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
			}
			reqMap.put("TYPE", params[0]);
			reqMap.put("NAME", params[1]);
			try {

				map = serviceAdapter.getStationSelectList(reqMap);

				// A null result becomes an empty map; on an exception the empty map created at the
				// start is returned, because the service call never completed its assignment.
				if (map != null) {
					return map;
				} else {
					map = new HashMap<String, Object>();
					return map;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return map;
			}
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			// The dialog is dismissed first, whether or not onPreExecute showed it.
			UtilDialog.dissProgressDialog();

			try {
				// Only a success result with a non-empty "DATAS" list replaces the results; both
				// other cases clear the list and show the same toast. The list's maps are treated
				// as string-to-string maps so the adapter can bind STATNAME.
				if (UtilCommon.isSuccessful(result)) {
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> list = (List<Map<String, Object>>) result
							.get("DATAS");
					if (list != null && list.size() > 0) {
						mListMapData.clear();
						mListMapData
								.addAll((List<Map<String, String>>) (Object) list);
						mAdapterStationList.notifyDataSetChanged();
						mPtrTipList.setVisibility(View.GONE);
						mPtrList.setVisibility(View.VISIBLE);
						// The keyword enters the history only after it found stations.
						saveKeyWordToLocal();
					} else {
						mListMapData.clear();
						mAdapterStationList.notifyDataSetChanged();
						showToast("未搜索到相关数据，请修改检索条件后重试");
					}
				} else {
					mListMapData.clear();
					mAdapterStationList.notifyDataSetChanged();
					showToast("未搜索到相关数据，请修改检索条件后重试");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Ends any pull-to-refresh animation whatever the outcome, including when an exception
			// was caught above.
			mPtrList.onRefreshComplete();
			super.onPostExecute(result);
		}

	}
}
