/*
 * Shows one category of market quotes, picked by the DL_KEY value in mMapCateInfo, and keeps the
 * list updated. When the fragment is visible and its view exists, lazyLoadData sets the header
 * labels from the key's ending and starts two daemon timers that post messages to a Handler. Every
 * 2 s one timer starts a fetch, and the other merges the newest snapshot into the shown list.
 * GetMarketsListsAsyncTask fetches through MarketsAdapter and fills mListMapSnapshot.
 * updateDataState then copies changed prices into mListMapData, the list the adapter shows, and
 * flags those rows for highlighting. Pausing or hiding the fragment cancels both timers.
 */
package com.quarilia.gxtw.activity.market;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarilia.commons.base.activity.FragmentBase;
import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.UtilDialog;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.adapter.AdapterMarkets;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.gxtw.commons.constants.ConstantsGxtw;
import com.quarilia.third.pulltorefresh.PullToRefreshBase;
import com.quarilia.third.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 行情列表Fragment
 */
@SuppressLint("ValidFragment")
public class TWFragmentMarketsList extends FragmentBase implements ConstantsGxtw {
    // Log tag
    private static final String TAG = Log.makeTag(TWFragmentMarketsList.class, true);

    /**
     * Set by the one-argument constructor and restored in onCreate from the state saved in
     * onSaveInstanceState. The GET_NEW_DATA branch and lazyLoadData read its
     * DL_KEY without a null check, so it must be set before the fragment becomes visible.
     */
    private Map<String, String> mMapCateInfo;
    // 查询行情列的异步任务
    private GetMarketsListsAsyncTask mGetMarketsListsAsyncTask;

    /**
     * Created in onCreate, so it handles messages on the thread that ran onCreate; both timer
     * tasks post to it, which keeps list and adapter work off the timer threads.
     */
    private Handler handlerRefreshData;
    /**
     * Header row views; lazyLoadData and the scroll listener rewrite their text and visibility.
     */
    private LinearLayout tw_market_list_header;
    private TextView tv_tw_code;
    private TextView tv_tw_price;

    // 查询的数据
    private ArrayList<Map<String, String>> mListMapData, mListMapSnapshot;
    // 行情列的适配器
    private AdapterMarkets<Map<String, String>> mAdapterMarkets;
    // 下拉刷新 listview
    private PullToRefreshListView mPullToRefreshListView;

    // 消息标识
    private static final int REFRESH_DATA_STATE = 90000;
    // 消息标识
    private static final int GET_NEW_DATA = 90001;

    // 定时刷新数据状态，如数值是否加亮显示
    private Timer timerRefreshDataState;
    /**
     * A new task and Timer are built on each lazyLoadData call, because a cancelled Timer cannot
     * schedule again and a TimerTask cannot be scheduled twice.
     */
    private TimerTask taskRefreshDataState;

    // 定时向服务器获取新的数据
    private Timer timerGetNewData;
    /**
     * Replaced on each lazyLoadData call for the same reason as the state-refresh pair.
     */
    private TimerTask taskGetNewData;

    /**
     * Used when the system recreates the fragment; mMapCateInfo then comes back from saved state
     * in onCreate.
     */
    public TWFragmentMarketsList() {
    }

    /**
     * The map is kept as given, not copied.
     */
    public TWFragmentMarketsList(Map<String, String> mapCateInfo){
        mMapCateInfo = mapCateInfo;
    }

