/*
 * Shows a warehouse list screen with two tabs, each swapping a TWFragmentWareHouseList built with
 * "A" or "B" into the content frame. A tab click records the choice in mCurrentPos. onResume and
 * every click then call setTabSelection, which asks getFragment for a brand-new fragment and
 * replaces the current one. The right toolbar button opens TWAtyWareHouseSearch.
 */
package com.quarilia.gxtw.activity.service.warehouse;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilHandleErrorMsg;
import com.quarilia.commons.util.screen.UtilScreen;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.commons.TWFragmentActivity;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;

public class TWAtyWareHouseList extends TWFragmentActivity implements View.OnClickListener {

    private static final String TAG = Log.makeTag(TWAtyWareHouseList.class, true);
    private UtilHandleErrorMsg mUtilHandleErrorMsg;
    private ImageButton mIbtnBack;
    private TextView mTvTitle;
    private ImageButton btn_right;
    private RadioButton tw_radio_left;
    private RadioButton tw_radio_right;

    private Fragment mFragment;
    /**
     * 0 selects the "A" fragment and 1 the "B" one; it starts at 0, so the first resume shows the
     * left tab's content.
     */
    private int mCurrentPos = 0;
    private LinearLayout layout_parent;

    @Override
    public Resources getResources() {
        // Resets the configuration to defaults on every call, so values such as the font scale
        // read through these resources ignore the user's system settings; the tab text colors in
        // onClick are read through this override too.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initState runs before super.onCreate and setContentView, so the translucent bar flags
        // are in place before the layout is attached.
        initState();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.tw_activity_ware_house_list);

        layout_parent = (LinearLayout) findViewById(R.id.layout_parent);
        // With translucent navigation the layout can draw under a soft navigation bar; a bottom
        // margin equal to the bar's height keeps the content above it. Devices without that bar
        // keep the layout's own params.
        if (UtilScreen.checkDeviceHasNavigationBar(this)) {
            FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            mParams.setMargins(0, 0, 0, UtilScreen.getVirtualBarHeigh(this));
            layout_parent.setLayoutParams(mParams);
        }

        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();

        mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
        mIbtnBack.setOnClickListener(this);

        btn_right = (ImageButton) findViewById(R.id.btn_right);
        btn_right.setOnClickListener(this);

        mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
        mTvTitle.setText("交收仓库");

        tw_radio_left = (RadioButton) findViewById(R.id.tw_radio_left);
        tw_radio_left.setText("按省份");
        tw_radio_left.setOnClickListener(this);

        tw_radio_right = (RadioButton) findViewById(R.id.tw_radio_right);
        tw_radio_right.setText("按区域");
        tw_radio_right.setOnClickListener(this);
    }

    /**
     * 针对系统版本分别处理
     */
    private void initState() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// 针对Android4.4及以上系统
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);// 针对Android4.4及以上系统
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilds the fragment for mCurrentPos each time the screen returns to the foreground,
        // e.g. after coming back from the search screen.
        setTabSelection();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tw_ibtn_back:
                onBackPressed();
                break;

            case R.id.btn_right:
                Intent mIntentMy = new Intent();
                mIntentMy.setClass(this, TWAtyWareHouseSearch.class);
                startActivity(mIntentMy);
                break;

            case R.id.tw_radio_left:
                tw_radio_left.setTextColor(getResources().getColor(R.color.white));
                tw_radio_right.setTextColor(getResources().getColor(R.color.tw_sub_bg));

                mCurrentPos = 0;
                break;

            case R.id.tw_radio_right:
                tw_radio_left.setTextColor(getResources().getColor(R.color.tw_sub_bg));
                tw_radio_right.setTextColor(getResources().getColor(R.color.white));

                mCurrentPos = 1;
                break;

            default:
                break;
        }

        // Runs for every click, including back and search, so those also replace the fragment with
        // a fresh one for the current tab.
        setTabSelection();
    }

    private void setTabSelection() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // commit() schedules the replace; the previous fragment is discarded, not kept for reuse.
        transaction.replace(R.id.tw_fragment_funds_content, getFragment()).commit();
    }

    /**
     * Any mCurrentPos other than 0 or 1 leaves mFragment unchanged and returns it as is.
     */
    private Fragment getFragment() {
        switch (mCurrentPos) {
            case 0:
                mFragment = new TWFragmentWareHouseList("A");
                break;
            case 1:
                mFragment = new TWFragmentWareHouseList("B");
                break;

            default:
                break;
        }

        return mFragment;
    }
}
