/*
 * Builds the "more" menu page of the trade screen. Four rows each open their own activity (order
 * query, revoke query, customer service, quota manager), and a fifth shows the logout dialog. The
 * quota manager row appears only when the trader level is "1". The context and user info are
 * captured in onCreate, before onCreateView reads the level. lazyLoadData only logs.
 */
package com.quarilia.gxtw.activity.trade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.entity.UserInfo;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.commons.DialogExit;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;

/**
 * @类名 TWFragMore
 * @功能描述 更多Fragment
 */
public class TWFragMore extends TWTradeFragmentBase {
    protected static final String TAG = Log.makeTag(TWFragMore.class, true);

    /**
     * Stores position under the "type" argument; the context parameter is not read here.
     */
    public static TWFragMore newInstance(Context context, int position) {
        final TWFragMore frag = new TWFragMore();
        final Bundle args = new Bundle();
        args.putInt("type", position);
        frag.setArguments(args);
        return frag;
    }

    private LinearLayout ll_order_query;
    private LinearLayout ll_revoke_query;
    private LinearLayout ll_customer_service;
    private LinearLayout ll_quota_manager;
    private LinearLayout ll_logout;

    /**
     * Taken from ATradeApp.TRADE_USER_INFO in onCreate, so it must be set before this fragment is
     * created, because onCreateView calls getTraderLevel on it.
     */
    private UserInfo mUserInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used as the Intent source in every click handler, and cast to Activity for the logout
        // dialog.
        this.mContext = getActivity();
        mUserInfo = ATradeApp.TRADE_USER_INFO;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.tw_trade_frag_more, container, false);
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
        ll_order_query = (LinearLayout) view.findViewById(R.id.ll_order_query);
        ll_revoke_query = (LinearLayout) view.findViewById(R.id.ll_revoke_query);
        ll_customer_service = (LinearLayout) view.findViewById(R.id.ll_customer_service);
        ll_quota_manager = (LinearLayout) view.findViewById(R.id.ll_quota_manager);
        ll_logout = (LinearLayout) view.findViewById(R.id.ll_logout);

        // 当traderLevel等于“1”时显示额度管理功能
        if ("1".equals(mUserInfo.getTraderLevel())) {
            ll_quota_manager.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the row takes no space for other trader levels.
            ll_quota_manager.setVisibility(View.GONE);
        }
        bindEvents();
        // Only isViewPrepared is set here; isFragmentVisible comes from the base class, so the
        // following call logs only if the page is already visible.
        isViewPrepared = true;
        lazyLoadData();
        return view;
    }

    /**
     * @return void 返回类型
     * @功能描述 设置事件监听器
     */
    private void bindEvents() {

        // Each row starts its activity through the host activity. The quota manager listener is
        // set even when that row is hidden, but a GONE view receives no clicks.
        ll_order_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, TWAtyOrderQuery.class);
                getActivity().startActivity(intent);
            }
        });

        ll_revoke_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, TWAtyRevokeQuery.class);
                getActivity().startActivity(intent);
            }
        });

        ll_customer_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, TWAtyCusServiceList.class);
                getActivity().startActivity(intent);
            }
        });

        ll_quota_manager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, TWAtyQuotaManager.class);
                getActivity().startActivity(intent);
            }
        });

        ll_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* 退出登陆 */
                DialogExit.showLogoutDialog((Activity) mContext);
            }
        });
    }

    @Override
    protected void lazyLoadData() {
        // Nothing is loaded for this page; the check only guards the log call.
        if (isFragmentVisible && isViewPrepared) {
            Log.e(TAG, "lazyLoadData() is called .");
        }
    }

    @Override
    protected void childInit() {
    }
}
