/*
 * Shows a list of warehouse records for one subtype, with pull gestures turned off, and opens a
 * detail screen when a row is tapped. onCreateView builds the list and its adapter over
 * mListMapData, then calls lazyLoadData. lazyLoadData starts GetSubFlatAsyncTask with the subtype
 * passed to the constructor. The task queries the service off the main thread, and onPostExecute
 * replaces mListMapData with the returned DATAS rows in reverse order before notifying the
 * adapter. The item click handler reads rows from that same list, so the list is the state that
 * the load path and the click path share.
 */
package com.quarilia.gxtw.activity.service.warehouse;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.quarilia.commons.base.activity.FragmentBase;
import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.entity.SerializableMap;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.service.ServiceAdapter;
import com.quarilia.gxtw.adapter.AdapterWareHouseList;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.third.pulltorefresh.PullToRefreshBase;
import com.quarilia.third.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class TWFragmentWareHouseList extends FragmentBase {

    private static final String TAG = Log.makeTag(TWFragmentWareHouseList.class, true);

    //Views
    private PullToRefreshListView mPtlListView;

    //Data
    private ArrayList<Map<String, String>> mListMapData;

    //Adapter
    private AdapterWareHouseList<Map<String, String>> mAdapterWareHouseList;

    //Asynctask
    private GetSubFlatAsyncTask mGetSubFlatAsyncTask;

    //传递的子类型
    private String mStrSubType;

    /**
     * Keeps the subtype sent as the TYPE request parameter; with null, lazyLoadData never starts a
     * query.
     */
    public TWFragmentWareHouseList(String pStrSubType) {
        mStrSubType = pStrSubType;
    }

    /**
     * The adapter is built over the same mListMapData instance that onPostExecute clears and
     * refills, so a notifyDataSetChanged call is all a reload needs to reach the screen.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //layout
        View mVContentView = inflater.inflate(R.layout.tw_fragment_ware_house_list, container, false);

        //ErrorMsg
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();

        //Views
        mPtlListView = (PullToRefreshListView) mVContentView.findViewById(R.id.tw_funds_list);

        //Data
        mListMapData = new ArrayList<Map<String, String>>();

        //Adapter
        mAdapterWareHouseList = new com.quarilia.gxtw.adapter.AdapterWareHouseList<Map<String, String>>(
                getActivity(), mListMapData);

        //events
        bindEvents();

        // 标志位，标志已经初始化完成
        isViewPrepared = true;
        // Both flags are set before lazyLoadData runs, so they already read true during the first
        // load.
        isFragmentVisible = true;

        // 加载数据
        lazyLoadData();

        //return
        return mVContentView;
    }

    @Override
    protected void childInit() {

    }

    private void bindEvents() {
        mPtlListView.setAdapter(mAdapterWareHouseList);
        // Pull gestures are off, so rows load only through lazyLoadData, never by pulling the
        // list.
        mPtlListView.setMode(PullToRefreshBase.Mode.DISABLED);

        mPtlListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Bundle bundle = new Bundle();
                SerializableMap serializableMap = new SerializableMap();
                // The click position is one higher than the data index: position 1 reads
                // mListMapData element 0.
                serializableMap.setMap(mListMapData.get(position - 1));

                // The row map is wrapped in SerializableMap so it can be carried in the Bundle
                // under the key bundleIntent.
                bundle.putSerializable("bundleIntent", serializableMap);

                Intent intent = new Intent();
                intent.setClass(mContext, TWAtyWareHouseDetail.class);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }
        });
    }

    @Override
    protected void lazyLoadData() {
        if (mStrSubType != null) {
            getSubFlat(mStrSubType);
        }
    }

    private void getSubFlat(String str) {
        // One task object is kept and reused where possible; an AsyncTask instance can execute
        // only once, so a finished task is replaced by a new one rather than executed again.
        if (null == mGetSubFlatAsyncTask) {
            mGetSubFlatAsyncTask = new GetSubFlatAsyncTask();
        }
        if (mGetSubFlatAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
            mGetSubFlatAsyncTask.execute(str);
        } else if (mGetSubFlatAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            // A request arriving while one is running is dropped after logging; it is not queued
            // or retried.
            Log.e(TAG, "正在获取");
        } else if (mGetSubFlatAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            mGetSubFlatAsyncTask = new GetSubFlatAsyncTask();
            mGetSubFlatAsyncTask.execute(str);
        }
    }


    /**
     * Asynctask 按子类型查询仓库列表
     */
    private class GetSubFlatAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            Map<String, Object> mapReturn = new HashMap<String, Object>();

            //获取服务
            ServiceAdapter mService = new ServiceAdapter();

            //构建请求参数
            Map<String, String> mapParams = new HashMap<>();
            // CODE and PWDINDEX are added only when user info with a user name exists; TYPE is
            // always sent.
            if (ATradeApp.USER_INFO != null && ATradeApp.USER_INFO.getUserName() != null) {
                mapParams.put("CODE", ATradeApp.USER_INFO.getUserName());
                mapParams.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
            }
            mapParams.put("TYPE", params[0]);
            try {
                mapReturn = mService.getQueryWareHouse(mapParams);
                // A null service result becomes an empty map, and if the call throws, the empty
                // map created above is returned, so onPostExecute always receives a non-null map
                // from this method.
                if (mapReturn != null) {
                    return mapReturn;
                } else {
                    mapReturn = new HashMap<String, Object>();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mapReturn;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            try {
                if (UtilCommon.isSuccessful(result)) {
                    List<Map<String, String>> listMapSubFlat = (List<Map<String, String>>) result.get("DATAS");
                    if (listMapSubFlat != null && listMapSubFlat.size() > 0) {
                        mListMapData.clear();
                        // Rows are copied in reverse order: DATAS [a, b, c] gives mListMapData [c,
                        // b, a].
                        for (int i = listMapSubFlat.size() - 1; i > -1; i--) {
                            mListMapData.add(listMapSubFlat.get(i));
                        }
                        mAdapterWareHouseList.notifyDataSetChanged();
                    } else {//数据为空
                        // A null or empty DATAS list clears the screen rather than keeping older
                        // rows.
                        mListMapData.clear();
                        mAdapterWareHouseList.notifyDataSetChanged();
                    }
                } else { //获取失败
                    mListMapData.clear();
                    mAdapterWareHouseList.notifyDataSetChanged();
                    // The list is cleared first, then the raw result goes to the error helper with
                    // a null callback.
                    mUtilHandleErrorMsg.setCallback(null, getActivity(), result, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on success, failure and exception alike, ending any refresh indicator the
                // list shows.
                mPtlListView.onRefreshComplete();
            }
        }
    }
}
