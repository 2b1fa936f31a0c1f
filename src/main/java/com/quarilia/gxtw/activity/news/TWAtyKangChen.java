/*
 * Screen showing one news category as a list: it sets a fixed title, wires the back button, and on
 * first creation adds a news-list fragment for category key 301414 from the VIP source into the
 * list container. The fragment is the only content; the activity itself loads nothing.
 */
package com.quarilia.gxtw.activity.news;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quarilia.gxtw.R;
import com.quarilia.gxtw.commons.TWFragmentActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 风险提示：服务界面滚动条(TWAtyServices)所取的VIP资讯栏目(DL_KEY 301414)的列表
 */
public class TWAtyKangChen extends TWFragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tw_activity_kang_chen);

        ImageButton mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
        mIbtnBack.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_tw_title)).setText("风险提示");

        // After a configuration change the fragment manager restores the fragment it already
        // holds, so adding one again would stack a second list.
        if (savedInstanceState == null) {
            // Same category and source as the ticker's GXW1002 request.
            Map<String, String> mapCate = new HashMap<String, String>();
            mapCate.put("DL_KEY", "301414");
            TWFragmentNewsList fragment = new TWFragmentNewsList(mapCate, "VIP");
            // Not in a pager, so it is marked visible here for its lazy load to run.
            fragment.setUserVisibleHint(true);
            getSupportFragmentManager().beginTransaction().add(R.id.list_container, fragment).commit();
        }
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view given this listener.
        switch (v.getId()) {
            case R.id.tw_ibtn_back:
                onBackPressed();
                break;
        }
    }
}
