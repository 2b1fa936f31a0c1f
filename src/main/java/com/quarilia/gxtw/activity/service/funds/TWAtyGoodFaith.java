/*
 * Runs the deposit query screen. Unlike the other two sub-screens, its left tab is the detail list
 * and its right tab is the summary, both over one fragment container. A click stores the tab index
 * in mCurrentPos, recolors the labels and swaps in a new fragment from getFragment. Every resume
 * resets the screen to the left tab, checks it, colors it and rebuilds its fragment, so the choice
 * does not survive a trip away from the screen.
 */
package com.quarilia.gxtw.activity.service.funds;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.screen.UtilScreen;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.commons.TWFragmentActivity;

/**
 * [诚意金查询]
 */
public class TWAtyGoodFaith extends TWFragmentActivity implements View.OnClickListener {
    private static final String TAG = Log.makeTag(TWAtyGoodFaith.class, true);
    private LinearLayout layout_parent; // 父容器
    private ImageButton mIbtnBack; // 返回
    private TextView mTvTitle; // 标题

    /**
     * Labelled 诚意金查询 and tied to index 0, which shows TWFragmentSubGoodFaith.
     */
    private RadioButton tw_radio_left; // 诚意金查询
    /**
     * Labelled 汇总查询 and tied to index 1, which shows TWFragmentSummaryGoodFaith.
     */
    private RadioButton tw_radio_right; // 汇总查询

    /**
     * Index used by getFragment. onResume sets it back to 0 each time, so a right-tab choice lasts
     * only until the screen is left.
     */
    private int mCurrentPos = 0; // 当前选项卡选中项

    /**
     * Last fragment built, returned unchanged if the index matches no case.
     */
    private Fragment mFragment; // 当前Fragment

    /**
     * Each resource lookup, including the label colors set in onResume and onClick, resets the
     * resources to a default Configuration (font scale 1, among others).
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tw_activity_good_faith);

        layout_parent = (LinearLayout) this.findViewById(R.id.layout_parent);
        // A bottom margin of the virtual navigation bar's height is added only on devices that
        // have such a bar.
        if (UtilScreen.checkDeviceHasNavigationBar(this)) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, UtilScreen.getVirtualBarHeigh(this));
            layout_parent.setLayoutParams(params);
        }

        mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
        mIbtnBack.setOnClickListener(this);

        mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
        mTvTitle.setText("诚意金查询");

        tw_radio_left = (RadioButton) findViewById(R.id.tw_radio_left);
        tw_radio_left.setText("诚意金查询");
        tw_radio_left.setOnClickListener(this);

        tw_radio_right = (RadioButton) findViewById(R.id.tw_radio_right);
        tw_radio_right.setText("汇总查询");
        tw_radio_right.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        // 页面唤醒方法中刷新页面
        super.onResume();
        // The index, the checked state and the label colors are all reset here, so the radio
        // buttons match the fragment that setTabSelection builds. Without this, a prior right-tab
        // choice would leave the summary fragment with the left tab's state out of step.
        mCurrentPos=0;
        tw_radio_left.setChecked(true);
        tw_radio_left.setTextColor(getResources().getColor(R.color.white));
        tw_radio_right.setTextColor(getResources().getColor(R.color.tw_sub_bg));
        // On launch this call, which runs right after onCreate, shows the first fragment. onCreate
        // itself adds none.
        setTabSelection();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tw_ibtn_back:
                onBackPressed();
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
        // Runs after every click, including back and a click on the current tab, and puts a new
        // fragment in the container without a back stack entry.
        setTabSelection();
    }

    /**
     * 设置当前Fragment
     */
    private void setTabSelection() {
        // 替换View
        FragmentManager fm = getSupportFragmentManager();
        // 开启一个Fragment事务
        FragmentTransaction transaction = fm.beginTransaction();
        // 替换布局
        transaction.replace(R.id.tw_fragment_funds_content, getFragment());
        // 提交事务
        transaction.commit();
    }

    /**
     * 获取对应当前选中项的Fragment
     * @return Fragment
     */
    private Fragment getFragment() {
        // Each call creates a new fragment; for example, tapping the left tab twice builds two
        // TWFragmentSubGoodFaith instances.
        switch (mCurrentPos) {
            case 0: // 诚意金查询
                mFragment = new TWFragmentSubGoodFaith();
                break;
            case 1: // 汇总查询
                mFragment = new TWFragmentSummaryGoodFaith();
                break;

            default:
                break;
        }
        return mFragment;
    }
}