    /**
     * Saves a HashMap copy so the value is Serializable whatever Map type the constructor
     * received.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapCateInfo != null) {
            outState.putSerializable("CATE_INFO", new HashMap<String, String>(mMapCateInfo));
        }
    }

    @Override
    protected void childInit() {

    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved category is used only when the constructor did not set one.
        if (mMapCateInfo == null && savedInstanceState != null) {
            mMapCateInfo = (Map<String, String>) savedInstanceState.getSerializable("CATE_INFO");
        }

        // REFRESH_DATA_STATE merges the snapshot and redraws; GET_NEW_DATA starts a fetch with the
        // current key.
        handlerRefreshData = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case REFRESH_DATA_STATE:
                        updateDataState();
                        mAdapterMarkets.notifyDataSetChanged();
                        break;

                    case GET_NEW_DATA:
                        getMarketsLists(mMapCateInfo.get("DL_KEY"));
                        break;
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tw_markets_list, container, false);
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();

        tv_tw_code = (TextView) view.findViewById(R.id.tv_tw_code);
        tv_tw_price = (TextView) view.findViewById(R.id.tv_tw_price);
        tw_market_list_header = (LinearLayout) view.findViewById(R.id.tw_market_list_header);
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.tw_info_hot_list);
        // The lists are recreated with each view; the adapter is given mListMapData, which later
        // code changes in place and follows with notifyDataSetChanged.
        mListMapSnapshot = new ArrayList<>();
        mListMapData = new ArrayList<>();
        mAdapterMarkets = new AdapterMarkets<>(getActivity(), mListMapData);
        mPullToRefreshListView.setAdapter(mAdapterMarkets);
        bindEvents();

        // Marked before calling lazyLoadData so the call gets past its guard when the fragment is
        // already visible; otherwise it returns early.
        isViewPrepared = true;
        lazyLoadData();

        return view;
    }

    private void bindEvents(){
        // Pull-to-refresh is off, so new data comes only from the timers.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

    }

    @Override
    protected void lazyLoadData() {
        // Loading needs both flags: views must exist to be labelled, and fetching only makes sense
        // while the fragment is shown.
        if (!isFragmentVisible || !isViewPrepared) {
            return;
        }

        // endsWith compares the key as text, so a key ending "18" gets "集团", and one ending "10"
        // falls past the "8" and "9" checks to "品种".
        if (mMapCateInfo.get("DL_KEY").endsWith("8")) {
            tv_tw_code.setText("集团");
        }else if (mMapCateInfo.get("DL_KEY").endsWith("9")) {
            tv_tw_code.setText("集团");
        }else if (mMapCateInfo.get("DL_KEY").endsWith("10")) {
            tv_tw_code.setText("品种");
        }else {
            tv_tw_code.setText("交货合同");
        }

        if (mMapCateInfo.get("DL_KEY").endsWith("4")) {

        }
        if (mMapCateInfo.get("DL_KEY").endsWith("5")) {
            tv_tw_price.setText("价格（美元/吨）");

        }
        if (mMapCateInfo.get("DL_KEY").endsWith("6")) {
            tv_tw_price.setText("价格（美分/磅）");

        }
        
        // A key ending "7" first gets "交货合同" from the chain above; this overrides it with "地区".
        if (mMapCateInfo.get("DL_KEY").endsWith("7")) {
            tv_tw_code.setText("地区");
        }

        // For keys ending 7, 6 or 5 the fixed header is hidden. The scroll listener shows it only
        // when the first visible row has a HEADER entry, copies that text into the code label and
        // picks the price unit from it. For example, "伦敦" gives "价格（美元/吨）", and any name other
        // than the three listed gives "价格（元/吨）".
        if (mMapCateInfo.get("DL_KEY").endsWith("7")||mMapCateInfo.get("DL_KEY").endsWith("6")||mMapCateInfo.get("DL_KEY").endsWith("5")) {
            tw_market_list_header.setVisibility(View.GONE);

            mPullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {
                    // The first visible position is used directly as an index into mListMapData.
                    if (mListMapData.size() > 0) {
                        if (mListMapData.get(firstVisibleItem).containsKey("HEADER")&&mListMapData.get(firstVisibleItem).containsKey("HEADER")) {
                            tv_tw_code.setText(mListMapData.get(firstVisibleItem).get("HEADER").toString());
                            if ("纽约".equals(mListMapData.get(firstVisibleItem).get("HEADER").toString())) {
                                tv_tw_price.setText("价格（美分/磅）");
                            }else if ("伦敦".equals(mListMapData.get(firstVisibleItem).get("HEADER").toString())) {
                                tv_tw_price.setText("价格（美元/吨）");
                            }else if ("东京".equals(mListMapData.get(firstVisibleItem).get("HEADER").toString())) {
                                tv_tw_price.setText("价格（美分/磅）");
                            }else {
                                tv_tw_price.setText("价格（元/吨）");
                            }

                            tw_market_list_header.setVisibility(View.VISIBLE);
                        }else {
                            tw_market_list_header.setVisibility(View.GONE);
                        }
                    }

                }
            });
        }else {
            // Every other key keeps the fixed header shown.
            tw_market_list_header.setVisibility(View.VISIBLE);
        }

        // 定时刷新数据状态，如数值是否加亮显示
        if (taskRefreshDataState != null) {
            // The old timer is cancelled before a new one is made, so repeated calls leave only
            // one timer of each kind running.
            taskRefreshDataState = null;
        }
        if (timerRefreshDataState != null) {
            timerRefreshDataState.cancel();
            timerRefreshDataState = null;
        }
        taskRefreshDataState = new RefreshDataStateTimerTask();
        timerRefreshDataState = new Timer(true);
        // The first state refresh runs after 1 s, then every 2 s; Timer(true) runs on a daemon
        // thread.
        timerRefreshDataState.schedule(taskRefreshDataState, 1000, 2000);

        // 定时获取新的数据
        if (taskGetNewData != null) {
            taskGetNewData = null;
        }
        if (timerGetNewData != null) {
            timerGetNewData.cancel();
            timerGetNewData = null;
        }
        taskGetNewData = new GetNewDataTimerTask();
        timerGetNewData = new Timer(true);
        // The first tick is immediate, but its message is handled after this method returns, by
        // which time the fetch started below is already running, so that tick usually only logs.
        timerGetNewData.schedule(taskGetNewData, 0, 2000);// 2S一次

        getMarketsLists(mMapCateInfo.get("DL_KEY"));
    }

    /**
     * 定时刷新数据状态
     */
    private class RefreshDataStateTimerTask extends TimerTask {
        /**
         * Runs on the timer thread and only posts a message, leaving the list work to the handler.
         */
        public void run() {
            Message message = new Message();
            message.what = REFRESH_DATA_STATE;
            handlerRefreshData.sendMessage(message);
        }
    }

