/*
 * Loads a trader's funds breakdown and shows it as labelled rows in a list whose pull-to-refresh
 * gesture is turned off. When the view is built and the fragment is visible, lazyLoadData checks
 * the trader level. Level "1" runs the full breakdown task, and any other level, null included,
 * runs the second-level task. Both tasks send the trader id, password index, session id and app
 * signature in the background while a progress dialog shows. On the UI thread they then either
 * pass a failed reply to the shared error handler or turn the first DATAS record into rows sorted
 * by INDEX. The rows go into mListMapData, the one list the adapter was built on, which is cleared
 * and refilled in place.
 */
package com.quarilia.gxtw.activity.funds;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarilia.commons.base.activity.FragmentBase;
import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.entity.UserInfo;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.UtilDialog;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.trade.TwTradeAdapter;
import com.quarilia.gxtw.adapter.AdapterFundsDetail;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.third.pulltorefresh.PullToRefreshBase;
import com.quarilia.third.pulltorefresh.PullToRefreshListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TWFragmentFundsDetails extends FragmentBase {
    private static final String TAG = Log.makeTag(TWFragmentFundsDetails.class, true);

    /**
     * Copied from ATradeApp.TRADE_USER_INFO in onCreateView and read only for the trader level, so
     * it must be set before lazyLoadData runs; the tasks read ATradeApp.TRADE_USER_INFO again
     * themselves.
     */
    private UserInfo mUserInfo;

    private PullToRefreshListView mPtlListView;
    /**
     * Created once in onCreateView and never reassigned: the tasks clear and refill this same
     * instance, then notify the adapter built on it.
     */
    private ArrayList<Map<String, String>> mListMapData;//适配数据
    private AdapterFundsDetail<Map<String, String>> mAdapterFundsDetail;
    /**
     * Only the level "1" path keeps its task here, so it can skip a request while one is running;
     * the second-level path starts an untracked task on every call.
     */
    private GetFundsDetailsAsyncTask mGetFundsDetailsAsyncTask;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.tw_fragment_funds_details, container, false);

        mUserInfo = ATradeApp.TRADE_USER_INFO;
        // mUtilHandleErrorMsg is inherited; it must exist before any task finishes, because both
        // onPostExecute methods pass failed replies to it.
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();

        mPtlListView = (PullToRefreshListView) mRootView.findViewById(R.id.tw_funds_list);
        // The adapter below is built on this list, so the list must exist before the adapter is
        // created.
        mListMapData = new ArrayList();
        mAdapterFundsDetail = new AdapterFundsDetail(getActivity(), mListMapData);

        // The adapter is attached before lazyLoadData can start a task, so a finished task always
        // has a bound list to notify.
        bindEvents();

        // Set only after the views and adapter exist, so lazyLoadData never runs against unbuilt
        // views; the call below still returns early unless isFragmentVisible is also true.
        isViewPrepared = true;
        lazyLoadData();

        return mRootView;
    }

    @Override
    protected void childInit() {
    }

    private void bindEvents() {
        mPtlListView.setAdapter(mAdapterFundsDetail);
        // With pulling disabled, the user cannot reload; data loads only through lazyLoadData.
        mPtlListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    protected void lazyLoadData() {
        // Both flags must be true, so a call made before the view exists or while the fragment is
        // hidden does nothing.
        if (!isViewPrepared || !isFragmentVisible)
            return;

        Log.e(TAG, "lazyLoadData() is called . isFragmentVisible is " + isFragmentVisible);
        // Putting the literal first means a null level does not throw; it takes the second-level
        // branch.
        if("1".equals(mUserInfo.getTraderLevel())){
            getFundsDetails();
        }else{
            // A new task is made on each call and not tracked, so a second call while one runs
            // sends a second request and shows a second dialog.
            new GetTwoFundsDetailsAsyncTask().execute();
        }
    }


    /**
     * An AsyncTask instance can run only once, so this reuses a task that has not started, leaves
     * a running one alone, and replaces a finished one before running it.
     */
    private void getFundsDetails() {
        if (mGetFundsDetailsAsyncTask == null) {
            mGetFundsDetailsAsyncTask = new GetFundsDetailsAsyncTask();
        }

        if (mGetFundsDetailsAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
            mGetFundsDetailsAsyncTask.execute();
        } else if (mGetFundsDetailsAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            Log.e(TAG, "正在获取资金明细");
        } else if (mGetFundsDetailsAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            // Calling execute on a finished AsyncTask throws IllegalStateException, which is why a
            // fresh instance is made here.
            mGetFundsDetailsAsyncTask = new GetFundsDetailsAsyncTask();
            mGetFundsDetailsAsyncTask.execute();
        }
    }

    /*******************************资金明细**********************************/
    private class GetFundsDetailsAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread before doInBackground; the dialog is dismissed in
            // onPostExecute, which Android calls only if the task is not cancelled.
            UtilDialog.showProgressDialog(getActivity());
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            // Never returns null. A null reply becomes an empty map, and if getFundsDetails
            // throws, map still holds the empty HashMap it started with.
            Map<String, String> mapParam = new HashMap<>();
            TwTradeAdapter tradeAdapter = new TwTradeAdapter();
            Map<String, Object> map = new HashMap<>();

            try {
                // Credentials are added only when user info exists; the signature is always sent.
                if (ATradeApp.TRADE_USER_INFO != null) {
                    mapParam.put("TRADERID", ATradeApp.TRADE_USER_INFO.getTraderId());
                    mapParam.put("TRADEPWD", ATradeApp.TRADE_USER_INFO.getPwdIndex());
                    mapParam.put("SESSIONID", ATradeApp.TRADE_USER_INFO.getSessionID());
                }
                mapParam.put("SIGNATURE", ATradeApp.SIGNATURE);//签名
                map = tradeAdapter.getFundsDetails(mapParam);
                if (map != null) {
                    return map;
                }

                return new HashMap<String, Object>();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return map;
        }

        @Override
        protected void onPostExecute(Map<String, Object> map) {
            super.onPostExecute(map);

            UtilDialog.dissProgressDialog();

            try {
                // Any reply that UtilCommon.isSuccessful rejects goes to the error handler and
                // returns before the list is cleared, so the rows already shown stay on screen.
                if (!UtilCommon.isSuccessful(map)) {
                    mUtilHandleErrorMsg.setCallback(null, getActivity(), map, true);//错误状态处理
                    return;
                }
                // Unchecked cast; only the first record is used. A missing or empty DATAS leaves
                // both the list and the adapter untouched.
                List<Map<String, String>> list = (List<Map<String, String>>) map.get("DATAS");
                if (list != null && list.size() > 0) {
                    mListMapData.clear();
                    // Grouped thousands and exactly two decimals: 1234.5 gives "1,234.50", 0 gives
                    // "0.00" and -7 gives "-7.00".
                    DecimalFormat df = new DecimalFormat("#,##0.00");
                    Map<String, String> mapInfo = list.get(0);
                    // The record's iteration order is not relied on; the nested loop below puts
                    // the rows in INDEX order.
                    Set entries = mapInfo.entrySet();
                    List<Map<String, String>> mlist = new ArrayList<>();

                    for (Iterator iterator = entries.iterator(); iterator.hasNext(); ) {
                        // A fresh map per entry. Keys not matched below leave it empty, and it is
                        // still added to mlist.
                        Map<String, String> nameMap = new HashMap<>();
                        Map.Entry entry = (Map.Entry) iterator.next();
                        if("FISTMONEY".equals(entry.getKey().toString())){
                            nameMap.put("NAME","上日诚意金余额");
                            nameMap.put("INDEX","1");
                            // A null or non-numeric value throws here and lands in the catch below
                            // after the list was cleared. The list then stays empty and the
                            // adapter is notified there.
                            nameMap.put("VALUE",df.format(Double.valueOf(entry.getValue().toString())));
                        }
                        else if("DAYINMONEY".equals(entry.getKey().toString())){
                            nameMap.put("NAME","转入诚意金");
                            nameMap.put("INDEX","2");
                            nameMap.put("VALUE",df.format(Double.valueOf(entry.getValue().toString())));
                        }
                        else if("DAYOUTMONEY".equals(entry.getKey().toString())){
                            nameMap.put("NAME","转出诚意金");
                            nameMap.put("INDEX","3");
                            nameMap.put("VALUE",df.format(Double.valueOf(entry.getValue().toString())));
                        }
                        else if("ZRSR".equals(entry.getKey().toString())){
                            nameMap.put("NAME","预计当日补偿金总额");
                            nameMap.put("INDEX","4");
                            nameMap.put("VALUE",df.format(Double.valueOf(entry.getValue().toString())));
                        }
                        else if("MYFLATLOSS".equals(entry.getKey().toString())){
                            nameMap.put("NAME","预计当日补偿金（正常）");
                            nameMap.put("INDEX","5");
                            nameMap.put("VALUE",df.format(Double.valueOf(entry.getValue().toString())));
                        }
                        else if("MARKFLATLOSS".equals(entry.getKey().toString())){
                            nameMap.put("NAME","预计当日补偿金（违约）");
                            nameMap.put("INDEX","6");
                            nameMap.put("VALUE",df.format(Double.valueOf(entry.getValue().toString())));
                        }
                        else if("YSTRADECOMM".equals(entry.getKey().toString())){
                            nameMap.put("NAME","应收交易服务费");
                            nameMap.put("INDEX","7");
                            nameMap.put("VALUE",df.format(Double.valueOf(entry.getValue().toString())));
                        }
                        else if("JMTRADECOMM".equals(entry.getKey().toString())){
                            nameMap.put("NAME","减免交易服务费");
                            nameMap.put("INDEX","8");
                            nameMap.put("VALUE",df.format(Double.valueOf(entry.getValue().toString())));
                        }
                        else if("SSTRADECOMM".equals(entry.getKey().toString())){
                            nameMap.put("NAME","实收交易服务费");
                            nameMap.put("INDEX","9");
                            nameMap.put("VALUE",df.format(Double.valueOf(entry.getValue().toString())));
                        }
                        else if("KBAIL".equals(entry.getKey().toString())){
                            // INDEX values are only sort keys; the gaps they leave cause no empty
                            // rows, because rows are emitted only for INDEX values that exist.
                            nameMap.put("NAME","订单保证金");
                            nameMap.put("INDEX","11");
                            nameMap.put("VALUE",df.format(Double.valueOf(entry.getValue().toString())));
                        }
                        else if("DBAIL".equals(entry.getKey().toString())){
                            nameMap.put("NAME","基本担保履约资金");
                            nameMap.put("INDEX","12");
                            nameMap.put("VALUE",df.format(Double.valueOf(entry.getValue().toString())));
                        }
                        else if("JBAIL".equals(entry.getKey().toString())){
                            nameMap.put("NAME","基本担保履约金（交收）");
                            nameMap.put("INDEX","13");
                            nameMap.put("VALUE",df.format(Double.valueOf(entry.getValue().toString())));
                        }
                        else if("DHYK".equals(entry.getKey().toString())){
                            nameMap.put("NAME","补充担保履约资金");
                            nameMap.put("INDEX","14");
                            nameMap.put("VALUE",df.format(Double.valueOf(entry.getValue().toString())));
                        }
                        else if("SETLOSS".equals(entry.getKey().toString())){
                            nameMap.put("NAME","补充担保履约资金（到期交收）");
                            nameMap.put("INDEX","16");
                            nameMap.put("VALUE",df.format(Double.valueOf(entry.getValue().toString())));
                        }
                        else if("AKY".equals(entry.getKey().toString())){
                            nameMap.put("NAME","可用资金");
                            nameMap.put("INDEX","17");
                            nameMap.put("VALUE",df.format(Double.valueOf(entry.getValue().toString())));
                        }
                        else if("CONGEALMONEY".equals(entry.getKey().toString())){
                            nameMap.put("NAME","冻结诚意金");
                            nameMap.put("INDEX","18");
                            nameMap.put("VALUE",df.format(Double.valueOf(entry.getValue().toString())));
                        }
                        else if("ABLEOUTMONEY".equals(entry.getKey().toString())){
                            nameMap.put("NAME","可支取诚意金");
                            nameMap.put("INDEX","19");
                            nameMap.put("VALUE",df.format(Double.valueOf(entry.getValue().toString())));
                        }
                        // 未识别的字段也放入一个空项，参与排序范围的计算
                        mlist.add(nameMap);
                    }
                    //排序
                    for (int i = 0; i <= 19; i++) {
                        // Emits rows in INDEX order by scanning for each i from 0 up to 19, the
                        // largest INDEX assigned above. INDEX 0 is never assigned, and 10 and 15
                        // are unused.
                        for (int j = 0; j < mlist.size(); j++) {
                            // Skips the empty maps left by unmatched keys, so Integer.valueOf is
                            // only given the INDEX strings set above.
                            if(mlist.get(j).size()>0) {
                                if (i == Integer.valueOf(mlist.get(j).get("INDEX"))) {
                                    // Each INDEX belongs to one key and map keys are unique, so
                                    // each INDEX adds at most one row. A record holding only
                                    // FISTMONEY and AKY gives rows 1 then 17.
                                    mListMapData.add(mlist.get(j));
                                }
                            }
                        }
                    }
                    // Reached only when DATAS had a record; every row is in place before the
                    // adapter is notified.
                    mAdapterFundsDetail.notifyDataSetChanged();
                }

            } catch (Exception e) {
                e.printStackTrace();
                // If the failure comes before the clear, such as DATAS not being a list, the old
                // rows remain. Notifying in every case keeps the view in step with whatever
                // mListMapData now holds.
                mAdapterFundsDetail.notifyDataSetChanged();
            }
        }
    }

    /*******************************二级交易商资金明细**********************************/
    private class GetTwoFundsDetailsAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shown before the request and dismissed in onPostExecute, as in the full breakdown
            // task.
            UtilDialog.showProgressDialog(getActivity());
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            // Sends the same parameters as the full breakdown task but calls getTwoFundsDetails.
            // It also never returns null: a null reply or a thrown exception yields an empty map.
            Map<String, String> mapParam = new HashMap<>();
            TwTradeAdapter tradeAdapter = new TwTradeAdapter();
            Map<String, Object> map = new HashMap<>();

            try {
                if (ATradeApp.TRADE_USER_INFO != null) {
                    mapParam.put("TRADERID", ATradeApp.TRADE_USER_INFO.getTraderId());
                    mapParam.put("TRADEPWD", ATradeApp.TRADE_USER_INFO.getPwdIndex());
                    mapParam.put("SESSIONID", ATradeApp.TRADE_USER_INFO.getSessionID());
                }
                mapParam.put("SIGNATURE", ATradeApp.SIGNATURE);//签名
                map = tradeAdapter.getTwoFundsDetails(mapParam);
                if (map != null) {
                    return map;
                }

                return new HashMap<String, Object>();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached only if getTwoFundsDetails throws; map then still holds the empty map it
            // started with.
            return map;
        }

        @Override
        protected void onPostExecute(Map<String, Object> map) {
            super.onPostExecute(map);

            UtilDialog.dissProgressDialog();

            try {
                if (!UtilCommon.isSuccessful(map)) {
                    // A rejected reply returns before the clear, so the rows already shown stay on
                    // screen.
                    mUtilHandleErrorMsg.setCallback(null, getActivity(), map, true);//错误状态处理
                    return;
                }
                // As above, only the first DATAS record is read, and a missing or empty list
                // changes nothing.
                List<Map<String, String>> list = (List<Map<String, String>>) map.get("DATAS");
                if (list != null && list.size() > 0) {
                    mListMapData.clear();
                    DecimalFormat df = new DecimalFormat("#,##0.00");
                    // Read both through its entries and directly by key, because the FLATLOST row
                    // needs FORCEFLAT from the same record.
                    Map<String, String> mapInfo = list.get(0);
                    Set entries = mapInfo.entrySet();
                    List<Map<String, String>> mlist = new ArrayList<>();

                    for (Iterator iterator = entries.iterator(); iterator.hasNext(); ) {
                        Map<String, String> nameMap = new HashMap<>();
                        Map.Entry entry = (Map.Entry) iterator.next();
                        // A FORCEFLAT entry met in this loop matches no branch and gets no row of
                        // its own; its value appears only inside the FLATLOST sum.
                        if("FLATLOST".equals(entry.getKey().toString())){
                            nameMap.put("NAME","预计当日补偿金");
                            nameMap.put("INDEX","1");
                            // Adds FLATLOST and FORCEFLAT from the same row: 100 and 25.5 give
                            // "125.50". If FORCEFLAT is absent or not numeric, the exception
                            // reaches the catch below after the list was cleared, leaving it empty;
                            // the adapter is notified there.
                            nameMap.put("VALUE",df.format(Double.valueOf(mapInfo.get("FLATLOST")) + Double.valueOf(mapInfo.get("FORCEFLAT"))));
                        }
                        else if("CHLOSS".equals(entry.getKey().toString())){
                            nameMap.put("NAME","补充担保履约资金");
                            nameMap.put("INDEX","2");
                            // Formatted like the full breakdown: 3000 gives "3,000.00".
                            nameMap.put("VALUE",df.format(Double.valueOf(entry.getValue().toString())));
                        }
                        // 未识别的字段也放入一个空项，参与排序范围的计算
                        mlist.add(nameMap);
                    }
                    //排序
                    for (int i = 0; i <= 2; i++) {
                        // Scans for INDEX 0 to 2, so at most two rows result: the FLATLOST sum
                        // first, then CHLOSS. A record with neither key leaves the list empty.
                        for (int j = 0; j < mlist.size(); j++) {
                            if(mlist.get(j).size()>0) {
                                if (i == Integer.valueOf(mlist.get(j).get("INDEX"))) {
                                    mListMapData.add(mlist.get(j));
                                }
                            }
                        }
                    }
                    // Called once after both rows are added, and only when DATAS had a record.
                    mAdapterFundsDetail.notifyDataSetChanged();
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Keeps the view in step with mListMapData, whether the failure came before the
                // clear (old rows kept) or after it (list left empty).
                mAdapterFundsDetail.notifyDataSetChanged();
            }
        }
    }




}
