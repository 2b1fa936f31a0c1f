/*
 * Shows presale warehouse-receipt information for one record as two tabs: the receipt list and its
 * fee list. Both tabs share one content container. The record's key id arrives as an intent extra
 * and is read in onResume, which then calls setTabSelection. A tab click recolors the two radio
 * buttons, stores the tab index in mCurrentPos and calls setTabSelection. That call swaps in a
 * brand-new fragment from getFragment with the current key id, so every switch or resume starts a
 * fresh load.
 */
package com.quarilia.gxtw.activity.service.pledge;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilHandleErrorMsg;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;

/**
 * 预售仓单
 */
public class TWAtyPledgeHouse extends FragmentActivity implements View.OnClickListener {

    private static final String TAG = Log.makeTag(TWAtyPledgeHouse.class, true);

    public static final String KEY_ID = "keyId";

    private UtilHandleErrorMsg mUtilHandleErrorMsg;

    // 头部
    private ImageButton mIbtnBack;
    private TextView mTvTitle;

    private RadioButton tw_radio_left;
    private RadioButton tw_radio_right;

    private Fragment mFragment;
    /**
     * Tab index: 0 picks the receipt list and 1 the fee list. Starting at 0 makes the receipt list
     * the first tab shown.
     */
    private int mCurrentPos = 0;
    /**
     * Stays null if the intent carries no KEY_ID, and that null is then handed on to the
     * fragments.
     */
    private String mStrKeyId;

    @Override
    public Resources getResources() {

        Resources res = super.getResources();

        // 字体大小不随系统字体改变
        Configuration config = new Configuration();
        // This runs on every resource lookup, including the getColor calls in onClick. Each time,
        // a default Configuration is applied before the Resources object is returned.
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());

        return res;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tw_activity_good_faith);

        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();

        mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
        mIbtnBack.setOnClickListener(this);

        mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
        mTvTitle.setText("预售仓单信息");

        tw_radio_left = (RadioButton) findViewById(R.id.tw_radio_left);
        tw_radio_left.setText("预售仓单");
        tw_radio_left.setOnClickListener(this);
        tw_radio_right = (RadioButton) findViewById(R.id.tw_radio_right);
        tw_radio_right.setText("预售费用");
        tw_radio_right.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // 获取上一页传过来的值
        if (getIntent() != null) {
            // The extra is copied only when present, so an earlier value is kept rather than
            // overwritten with null.
            if(getIntent().getExtras() != null && getIntent().getExtras().getString(KEY_ID) != null) {
                mStrKeyId = getIntent().getExtras().getString(KEY_ID);
            }
        }
        // Runs on every resume, so returning to this screen replaces the shown fragment and
        // reloads its data.
        setTabSelection();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tw_ibtn_back:
                this.onBackPressed();
                break;

            case R.id.tw_radio_left:
                tw_radio_left.setTextColor(getResources().getColor(R.color.white));
                tw_radio_right.setTextColor(getResources().getColor(R.color.tw_sub_bg));
                // The colors only mark the chosen tab; mCurrentPos is what setTabSelection reads
                // next.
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
        setTabSelection();
    }


    private void setTabSelection() {

        // replace removes the fragment already in the container, so only one tab's fragment is
        // attached at a time.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.tw_fragment_funds_content, getFragment()).commit();
    }

    // 获取选中的Fragment
    private Fragment getFragment() {

        // Builds a new instance on each call. An index other than 0 or 1 would return the previous
        // mFragment unchanged, or null on the first call.
        switch (mCurrentPos) {
            case 0:
                mFragment = new TWFragmentPledgeDetails(mStrKeyId);
                break;

            case 1:
                mFragment = new TWFragmentPledgeFeeInfo(mStrKeyId);
                break;

            default:
                break;
        }
        return mFragment;
    }

}