    /**
     * 定时获取新数据
     */
    private class GetNewDataTimerTask extends TimerTask {
        /**
         * Also runs on the timer thread; the fetch itself is started by the handler.
         */
        public void run() {
            Message message = new Message();
            message.what = GET_NEW_DATA;
            handlerRefreshData.sendMessage(message);
        }
    }

    /**
     * 更新数据状态
     */
    @SuppressWarnings("unchecked")
    private void updateDataState() {
        // mListMapData is what the adapter shows and mListMapSnapshot is the latest server snapshot.
        // A size change rebuilds the shown list from the snapshot. Otherwise rows are compared by
        // position, and a changed PRICE turns on the highlight.
        synchronized (mListMapData) {
            // A size change copies the snapshot's row maps into the shown list, so both lists then
            // share those maps and their prices compare equal. With an equal size, rows are
            // matched by position. For example, a row whose PRICE goes from "100" to "101" gets
            // the new PRICE, ZD and a fresh TIME_STAMP, with IS_HIGH_LIGHT "true". The first later
            // call more than 1000 ms after that stamp sets the flag back to "false".
            if (mListMapData.size() != mListMapSnapshot.size()) {
                mListMapData.clear();
                mListMapData.addAll(mListMapSnapshot);
            }
            for (int i = 0; i < mListMapData.size(); i++) {
                // Rows without PRICE go to the else branch, which parses TIME_STAMP; onPostExecute
                // gives every fetched row one.
                if (mListMapData.get(i).containsKey("PRICE") && !mListMapData.get(i).get("PRICE").equals(mListMapSnapshot.get(i).get("PRICE"))) {
                    mListMapData.get(i).put("TIME_STAMP", Long.toString(System.currentTimeMillis()));
                    mListMapData.get(i).put("PRICE", mListMapSnapshot.get(i).get("PRICE"));
                    mListMapData.get(i).put("ZD", mListMapSnapshot.get(i).get("ZD"));
                    mListMapData.get(i).put("IS_HIGH_LIGHT", "true");
                } else {
                    if ((System.currentTimeMillis() - Long.valueOf(mListMapData.get(i).get("TIME_STAMP")) > 1000L)) {
                        mListMapData.get(i).put("TIME_STAMP", Long.toString(System.currentTimeMillis()));
                        mListMapData.get(i).put("IS_HIGH_LIGHT", "false");
                    }
                }
            }
        }
    }

    /**
     * 查询行情列表
     */
    private void getMarketsLists(String strKey) {
        // An AsyncTask can run only once, so a finished task is replaced. While one is running, a
        // new request is dropped and logged, so at most one fetch runs at a time.
        if (mGetMarketsListsAsyncTask == null) {
            mGetMarketsListsAsyncTask = new GetMarketsListsAsyncTask();
        }
        if (mGetMarketsListsAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
            mGetMarketsListsAsyncTask.execute(new String[]{strKey});
        } else if (mGetMarketsListsAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            Log.e(TAG, "正在查询行情列表");
        } else if (mGetMarketsListsAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            mGetMarketsListsAsyncTask = null;
            mGetMarketsListsAsyncTask = new GetMarketsListsAsyncTask();
            mGetMarketsListsAsyncTask.execute(new String[]{strKey});
        }
    }

    /**
     * 异步查询：查询行情列表
     */
    private class GetMarketsListsAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {

