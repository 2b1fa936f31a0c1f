/*
 * Shows VIP-area news as swipeable tabs, one news-list fragment per category. onCreate reads the
 * category maps from the launching intent and builds the tab titles from each map's "NAME" value.
 * It then gives the pager and the tab strip an adapter that creates a fragment for each category,
 * and opens on the page named by the "position" extra. The header buttons go back or move the tab
 * strip, and a new intent tells every attached fragment that it is visible again.
 */
package com.quarilia.gxtw.activity.news;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quarilia.commons.base.activity.FragmentBase;
import com.quarilia.commons.constants.ConstantsResult;
import com.quarilia.commons.entity.SerializableMap;
import com.quarilia.commons.widget.WidgetPagerSlidingTabStrip;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.commons.TWFragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * VIP专区
 * 新闻列表
 *
 */

public class TWAtyVipAreaList extends TWFragmentActivity implements ConstantsResult, View.OnClickListener {
    private static final String TAG = TWAtyVipAreaList.class.getSimpleName();

    private WidgetPagerSlidingTabStrip mTabs ;//指示器
    private ViewPager mViewPager;

    private MyPagerAdapter mAdapter;
    /**
     * Tab titles, in the same order as mListCategories; stays null when the list is empty, which
     * makes getCount return 0.
     */
    public String[] TW_TRADE_TABS_ARRAY;
    private List<Map<String,String>> mListCategories;//分类列表
    //头部
    private ImageButton mIbtnBack;//返回
    private TextView mTvTitle;//标题

    private Button mBtnLeft ;
    private Button mBtnRight ;

    @Override
    protected void onNewIntent(Intent newIntent){
        super.onNewIntent(newIntent);
        // Each attached fragment is cast to FragmentBase, so every fragment in this manager must
        // extend it or the cast throws.
        List<Fragment> childFragments = this.getSupportFragmentManager().getFragments();//获得Fragment的manager
        for (Fragment fragment : childFragments) {
            ((FragmentBase) fragment).onFragmentVisible();
        }
    }
    @Override
    public Resources getResources(){
        // Every call resets the configuration to defaults, for example font scale 1, so the system
        // font size does not change text here.
        Resources res = super.getResources();    //始终使用默认配置
        Configuration config=new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config,res.getDisplayMetrics() );
        return res;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the window flags are set before the content view is
        // attached.
        initState();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tw_vip_area_list);

        mIbtnBack = (ImageButton)findViewById(R.id.tw_ibtn_back) ;
        mIbtnBack.setOnClickListener(this);
        mTvTitle = (TextView) findViewById(R.id.tv_tw_title) ;
        mTvTitle.setText("VIP专区");

        mBtnLeft = (Button) findViewById(R.id.btn_tw_left) ;
        mBtnLeft.setOnClickListener(this);
        mBtnRight = (Button) findViewById(R.id.btn_tw_right) ;
        mBtnRight.setOnClickListener(this);

        mTabs = (WidgetPagerSlidingTabStrip) findViewById(R.id.indicator);
        mViewPager = (ViewPager)findViewById(R.id.market_fragment_viewpager);

        if(getIntent() != null){
            // Requires an extras bundle whose "DATAS" entry is a SerializableMap that holds the
            // category list under its own "DATAS" key; a missing part throws.
            mListCategories = (ArrayList<Map<String,String>>) ((SerializableMap)getIntent().getExtras().get("DATAS")).getMapObj().get("DATAS");
            if(mListCategories.size() > 0){
                // For example, categories named "A" and "B" give ["A","B"], and page 0 shows
                // category "A".
                TW_TRADE_TABS_ARRAY = new String[mListCategories.size()];
                for(int i = 0 ;i < mListCategories.size() ; i++){
                    TW_TRADE_TABS_ARRAY[i] = mListCategories.get(i).get("NAME");
                }
            }
            mAdapter = new MyPagerAdapter(getSupportFragmentManager());

            // Keeps every page alive off screen, so switching tabs never recreates a fragment.
            mViewPager.setOffscreenPageLimit(mAdapter.getCount());
            mViewPager.setAdapter(mAdapter);
            //设置初始显示的当前fragment
            mViewPager.setCurrentItem(Integer.valueOf(getIntent().getExtras().getString("position")).intValue());

            // Converts 4dp to pixels, for example 8px at density 2.
            final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
            mViewPager.setPageMargin(pageMargin);

            mTabs.setTextColorResource(R.color.white);
            // Runs after setAdapter, so the strip can read the titles from getPageTitle.
            mTabs.setViewPager(mViewPager,true);
        }

    }
    /**
     * 沉浸式状态栏
     *
     */
    private void initState(){
        // Translucent status and navigation bars are only available from API 19.
        if(Build.VERSION.SDK_INT>=19){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tw_ibtn_back :
                onBackPressed();
                break;
            case R.id.btn_tw_left :
                // The header arrows pass the action on to the tab strip.
                mTabs.toLeft();
                break;
            case R.id.btn_tw_right :
                mTabs.toRight();
                break;

        }

    }

    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return  TW_TRADE_TABS_ARRAY[position];
        }
        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when it has no fragment for the position yet,
            // passing the category map and the "VIP" tag.
            return new TWFragmentNewsList(mListCategories.get(position),"VIP");
        }
        @Override
        public int getCount() {
            //分类列表为空时没有标签
            return TW_TRADE_TABS_ARRAY == null ? 0 : TW_TRADE_TABS_ARRAY.length;
        }
    }



}
