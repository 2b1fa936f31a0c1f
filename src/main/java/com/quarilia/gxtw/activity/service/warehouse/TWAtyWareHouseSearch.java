/*
 * Searches warehouses by keyword, or by an area passed in the launching Intent, and keeps a
 * comma-separated search history in preferences under the TAG key. onResume starts an area query
 * when the extras carry AREANAME or AREA, and the search button starts a type "C" keyword query;
 * both go through getWareHouseDetails, which runs GetWareHouseDetailsAsyncTask. Its onPostExecute
 * fills the result list and calls saveKeyWordToLocal when rows come back. Two lists share the
 * screen: showHistorySearch shows the history tip list whenever stored history exists and
 * otherwise shows the results, and handleMsg deletes an entry reported by the history adapter
 * before refreshing that view.
 */
package com.quarilia.gxtw.activity.service.warehouse;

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
import android.widget.TextView;
import android.widget.Toast;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.entity.SerializableMap;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.UtilDialog;
import com.quarilia.commons.util.preferences.UtilPreferences;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.service.ServiceAdapter;
import com.quarilia.gxtw.adapter.AdapterHistorySearch;
import com.quarilia.gxtw.adapter.AdapterWareHouseDetail;
import com.quarilia.gxtw.commons.TWAtyBase;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.gxtw.commons.constants.ConstantsGxtw;
import com.quarilia.third.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TWAtyWareHouseSearch extends TWAtyBase implements View.OnClickListener, ConstantsGxtw {
    public static final String BUNDLE_INTENT = "bundleIntent";
    /**
     * Also serves as the preferences key for the search history string, so it must stay stable for
     * saved history to be found again.
     */
    private static final String TAG = Log.makeTag(TWAtyWareHouseSearch.class, true);

    /**
     * Delivers messages from AdapterHistorySearch to handleMsg on the main thread; msg.obj carries
     * the history entry to delete.
     */
    private Handler mHandler;
    private LinearLayout mLayoutSearchBox;
    private ImageButton mIbtnBack;
    private TextView mTvTitle;
    private EditText et_key_words;
    private ImageButton btn_right;
    private Button tw_btn_cancel;

    private PullToRefreshListView mPtrTipList;
    private PullToRefreshListView mPtrList;
    private AdapterHistorySearch<Map<String, String>> mAdapterHistorySearch;
    private ArrayList<Map<String, String>> mListMapDataHistoryTip;

    private AdapterWareHouseDetail<Map<String, String>> mAdapterWareHouseDetail;
    private ArrayList<Map<String, String>> mListMapData;
    /**
     * Page number sent as PAGE; callers reset it to 0 and pass ++mIntPage, so each new query asks
     * for page 1.
     */
    private int mIntPage = 0;
    private static int mDataSize = 0;
    private GetWareHouseDetailsAsyncTask mGetWareHouseDetailsAsyncTask;

    private Map<String, String> mMapData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ATradeApp.getInstance().addActivity(this);

        setContentView(R.layout.tw_activity_ware_house_search);

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                handleMsg(msg);
            }
        };

        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();

        mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
        mIbtnBack.setOnClickListener(this);

        mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
        mTvTitle.setText("搜索仓库");

        et_key_words = (EditText) findViewById(R.id.et_key_words);
        et_key_words.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit re-filters the history to entries containing the typed text; with no
                // stored history it instead shows the result list and empties it.
                showHistorySearch(true);
            }
        });

        btn_right = (ImageButton) findViewById(R.id.btn_right_serach);
        btn_right.setOnClickListener(this);

        tw_btn_cancel = (Button) findViewById(R.id.tw_btn_cancel);
        tw_btn_cancel.setOnClickListener(this);

        mPtrTipList = (PullToRefreshListView) findViewById(R.id.tw_ware_house_tip_list);
        mPtrList = (PullToRefreshListView) findViewById(R.id.tw_ware_house_list);

        mLayoutSearchBox = (LinearLayout) findViewById(R.id.layout_search_box);
        mLayoutSearchBox.setVisibility(View.VISIBLE);

        mListMapDataHistoryTip = new ArrayList<Map<String, String>>();
        mAdapterHistorySearch = new AdapterHistorySearch<Map<String, String>>(this,
                mListMapDataHistoryTip, mHandler);
        mPtrTipList.setAdapter(mAdapterHistorySearch);

        mPtrTipList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions run one ahead of the indexes of mListMapDataHistoryTip, as
                // get(position - 1) shows, so a position equal to the list size is the trailing
                // clear-all row, which deletes the whole history. Picking any other row only fills
                // the search box and does not start a search.
                if (mListMapDataHistoryTip.size() > 0) {
                    if (position == mListMapDataHistoryTip.size()) {
                        UtilPreferences.removeKey(TWAtyWareHouseSearch.this, TAG);
                        showHistorySearch(false);
                    } else {
                        et_key_words.setText(mListMapDataHistoryTip.get(position - 1).get("NAME"));
                    }
                }
            }
        });

        mListMapData = new ArrayList<Map<String, String>>();
        mAdapterWareHouseDetail = new AdapterWareHouseDetail<Map<String, String>>(this, mListMapData);

        mPtrList.setAdapter(mAdapterWareHouseDetail);
    }

    @Override
    protected void onResume() {
        super.onResume();

        mIntPage = 0;

        // The extras are expected to hold a SerializableMap under BUNDLE_INTENT. An AREANAME key
        // selects type "B" with AREAID as the content; otherwise an AREA key selects type "A" with
        // the area itself; with neither key, no query runs.
        if (getIntent() != null && getIntent().getExtras() != null) {
            mMapData = ((SerializableMap) getIntent().getExtras().get(BUNDLE_INTENT)).getMap();

            if (mMapData.containsKey("AREANAME")) {
                mTvTitle.setText(mMapData.get("AREANAME").toString().trim());
                getWareHouseDetails("B", mMapData.get("AREAID").toString().trim(), ++mIntPage);
            } else if (mMapData.containsKey("AREA")) {
                mTvTitle.setText(mMapData.get("AREA").toString().trim());
                getWareHouseDetails("A", mMapData.get("AREA").toString().trim(), ++mIntPage);
            }
        }

        // Runs before the request returns; if history exists, the tip list covers the results
        // until onPostExecute receives rows and switches back to the result list.
        showHistorySearch(false);
    }

    /**
     * 处理来自Adapter的Message
     *
     * @param msg
     */
    private void handleMsg(Message msg) {
        // Keeps every stored entry except those equal to the trimmed msg.obj, so duplicates of
        // that entry are removed as well.
        ArrayList mListTemp = new ArrayList();

        if (UtilPreferences.hasString(this, TAG)) {
            String[] mStr = UtilPreferences.getString(this, TAG).split(",");
            for (int i = 0; i < mStr.length; i++) {
                if (!mStr[i].equals(msg.obj.toString().trim())) {
                    mListTemp.add(mStr[i]);
                }
            }

            StringBuilder mBuffer = new StringBuilder("");
            for (int i = 0; i < mListTemp.size(); i++) {
                mBuffer.append(mListTemp.get(i) + ",");
            }
            String mStrTemp = mBuffer.toString();

            if ("".equals(mStrTemp)) {
                UtilPreferences.removeKey(this, TAG);
            } else {
                // Entries are joined with a trailing comma and the last character is dropped; e.g.
                // deleting "y" from "x,y" builds "x," and stores "x". If nothing remains, the key
                // is removed so hasString reports no history.
                UtilPreferences.putString(this, TAG, mStrTemp.substring(0, mBuffer.length() - 1));
            }
        }

        showHistorySearch(false);
    }

    private void showHistorySearch(boolean isTextChanged) {
        if (UtilPreferences.hasString(this, TAG)) {
            mPtrTipList.setVisibility(View.VISIBLE);
            mPtrList.setVisibility(View.GONE);

            mListMapDataHistoryTip.clear();

            String[] mStr = UtilPreferences.getString(this, TAG).split(",");
            // New keywords are appended at the end of the string, so walking backwards lists the
            // newest entry first.
            for (int i = mStr.length - 1; i > -1; i--) {
                Map<String, String> mTempMap = new HashMap<String, String>();
                if (isTextChanged) {
                    // A plain substring match, so an empty search box matches every entry.
                    if (mStr[i].contains(et_key_words.getText().toString())) {
                        mTempMap.put("NAME", mStr[i]);

                        mListMapDataHistoryTip.add(mTempMap);
                    }
                } else {
                    mTempMap.put("NAME", mStr[i]);

                    mListMapDataHistoryTip.add(mTempMap);
                }
            }

            // The clear-all row is added only when at least one entry survives the filter; the
            // item click handler relies on it being the last row.
            if (mListMapDataHistoryTip.size() > 0) {
                Map<String, String> mTempMap = new HashMap<String, String>();
                mTempMap.put("NAME", "清空所有历史搜索记录……");

                mListMapDataHistoryTip.add(mTempMap);
            }

            mAdapterHistorySearch.notifyDataSetChanged();
        } else {
            mPtrTipList.setVisibility(View.GONE);
            mPtrList.setVisibility(View.VISIBLE);

            // With no stored history, the result list is shown but emptied.
            mListMapData.clear();

            mAdapterWareHouseDetail.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tw_ibtn_back:
                onBackPressed();
                break;

            case R.id.tw_btn_cancel:
                // Setting the text fires afterTextChanged, which already calls
                // showHistorySearch(true) before the results are cleared and the unfiltered
                // history is shown.
                et_key_words.setText("");
                mListMapData.clear();
                mAdapterWareHouseDetail.notifyDataSetChanged();

                showHistorySearch(false);
                break;

            case R.id.btn_right_serach:
                // Blank or space-only input only shows a toast, and no request is sent.
                if ("".equals(et_key_words.getText().toString().trim())) {
                    Toast.makeText(this, "请输入查询关键字！", Toast.LENGTH_LONG).show();
                } else {
                    mIntPage = 0;
                    getWareHouseDetails("C", et_key_words.getText().toString().trim(),
                            ++mIntPage);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 获取仓库详情
     *
     * @param mType
     * @param mContent
     * @param mIntPage
     */
    private void getWareHouseDetails(String mType, String mContent, int mIntPage) {
        // An AsyncTask can be executed only once, so a finished task is replaced by a new
        // instance. A request made while one is still running is dropped with a log line, not
        // queued.
        if (mGetWareHouseDetailsAsyncTask == null) {
            mGetWareHouseDetailsAsyncTask = new GetWareHouseDetailsAsyncTask();
        }

        if (mGetWareHouseDetailsAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
            mGetWareHouseDetailsAsyncTask.execute(mType, mContent, mIntPage + "");
        } else if (mGetWareHouseDetailsAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            Log.e(TAG, "正在获取");
        } else if (mGetWareHouseDetailsAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            mGetWareHouseDetailsAsyncTask = new GetWareHouseDetailsAsyncTask();
            mGetWareHouseDetailsAsyncTask.execute(mType, mContent, mIntPage + "");
        }
    }

    private class GetWareHouseDetailsAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            Map<String, Object> mMap = new HashMap<String, Object>();

            ServiceAdapter mServiceAdapter = new ServiceAdapter();

            try {
                Map<String, String> mMapReq = new HashMap<String, String>();
                // The account code and password index are sent only for a logged-in user;
                // otherwise the request carries just the search fields.
                if (ATradeApp.USER_INFO != null && ATradeApp.USER_INFO.getUserName() != null) {
                    mMapReq.put("CODE", ATradeApp.USER_INFO.getCurrentTradeId());
                    mMapReq.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
                }

                // 查询类型
                mMapReq.put("TYPE", params[0]);
                // 查询内容
                mMapReq.put("CONTENT", params[1]);
                // 页码
                mMapReq.put("PAGE", params[2]);
                // 每页条数
                mMapReq.put("ROWS", "20");

                mMap = mServiceAdapter.getWareHouseDetails(mMapReq);
                // A null reply becomes an empty map, and an exception leaves the empty map created
                // above, so onPostExecute never receives null.
                if (mMap == null) {
                    mMap = new HashMap<String, Object>();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return mMap;
        }

        @Override
        protected void onPostExecute(Map<String, Object> map) {
            // The dialog is dismissed on every outcome, including when onPreExecute did not show
            // it because a pull refresh was in progress.
            UtilDialog.dissProgressDialog();

            try {
                // A failed reply and a successful one with no DATAS rows both empty the results
                // and show the same toast; history is saved only when rows arrive.
                if (UtilCommon.isSuccessful(map)) {
                    List<Map<String, String>> mListMap = (List<Map<String, String>>) map.get("DATAS");
                    if (mListMap != null && mListMap.size() > 0) {
                        // Results replace the list rather than extend it.
                        mListMapData.clear();
                        mListMapData.addAll(mListMap);
                        mAdapterWareHouseDetail.notifyDataSetChanged();

                        mPtrTipList.setVisibility(View.GONE);
                        mPtrList.setVisibility(View.VISIBLE);

                        saveKeyWordToLocal();
                    } else {
                        mListMapData.clear();
                        mAdapterWareHouseDetail.notifyDataSetChanged();

                        showToast("未搜索到相关数据，请修改检索条件后重试");
                    }
                } else {
                    mListMapData.clear();
                    mAdapterWareHouseDetail.notifyDataSetChanged();

                    showToast("未搜索到相关数据，请修改检索条件后重试");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Ends any pull-to-refresh animation, whatever the outcome.
            mPtrList.onRefreshComplete();

            super.onPostExecute(map);
        }

        @Override
        protected void onPreExecute() {
            // Skips the progress dialog when the list's own refresh indicator is already showing.
            if (!mPtrList.isRefreshing()) {
                UtilDialog.showProgressDialog(TWAtyWareHouseSearch.this);
            }
        }
    }

    /**
     * Moves the current keyword to the end of the history, or appends it. The contains check
     * compares whole stored entries, so only a keyword equal to a stored entry takes the "move to
     * end" branch.
     */
    private void saveKeyWordToLocal() {
        // Keywords containing a comma are not saved, since the comma separates entries in the
        // stored string.
        if (et_key_words.getText().toString().contains(",")) {
            return;
        }
        // 记录搜索记录
        if (UtilPreferences.hasString(this, TAG)) {
            // 不包含，将该关键词追加在最后
            if (!Arrays.asList(UtilPreferences.getString(this, TAG).split(",")).contains(
                    et_key_words.getText().toString().trim())) {
                // 超过最大值，每当有新的存入时，清除之前的第一条
                if (UtilPreferences.getString(this, TAG).split(",").length > 9) {
                    // More than 9 entries means the history is full, so the oldest (first) entry
                    // is dropped before the new one is appended, which keeps a 10-entry history at
                    // 10. E.g. "a,...,j" plus "k" becomes "b,...,k".
                    ArrayList mListTemp = new ArrayList();
                    String[] mStr = UtilPreferences.getString(this, TAG).split(",");
                    for (int i = 1; i < mStr.length; i++) {
                        mListTemp.add(mStr[i]);
                    }

                    StringBuilder mBuffer = new StringBuilder("");
                    for (int i = 0; i < mListTemp.size(); i++) {
                        mBuffer.append(mListTemp.get(i) + ",");
                    }
                    String mStrTemp = mBuffer.toString();

                    if ("".equals(mStrTemp)) {
                        UtilPreferences.removeKey(this, TAG);
                    } else {
                        UtilPreferences.putString(this, TAG,
                                mStrTemp.substring(0, mBuffer.length() - 1));
                    }
                }

                // The preference is read again here so the keyword is appended to the possibly
                // trimmed string.
                UtilPreferences.putString(this, TAG, UtilPreferences.getString(this, TAG) + ","
                        + et_key_words.getText().toString().trim());
            } else {
                // 包含，将该关键词移到最后
                ArrayList mListTemp = new ArrayList();

                // Removes every copy of the keyword and adds it back once at the end, making it
                // the newest entry without growing the history. E.g. "a,b,c" with "a" becomes
                // "b,c,a".
                String[] mStr = UtilPreferences.getString(this, TAG).split(",");
                for (int i = 0; i < mStr.length; i++) {
                    if (!mStr[i].equals(et_key_words.getText().toString().trim())) {
                        mListTemp.add(mStr[i]);
                    }
                }

                mListTemp.add(et_key_words.getText().toString().trim());

                StringBuilder mBuffer = new StringBuilder("");
                for (int i = 0; i < mListTemp.size(); i++) {
                    mBuffer.append(mListTemp.get(i) + ",");
                }
                String mStrTemp = mBuffer.toString();
                UtilPreferences.putString(this, TAG,
                        mStrTemp.substring(0, mBuffer.length() - 1));
            }
        } else {
            // The first entry is stored on its own, with no comma.
            UtilPreferences.putString(this, TAG, et_key_words.getText().toString().trim());
        }
    }
}
