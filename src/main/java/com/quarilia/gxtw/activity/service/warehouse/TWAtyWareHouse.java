/*
 * Shows a fixed menu of three entries in a pull-to-refresh list and opens a different list screen
 * for each tapped entry. initView builds the rows from getData through a SimpleAdapter.
 * onBackPressed, also reached from the back button, closes this screen and starts the services
 * screen with an isFromInnerPage flag.
 */
package com.quarilia.gxtw.activity.service.warehouse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.service.TWAtyServices;
import com.quarilia.gxtw.commons.AtyBaseMenu;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.third.pulltorefresh.PullToRefreshBase;
import com.quarilia.third.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 仓库 列表
 */
public class TWAtyWareHouse extends AtyBaseMenu {

    private static final String TAG = "TWAtyWareHouse";

    private ImageButton mIbtnBack;
    private TextView mTvTitle;
    private PullToRefreshListView mPtrlTradeList;
    @Override
    protected void onCreatOverride(Bundle savedInstanceState) {

    }

    @Override
    protected void initTask() {

    }

    @Override
    public int getButtonType() {
        return 1;
    }

    @Override
    public int getContentViewLayoutResId() {
        return R.layout.tw_trade;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tw_ibtn_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * super.onBackPressed finishes this activity first; the services screen is then started with
     * the extra isFromInnerPage set to true.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent it = new Intent();
        it.putExtra("isFromInnerPage", true);
        it.setClass(this, TWAtyServices.class);
        startActivity(it);
    }

    @Override
    protected void initView() {
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
        mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
        // Back taps reach onClick, which routes them through onBackPressed.
        mIbtnBack.setOnClickListener(this);
        mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
        mTvTitle.setText("仓储物流服务");
        mPtrlTradeList = (PullToRefreshListView) findViewById(R.id.tw_trade_list);
        mPtrlTradeList.setMode(PullToRefreshBase.Mode.BOTH);

        // The keys title and img map, in order, to the title text and image view of each row, so
        // getData must supply both keys for every entry.
        SimpleAdapter simpleAdapter = new SimpleAdapter(this,getData(),R.layout.tw_trade_list_item,
                new String[]{"title","img"}, new int[]{
                R.id.tw_trade_list_view_title, R.id.tw_trade_list_view_img});
        mPtrlTradeList.getRefreshableView().setAdapter(simpleAdapter);
        // Cases 1 to 3 match the three getData entries in order, each one higher than its index in
        // the data list; position 0 and any other position do nothing.
        mPtrlTradeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                switch (i) {
                    case 1:
                        forward(TWAtyWareHouseList.class, false);
                        break;
                    case 2:
                        forward(TWAtyInHouseList.class, false);
                        break;
                    case 3:
                        forward(TWAtyOutHouseList.class, false);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Entry order here must stay in step with the click positions in initView; each map holds a
     * title string and a drawable resource id.
     */
    private List<Map<String, Object>> getData() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("title", "交收仓库");
        map.put("img", R.drawable.jiaoshou1);
        list.add(map);
        map = new HashMap<String, Object>();
        map.put("title", "入库单查询");
        map.put("img", R.drawable.rukudan);
        list.add(map);
        map = new HashMap<String, Object>();
        map.put("title", "提货单查询");
        map.put("img", R.drawable.tihuodan);
        list.add(map);

        return list;
    }
}