        protected void onPreExecute() {
            // The progress dialog appears only on first load, while nothing is shown yet.
            if (mListMapData.size() == 0 && !mPullToRefreshListView.isRefreshing()) {
                UtilDialog.showProgressDialog(mContext);
            }
        }

        /**
         * A key ending "7" reads the world list and any other key the internal list. A null result
         * becomes an empty map, and an exception returns whatever mMapRs held, so the result is
         * never null.
         */
        protected Map<String, Object> doInBackground(String... params) {
            Map<String, Object> mMapRs = new HashMap<String, Object>();
            MarketsAdapter mAdapter = new MarketsAdapter();
            Map<String, String> mMapParam = new HashMap<String, String>();

            mMapParam.put("KEY", params[0]);
            try {
                if (params[0].endsWith("7")) {
                    mMapRs = mAdapter.getWorldMarketsLists(mMapParam);
                }else {
                    mMapRs = mAdapter.getInternalMarketsLists(mMapParam);
                }

                if (mMapRs == null) {
                    mMapRs = new HashMap<String, Object>();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mMapRs;
        }

        @SuppressWarnings("unchecked")
        protected void onPostExecute(Map<String, Object> result) {
            // The dialog is dismissed only on the path where it could have been shown, when the
            // list is still empty.
            if (mListMapData.size() == 0) {
                UtilDialog.dissProgressDialog();
            }
            try {
                // 请求成功
                if (UtilCommon.isSuccessful(result)) {
                    List<Map<String, String>> mListD;
                    mListD = (List<Map<String, String>>) result.get("DATAS");
                    if (mListD != null && mListD.size() > 0) {
                        // 保存到全局 mListMapSnapshot 中
                        mListMapSnapshot.clear();
                        // Keys ending 10, 8, 9 or 4 get a column-title row inserted first. It
                        // counts toward the size compared in updateDataState and keeps a fixed
                        // PRICE, so it is never highlighted.
                        if (mMapCateInfo.get("DL_KEY").endsWith("10") ||mMapCateInfo.get("DL_KEY").endsWith("8") ||mMapCateInfo.get("DL_KEY").endsWith("9")|| mMapCateInfo.get("DL_KEY").endsWith("4")) {
                            Map<String, String> mapHeader = new HashMap<>();

                            mapHeader.put("TYPE", "HEADER");
                            if (mMapCateInfo.get("DL_KEY").endsWith("8")) {
                                mapHeader.put("CODE", "集团");
                            }else if (mMapCateInfo.get("DL_KEY").endsWith("9")) {
                                mapHeader.put("CODE", "集团");
                            }else if (mMapCateInfo.get("DL_KEY").endsWith("10")) {
                                mapHeader.put("CODE", "品种");
                            }else {
                                mapHeader.put("CODE", "交货合同");
                            }

                            mapHeader.put("PRICE", "价格（元/吨）");

                            mapHeader.put("ZD", "涨跌");
                            // The title row is inserted into the list returned by the fetch
                            // itself.
                            mListD.add(0, mapHeader);
                        }
                        // Every row, the title row included, gets a TIME_STAMP and a cleared
                        // highlight, which updateDataState needs.
                        for (int i = 0; i < mListD.size(); i++) {
                            mListD.get(i).put("TIME_STAMP", Long.toString(System.currentTimeMillis()));
                            mListD.get(i).put("IS_HIGH_LIGHT", "false");
                        }
                        synchronized (mListMapSnapshot) {
                            mListMapSnapshot.addAll(mListD);
                        }
                        // Merges at once instead of waiting up to 2 s for the next state tick.
                        updateDataState();
                        mAdapterMarkets.notifyDataSetChanged();
                    } else {
                        //已经加载完毕
                        showToast("已经加载完毕");
                    }
                } else {
                    // 处理错误信息
                    mUtilHandleErrorMsg.setCallback(null, getActivity(), result, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Ends any refresh indicator whether the result was handled or threw.
                mPullToRefreshListView.onRefreshComplete();
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Both timers stop while the fragment is hidden; only lazyLoadData creates new ones.
     */
    @Override
    public void onFragmentInvisible() {
        super.onFragmentInvisible();
        if (taskRefreshDataState != null) {
            timerRefreshDataState.cancel();
        }
        if (timerGetNewData != null) {
            timerGetNewData.cancel();
        }
    }

    /**
     * Same cancellation as on hiding; nothing here restarts the timers on resume, since only
     * lazyLoadData creates them.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (taskRefreshDataState != null) {
            timerRefreshDataState.cancel();
        }
        if (timerGetNewData != null) {
            timerGetNewData.cancel();
        }
    }

}
