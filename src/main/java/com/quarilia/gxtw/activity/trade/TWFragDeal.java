/*
 * Shows deal records under three sub-tabs (summary, buy and sale) by swapping a child fragment
 * into tw_fragment_deal_content. Loading is lazy. onCreateView sets isViewPrepared and calls
 * lazyLoadData, and that method only fills the content once the base class's isFragmentVisible
 * flag is also true. Each radio-button click records the chosen tab in mCurrentPos and replaces
 * the content with a newly built fragment. mCurrentPos starts at 0, so the summary tab is shown
 * first.
 */
package com.quarilia.gxtw.activity.trade;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.quarilia.commons.base.log.Log;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;

/**
 * 成交
 */
public class TWFragDeal extends TWTradeFragmentBase implements View.OnClickListener {

    /**
     * 日志标志
     */
    protected static final String TAG = Log.makeTag(TWFragDeal.class, true);

    /**
     * Views
     */
    private View divider_own_buy;
    private View divider_own_sales;
    private RadioButton tw_own_summary;
    private RadioButton tw_own_buy;
    private RadioButton tw_own_sales;

    /**
     * 参数
     */
    private Fragment mFragment;
    /**
     * Selected tab: 0 for summary, 1 for buy, 2 for sale. It is a plain field and is not written
     * to saved instance state.
     */
    private int mCurrentPos = 0;

    /**
     * 创建实例并传入类型参数
     */
    public static TWFragDeal newInstance(Context context, int i) {
        // The type goes into the arguments bundle, which Android keeps when it recreates the
        // fragment.
        TWFragDeal frag = new TWFragDeal();
        // 将传入的参数放到 Bundle 中
        Bundle bundle = new Bundle();
        bundle.putInt("type", i);
        // 将传入的参数设置到 frag 中
        frag.setArguments(bundle);
        return frag;
    }

    // #######################生命周期方法区域#################################
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores the host activity in the context field the base class declares.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 1.inflate
        View v = inflater.inflate(R.layout.tw_trade_frag_deal, container,
                false);
        // 2.错误信息处理类
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
        // 3.findViewById
        tw_own_buy = (RadioButton) v.findViewById(R.id.tw_own_buy);
        tw_own_sales = (RadioButton) v.findViewById(R.id.tw_own_sales);
        tw_own_summary = (RadioButton) v.findViewById(R.id.tw_own_summary);
        divider_own_buy = (View) v.findViewById(R.id.divider_own_buy);
        divider_own_sales = (View) v.findViewById(R.id.divider_own_sales);
        // 4.bindEvent
        bindEvents();
        // isViewPrepared置为true表示View已初始化完成
        isViewPrepared = true;
        // 在执行完onCreateView()之后，需要手动或者在合适的位置（不早于onCreateView()）调用懒加载数据方法
        // 准备好了就可以加载数据了
        lazyLoadData();
        // 返回生成的View
        return v;
    }

    private void bindEvents() {
        tw_own_buy.setOnClickListener(this);
        tw_own_sales.setOnClickListener(this);
        tw_own_summary.setOnClickListener(this);
    }

    @Override
    protected void childInit() {

    }

    @Override
    protected void lazyLoadData() {

        // Both flags must be true. A visible fragment without its view would have no container to
        // replace into, and a prepared view that is hidden waits until it becomes visible.
        if (isFragmentVisible && isViewPrepared) {
            Log.e(TAG, "lazyLoadData() is called .");
            setTabSelection();
        }

    }

    @Override
    public void onClick(View v) {

        // An unknown id leaves mCurrentPos unchanged, but the current tab is still rebuilt below.
        switch (v.getId()) {
            case R.id.tw_own_summary: // 汇总
                mCurrentPos = 0;
                break;
            case R.id.tw_own_buy: // 买入
                mCurrentPos = 1;
                break;
            case R.id.tw_own_sales: // 卖出
                mCurrentPos = 2;
                break;
            default:
                break;
        }
        setTabSelection();
    }

    private void setTabSelection() {
        // 开启一个Fragment事务
        FragmentTransaction transaction = getFragmentManager()
                .beginTransaction();
        // commit is asynchronous, so the new tab appears after this method returns. Clicking the
        // selected tab again replaces it with a fresh instance.
        transaction.replace(R.id.tw_fragment_deal_content, getFragment())
                .commit();
    }


    private Fragment getFragment() {

        // Builds a new instance on every call. The default branch would return the previous
        // fragment, but mCurrentPos is only ever set to 0, 1 or 2.
        switch (mCurrentPos) {
            case 0:
                mFragment = new TWFragDealSummary();
                break;
            case 1:
                mFragment = new TWFragDealBuy();
                break;
            case 2:
                mFragment = new TWFragDealSale();
                break;
            default:
                break;
        }
        return mFragment;
    }
}
