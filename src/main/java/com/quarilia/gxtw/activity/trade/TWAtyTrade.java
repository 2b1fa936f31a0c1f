/*
 * Hosts a tabbed trading screen and only fills its pager after the user passes a gesture-pattern
 * or password check. onCreatOverride loads the tab title arrays and views. initTask then launches
 * the pattern confirmation, pattern setup or password screen, or calls bindEvent straight away.
 * onActivityResult binds the pager after a successful check and closes the screen on cancel. Pages
 * share order data through changeOrder, clearChangeOrder and the getters, and the pause and resume
 * calls are forwarded to every fragment.
 */
package com.quarilia.gxtw.activity.trade;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarilia.commons.base.activity.FragmentBase;
import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.constants.ConstantsResult;
import com.quarilia.commons.entity.UserInfo;
import com.quarilia.commons.widget.WidgetPagerSlidingTabStrip;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.funds.TWFragFundsNew;
import com.quarilia.gxtw.activity.funds.TWFragmentFundsDetails;
import com.quarilia.gxtw.activity.mine.patternlock.TWAtyPatternLock;
import com.quarilia.gxtw.activity.mine.patternlock.util.PatternLockUtils;
import com.quarilia.gxtw.commons.AtyFragmentBaseMenu;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.gxtw.commons.widget.botmenu.WidgetTwBottomMenuLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TWAtyTrade extends AtyFragmentBaseMenu implements ConstantsResult {

    private static final String TAG = "TWAtyTrade";
    /**
     * Request code for pattern confirmation; CONFIRM_PATTERN - 1 gives 10001, the code used for
     * the password screen and matched by case 10001 in onActivityResult.
     */
    private static final int CONFIRM_PATTERN = 10002;

    private UserInfo mUserInfo;
    private TextView mTvTitle;
    private ImageButton mIbtnSet;

    public String[] TW_TRADE_TABS_ARRAY;
    public String[] TW_TWO_TRADE_TABS_ARRAY;
    private WidgetPagerSlidingTabStrip mTabs;
    private ViewPager mViewPager;
    private MyPagerAdapter mAdapter;

    /**
     * Last selected page other than index 4, restored by gotoLastPage.
     */
    private int mLastPos;

    /**
     * Holds the map stored by changeOrder, kept by reference, so clearChangeOrder empties the
     * caller's own map.
     */
    private Map<String, String> changeMapItem;

    private int changeType;

    private LinearLayout layout_parent;

    /**
     * Set to 1 when the pattern screen falls back to the password screen; the next initTask pass
     * then skips bindEvent once and resets it, because the password result binds the pager
     * instead.
     */
    private int mIntConfirmed = 0;

    @Override
    protected void onCreatOverride(Bundle savedInstanceState) {
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
        mUserInfo = ATradeApp.TRADE_USER_INFO;

        TW_TRADE_TABS_ARRAY = getResources().getStringArray(R.array.tw_trade_pages);
        TW_TWO_TRADE_TABS_ARRAY = getResources().getStringArray(R.array.tw_two_trade_pages);

        mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
        mTvTitle.setText("购销(" + ATradeApp.TRADE_USER_INFO.getTraderId() + ")");
        mIbtnSet = (ImageButton) findViewById(R.id.ibtn_set);
        mIbtnSet.setVisibility(View.GONE);
        mTabs = (WidgetPagerSlidingTabStrip) findViewById(R.id.indicator);
        mViewPager = (ViewPager) findViewById(R.id.market_fragment_viewpager);

        changeMapItem = new HashMap<String, String>();
        changeType = 0;
    }

    @Override
    protected void initTask() {
        Log.e(TAG, "状态" + ATradeApp.isActive + ATradeApp.isTradeOpenGesture);
        mIbtnSet.setVisibility(View.GONE);

        mIbtnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(TWAtyTrade.this, TWAtyTradeSet.class);
                TWAtyTrade.this.startActivity(intent);
            }
        });

        // A saved pattern always switches gesture mode on, whatever the flag held before.
        if (PatternLockUtils.hasPattern(TWAtyTrade.this)) {
            ATradeApp.isTradeOpenGesture = true;
        }

        if (ATradeApp.isTradeOpenGesture)//手势密码
        {
            // Not yet verified: with a saved pattern the keyboard is hidden and confirmation is
            // started for CONFIRM_PATTERN. Without one, the app is marked active and the pattern
            // setup screen opens, while this activity stays open.
            if (!ATradeApp.isActive) {
                if (PatternLockUtils.hasPattern(TWAtyTrade.this)) {
                    if (getCurrentFocus() != null)
                        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(
                                        getCurrentFocus().getWindowToken(), 0);
                    PatternLockUtils.confirmPattern(TWAtyTrade.this,
                            CONFIRM_PATTERN, 3, "购销");
                } else {
                    ATradeApp.isActive = true;
                    Intent intent = new Intent();
                    intent.putExtra("type", "trade");
                    intent.setClass(TWAtyTrade.this, TWAtyPatternLock.class);
                    TWAtyTrade.this.startActivity(intent);
                }
            } else {
                // Already active but no pattern saved: the setup screen opens and this activity
                // finishes, so the pager is not bound.
                if (!(PatternLockUtils.hasPattern(TWAtyTrade.this))) {
                    Intent intent = new Intent();
                    intent.putExtra("type", "trade");
                    intent.setClass(TWAtyTrade.this, TWAtyPatternLock.class);
                    TWAtyTrade.this.startActivity(intent);
                    finish();
                } else {
                    if (mIntConfirmed == 1) {
                        mIntConfirmed = 0;
                    } else {
                        bindEvent();
                    }
                }
            }
        } else {
            // Gesture mode off: isActive is set before the password result arrives, and the pager
            // is bound later in onActivityResult case 10001.
            if (!ATradeApp.isActive) {
                ATradeApp.isActive = true;
                Intent intent = new Intent(TWAtyTrade.this,
                        TWAtyTradeVerifyPswd.class);
                startActivityForResult(intent, CONFIRM_PATTERN - 1);
            } else {
                bindEvent();
            }
        }
    }

    /**
     * Builds a new adapter on each call, so each successful check recreates the pager binding.
     */
    private void bindEvent() {
        mAdapter = new MyPagerAdapter(getSupportFragmentManager());
        // Keeps every page alive off-screen, since the limit equals the page count.
        mViewPager.setOffscreenPageLimit(mAdapter.getCount());
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(0);
        mLastPos = 0;
        // Converts 4 dp to pixels; at density 2.0 this gives 8 px.
        final int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                        .getDisplayMetrics());
        mViewPager.setPageMargin(pageMargin);
        mTabs.setTextColorResource(R.color.tip_font_color);
        mTabs.setViewPager(mViewPager, true);
        mTabs.setOnPageChangeListener(onPageChangeListener);
    }

    /**
     * Trader level "1" uses the tw_trade_pages titles, and its getItem adds TWFragFundsNew at
     * position 4, which moves TWFragMore to 5. Other levels put TWFragMore at 4.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The constant-first equals means a null trader level picks the second title array.
            if ("1".equals(mUserInfo.getTraderLevel())) {
                return TW_TRADE_TABS_ARRAY[position];
            } else {
                return TW_TWO_TRADE_TABS_ARRAY[position];
            }
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            if ("1".equals(mUserInfo.getTraderLevel())) {
                switch (position) {
                    case 0:
                        return TWFragTradeOrder.newInstance(TWAtyTrade.this, position);
                    case 1:
                        return TWFragDeal.newInstance(TWAtyTrade.this, position);
                    case 2:
                        return TWFragOwn.newInstance(TWAtyTrade.this, position);
                    case 3:
                        return new TWFragmentFundsDetails();
                    case 4:
                        return TWFragFundsNew.newInstance(TWAtyTrade.this, position);
                    case 5:
                        return TWFragMore.newInstance(TWAtyTrade.this, position);
                    default:
                        break;
                }
            } else {
                switch (position) {
                    case 0:
                        return TWFragTradeOrder.newInstance(TWAtyTrade.this, position);
                    case 1:
                        return TWFragDeal.newInstance(TWAtyTrade.this, position);
                    case 2:
                        return TWFragOwn.newInstance(TWAtyTrade.this, position);
                    case 3:
                        return new TWFragmentFundsDetails();
                    case 4:
                        return TWFragMore.newInstance(TWAtyTrade.this, position);
                    default:
                        break;
                }

            }
            return null;
        }

        @Override
        public int getCount() {
            // The page count comes from the title array length, not from the switch in getItem,
            // which covers positions 0 to 5 for level "1" and 0 to 4 for other levels.
            if ("1".equals(mUserInfo.getTraderLevel())) {
                return TW_TRADE_TABS_ARRAY.length;
            }
            return TW_TWO_TRADE_TABS_ARRAY.length;
        }
    }

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int position) {
            // The settings button shows only on position 5, which is the TWFragMore page for level
            // "1".
            if (position != 5) {
                mIbtnSet.setVisibility(View.GONE);
            } else {
                mIbtnSet.setVisibility(View.VISIBLE);
            }
            // Page 4 is never recorded; after selecting 2 and then 4, mLastPos stays 2.
            if (position != 4) {
                mLastPos = position;
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    @Override
    protected void initView() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult() is called " + requestCode);
        switch (requestCode) {
            // Password screen result: cancel closes the trade screen, and OK marks the app active
            // and binds the pager.
            case 10001://输入密码, 输入密码界面
                if (resultCode == RESULT_CANCELED) {
                    finish();
                } else if (resultCode == RESULT_OK) {
                    ATradeApp.isActive = true;
                    bindEvent();
                }
                break;
            case CONFIRM_PATTERN://手势密码
                if (resultCode == RESULT_CANCELED) {
                    finish();
                } else if (resultCode == RESULT_OK) {//手势密码验证成功
                    ATradeApp.isActive = true;
                    bindEvent();
                } else if (resultCode == RESULT_FIRST_USER) {
                    mIntConfirmed = 1;
                    ATradeApp.isActive = true;
                    Intent intent = new Intent(TWAtyTrade.this,
                            TWAtyTradeVerifyPswd.class);
                    startActivityForResult(intent, 10001);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each fragment is cast to FragmentBase, so any fragment added to this manager must extend
        // it.
        List<Fragment> mFragments = getSupportFragmentManager().getFragments();
        if (mFragments != null && mFragments.size() > 0) {
            for (Fragment fragment : mFragments) {
                ((FragmentBase) fragment).onFragmentVisible();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume so that each page is told it is hidden when the activity pauses.
        List<Fragment> mFragments = getSupportFragmentManager().getFragments();
        if (mFragments != null && mFragments.size() > 0) {
            for (Fragment fragment : mFragments) {
                ((FragmentBase) fragment).onFragmentInvisible();
            }
        }
    }

    @Override
    public int getButtonType() {
        return 3;
    }

    /**
     * Exposes the bottom menu layout held by the base class.
     */
    public WidgetTwBottomMenuLayout getContentView() {
        return bottomMenuLayout;
    }

    @Override
    public int getContentViewLayoutResId() {
        return R.layout.tw_activity_trade;
    }

    public Map<String, String> getChangeMapItem() {
        return changeMapItem;
    }

    public void setChangeMapItem(Map<String, String> changeMapItem) {
        this.changeMapItem = changeMapItem;
    }

    public int getChangeType() {
        return changeType;
    }

    public void setChangeType(int changeType) {
        this.changeType = changeType;
    }

    /**
     * Stores the map's "WAREID" value as the current ware id on the shared user info, with null if
     * the key is absent, and keeps the map and type for the order page. It then jumps to page 0,
     * which holds TWFragTradeOrder. The map must not be null.
     */
    public void changeOrder(Map<String, String> map, int type) {
        ATradeApp.TRADE_USER_INFO.setCurrentWareId(map.get("WAREID"));
        changeMapItem = map;
        changeType = type;
        mViewPager.setCurrentItem(0);
    }

    /**
     * Clears the stored map in place instead of replacing it, and resets the type to 0.
     */
    public void clearChangeOrder() {
        changeMapItem.clear();
        changeType = 0;
    }

    /**
     * Returns to the page saved by onPageSelected, which is 0 right after bindEvent.
     */
    public void gotoLastPage() {
        mViewPager.setCurrentItem(mLastPos);
    }

}
