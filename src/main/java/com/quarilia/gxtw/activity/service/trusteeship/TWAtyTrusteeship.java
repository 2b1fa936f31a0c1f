/*
 * Menu screen that lists two trusteeship queries in a pull-to-refresh list and opens the matching
 * query activity when an entry is tapped. initView wires the back button and binds a SimpleAdapter
 * to the two title-and-icon maps built by getData. The back button and the system back key both go
 * through onBackPressed, which finishes the default handling and then opens TWAtyServices.
 */
package com.quarilia.gxtw.activity.service.trusteeship;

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

public class TWAtyTrusteeship extends AtyBaseMenu {
    private static final String TAG = TWAtyTrusteeship.class.getSimpleName();

    // 返回
    private ImageButton mIbtnBack;
    // 标题
    private TextView mTvTitle;
    // TradeList
    private PullToRefreshListView mPtrlTradeList;

    @Override
    protected void onCreatOverride(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.tw_ibtn_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first. TWAtyServices is then started with the extra
        // isFromInnerPage set to true.
        super.onBackPressed();
        Intent intent = new Intent();
        intent.putExtra("isFromInnerPage", true);
        intent.setClass(TWAtyTrusteeship.this, TWAtyServices.class);
        TWAtyTrusteeship.this.startActivity(intent);
    }

    @Override
    protected void initView() {
        // Assigns the error-handler field inherited from AtyBaseMenu.
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
        mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
        mIbtnBack.setOnClickListener(this);
        mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
        mTvTitle.setText("会员自有糖");
        //list
        mPtrlTradeList = (PullToRefreshListView) findViewById(R.id.tw_trade_list);
        mPtrlTradeList.setMode(PullToRefreshBase.Mode.BOTH);
        // The from and to arrays pair by position: title fills the title text view, and the
        // drawable id stored under img fills the image view.
        SimpleAdapter adapter = new SimpleAdapter(this, getData(),
                R.layout.tw_trade_list_item, new String[] { "title", "img" }, new int[] {
                R.id.tw_trade_list_view_title, R.id.tw_trade_list_view_img });

        mPtrlTradeList.getRefreshableView().setAdapter(adapter);
        mPtrlTradeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 opens TWAtyPayableInfo and position 2 opens TWAtyPayableDetails. The
                // false flag is passed to forward unchanged, and any other position does nothing.
                switch (position)
                {
                    case 1:
                        forward(TWAtyPayableInfo.class, false);
                        break;
                    case 2:
                        forward(TWAtyPayableDetails.class, false);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 方法描述：获取数据
     */
    private List<Map<String, Object>> getData()
    {
        // The order of the entries in this list is the order on screen. Each map holds exactly the
        // two keys named in the adapter's from array.
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        map.put("title", "应收应付查询");
        map.put("img", R.drawable.yingshouyf);
        list.add(map);

        map = new HashMap<>();
        map.put("title", "收付明细查询");
        map.put("img", R.drawable.shoufumx);
        list.add(map);
        return list;
    }

    // 重写父类方法传入资源id
    @Override
    public int getContentViewLayoutResId() {
        return R.layout.tw_trade;
    }

    @Override
    protected void initTask() {
    }

    @Override
    public int getButtonType() {
        return 1;
    }
}
