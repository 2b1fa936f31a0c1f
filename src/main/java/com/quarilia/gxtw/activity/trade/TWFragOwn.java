/*
 * Hosts the position tabs: three radio buttons pick summary, buy or sell, and each pick replaces
 * the content container with a new child fragment. mCurrentPos starts at 0, so the first lazy load
 * shows the summary page. The summary fragment gets this fragment as its callback, and
 * subFragmentCallBack passes its value and type to changeOrder on the host TWAtyTrade.
 */
package com.quarilia.gxtw.activity.trade;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.quarilia.commons.base.log.Log;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;

import java.util.Map;

/**
 * @类名 TWFragOwn
 * @功能描述 持仓Fragment
 */
public class TWFragOwn extends TWTradeFragmentBase implements View.OnClickListener,
        TWFragOwnSummary.SubFragmentCallBack {
    protected static final String TAG = Log.makeTag(TWFragOwn.class, true);

    public static TWFragOwn newInstance(Context context, int position) {
        final TWFragOwn frag = new TWFragOwn();
        final Bundle args = new Bundle();
        args.putInt("type", position);
        frag.setArguments(args);
        return frag;
    }

    private RadioButton tw_own_buy;
    private View divider_own_buy;
    private RadioButton tw_own_sales;
    private View divider_own_sales;
    private RadioButton tw_own_summary;

    /**
     * Selected tab: 0 is summary, 1 is buy, 2 is sell. onClick sets it and getFragment reads it.
     */
    private int mCurrentPos = 0;
    private Fragment mFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.tw_trade_frag_own, container, false);
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
        tw_own_buy = (RadioButton) view.findViewById(R.id.tw_own_buy);
        tw_own_sales = (RadioButton) view.findViewById(R.id.tw_own_sales);
        tw_own_summary = (RadioButton) view.findViewById(R.id.tw_own_summary);

        divider_own_buy = view.findViewById(R.id.divider_own_buy);
        divider_own_sales = view.findViewById(R.id.divider_own_sales);

        bindEvents();
        // isFragmentVisible is left to the base class, so the first tab is shown here only if the
        // page is already visible.
        isViewPrepared = true;
        lazyLoadData();
        return view;
    }

    /**
     * @return void 返回类型
     * @功能描述 设置Tab切换监听器
     */
    private void bindEvents() {
        tw_own_buy.setOnClickListener(this);
        tw_own_sales.setOnClickListener(this);
        tw_own_summary.setOnClickListener(this);
    }

    @Override
    protected void lazyLoadData() {
        if (isFragmentVisible && isViewPrepared) {
            Log.e(TAG, "lazyLoadData() is called .");
            setTabSelection();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tw_own_buy:
                mCurrentPos = 1;
                break;
            case R.id.tw_own_sales:
                mCurrentPos = 2;
                break;
            case R.id.tw_own_summary:
                mCurrentPos = 0;
                break;
            default:
                break;
        }
        // Runs on every click, even on the tab already selected; any other view id keeps the
        // previous position.
        setTabSelection();
    }

    /**
     * @return void 返回类型
     * @功能描述 Tab选择
     */
    private void setTabSelection() {
        // A new fragment is built on each call, so a child page keeps no state between tab
        // switches.
        getFragmentManager().beginTransaction().replace(R.id.tw_fragment_own_content, getFragment()).commit();
    }

    /**
     * Casts the host activity to TWAtyTrade, so this fragment must be hosted by that activity
     * whenever the summary page calls back.
     */
    @Override
    public void subFragmentCallBack(Map<String, String> value, int type) {
        ((TWAtyTrade) getActivity()).changeOrder(value, type);
    }

    /**
     * @return Fragment 返回类型
     * @功能描述 获取当前选中的Tab页面的fragment
     */
    private Fragment getFragment() {
        // Any other value leaves mFragment as the last fragment built, or null if none has been
        // built yet.
        switch (mCurrentPos) {
            case 0:
                mFragment = new TWFragOwnSummary(this);
                break;
            case 1:
                mFragment = new TWFragOwnBuy();
                break;
            case 2:
                mFragment = new TWFragOwnSale();
                break;
            default:
                break;
        }
        return mFragment;
    }

    @Override
    protected void childInit() {
    }
}
