/*
 * Shows the fee-settlement menu: a pull-to-refresh list with two fixed rows, each with a title and
 * an icon, whose taps open the rent-fee or transfer-fee query screens. initView fills the list
 * from getData and wires the back button and item clicks. Back navigation explicitly starts
 * TWAtyServices with an isFromInnerPage flag. The lifecycle hooks onCreatOverride and initTask are
 * empty, so nothing is loaded beyond the two fixed rows.
 */
package com.quarilia.gxtw.activity.service.fee;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.quarilia.commons.base.log.Log;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.service.TWAtyServices;
import com.quarilia.gxtw.commons.AtyBaseMenu;
import com.quarilia.third.pulltorefresh.PullToRefreshBase;
import com.quarilia.third.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <h1>费用结算主Activity</h1>
 */
public class TWAtyFee extends AtyBaseMenu
{

    private static final String TAG = Log.makeTag(TWAtyFee.class, true);

    private ImageButton mIbtnBack;

    private TextView mTvTitle;

    private PullToRefreshListView mPtrlTradeList;

    @Override
    public void onClick(View v)
    {
        // Only the back button is handled; a click from any other view that reaches this listener
        // is ignored.
        if (v.getId() == R.id.tw_ibtn_back)
        {
            this.onBackPressed();
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        // After the default back handling, TWAtyServices is started with isFromInnerPage set to
        // true, so the services screen is launched with that flag rather than only returned to
        // through the back stack.
        Intent intent = new Intent();
        intent.putExtra("isFromInnerPage", true);
        intent.setClass(this, TWAtyServices.class);
        this.startActivity(intent);
    }

    @Override
    protected void initView()
    {
        mIbtnBack = (ImageButton) this.findViewById(R.id.tw_ibtn_back);
        mIbtnBack.setOnClickListener(this);
        mTvTitle = (TextView) this.findViewById(R.id.tv_tw_title);
        mTvTitle.setText("费用结算");
        mPtrlTradeList = (PullToRefreshListView) this.findViewById(R.id.tw_trade_list);
        // BOTH enables pull-down and pull-up gestures, but no refresh listener is set in this
        // class, so the gestures start no reload.
        mPtrlTradeList.setMode(PullToRefreshBase.Mode.BOTH);
        // The adapter binds each row map's title and img keys to the row layout's title text and
        // image, pairing the two arrays by position.
        SimpleAdapter mListItemAdapter = new SimpleAdapter(this, this.getData(), R.layout.tw_trade_list_item, new String[]{"title", "img"}, new int[]{R.id.tw_trade_list_view_title, R.id.tw_trade_list_view_img});
        mPtrlTradeList.getRefreshableView().setAdapter(mListItemAdapter);
        mPtrlTradeList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Only positions 1 and 2 open a screen: 1 goes to the rent-fee query and 2 to the
                // transfer-fee query, in the same order that getData adds the rows. Any other
                // position does nothing.
                switch (position)
                {
                    case 1:
                        TWAtyFee.this.forward(TWAtyRentFee.class, false);
                        break;
                    case 2:
                        TWAtyFee.this.forward(TWAtyTransferFee.class, false);
                        break;
                }
            }
        });
    }

    /**
     * Builds the two rows in display order; a new map is created for the second row because the
     * list keeps a reference to the first.
     */
    private List<Map<String, Object>> getData()
    {
        List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("title", "仓租费用查询");
        map.put("img", R.drawable.cangzufy); // 图标
        listData.add(map);
        map = new HashMap<String, Object>();
        map.put("title", "发运费用查询");
        map.put("img", R.drawable.fayunfy); // 图标
        listData.add(map);
        return listData;
    }

    @Override
    protected void onCreatOverride(Bundle savedInstanceState)
    {

    }

    @Override
    protected void initTask()
    {

    }

    @Override
    public int getButtonType()
    {
        return 1;
    }

    @Override
    public int getContentViewLayoutResId()
    {
        return R.layout.tw_trade;
    }
}
