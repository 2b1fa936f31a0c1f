/*
 * Shows the news screen as a row of swipeable tabs, one per channel the user has chosen, and lets
 * the user edit that choice in a popup. The chosen and the remaining channels are held as lists of
 * maps with DL_KEY and NAME. They are persisted in preferences under userChannelList and
 * otherChannelList as "key,name" pairs joined by ";", and "NULL" marks an empty remaining list.
 * onCreatOverride builds both lists and the tab titles before it wires the ViewPager to
 * MyPagerAdapter, which reads them by position. Taps in the popup grids move a channel between
 * DragAdapter and OtherAdapter with an animated snapshot and patch the stored strings; saveChannel
 * then rewrites both keys from the adapters and, when anything changed, restarts the screen
 * through TWAtyRedirect.
 */
package com.quarilia.gxtw.activity.news;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quarilia.commons.GlobalConfig;
import com.quarilia.commons.base.activity.FragmentBase;
import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.constants.ConstantsResult;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.UtilUpdateApp;
import com.quarilia.commons.util.map.UtilMap;
import com.quarilia.commons.util.preferences.UtilPreferences;
import com.quarilia.commons.widget.WidgetPagerSlidingTabStrip;
import com.quarilia.commons.widget.dialog.WidgetCustomDialogScroll;
import com.quarilia.commons.widget.views.gridview.draggrid.DragGrid;
import com.quarilia.gxtw.commons.MyGridView;
import com.quarilia.commons.widget.views.gridview.draggrid.adapter.DragAdapter;
import com.quarilia.commons.widget.views.gridview.draggrid.adapter.OtherAdapter;
import com.quarilia.commons.widget.views.gridview.draggrid.bean.ChannelItem;
import com.quarilia.data.CommonAdapter;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.mine.TWAtySugarCalculator;
import com.quarilia.gxtw.activity.mine.TWAtySugarIndex;
import com.quarilia.gxtw.commons.AtyFragmentBaseMenu;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 资讯
 */
public class TWAtyNews extends AtyFragmentBaseMenu  implements View.OnClickListener, ConstantsResult,AdapterView.OnItemClickListener {

    /**
     * Log tag built from this class; every Log.e call in the screen passes it.
     */
    private static final String TAG = Log.makeTag(TWAtyNews.class, true);
    private WidgetPagerSlidingTabStrip mTabs;
    /**
     * Tab titles in display order, parallel to userListCategories: index i is the NAME of entry i.
     * getCount and getPageTitle of MyPagerAdapter read this array, so it must be filled before the
     * adapter is attached.
     */
    public String[] TW_TRADE_TABS_ARRAY ;
    /**
     * Chosen channels, one map per tab with keys DL_KEY and NAME. The pager creates fragments from
     * these maps by tab position.
     */
    private List<Map<String, String>> userListCategories = new ArrayList<Map<String, String>>();
    private ViewPager mViewPager;
    private MyPagerAdapter mAdapter;
    private TextView mTvTitle;//主标题文本
    private ImageView mIbtnMore;//更多
    private CheckSoftUpdateAsyncTask mCheckSoftUpdateAsyncTask;
    /**
     * ChannelItem rows shown in the lower grid of the edit popup; initData refills it each time
     * the popup opens.
     */
    ArrayList<ChannelItem> otherChannelList =new ArrayList<>();
    OtherAdapter otherAdapter;
    private MyGridView otherGridView;
    private PopupWindow popupWindowMarketEdit;
    /**
     * Channels not currently shown as tabs, in the same DL_KEY/NAME map form as
     * userListCategories. It stays null until onCreatOverride or a grid tap creates it.
     */
    private List<Map<String, String>> otherListCategories;
    DragAdapter userAdapter;
    /**
     * ChannelItem rows for the draggable upper grid; initData builds them from userListCategories
     * and marks each as selected.
     */
    ArrayList<ChannelItem> userChannelList = new ArrayList<ChannelItem>();
    private DragGrid userGridView;
    private ImageView image_search;
    private ImageView image_trend;
    private ImageView image_calculator;
    private ToggleButton tg_btn_switch;
    private Button tg_btn_reset;
    /**
     * True while a move animation runs; onItemClick ignores taps during that time so two snapshots
     * never fly at once.
     */
    private boolean isMove  =false;
    /**
     * True while the upper grid is in delete mode, where a tap removes a channel; false in sort
     * mode, where a tap jumps to that tab.
     */
    private boolean isEditState = false;
    /**
     * Set when the popup changes mode or a channel moves. saveChannel then restarts the screen
     * instead of only switching tabs, and initTask clears it.
     */
    private boolean isNeedRefresh = false;

    /**
     * 通知已加载的Fragment页面可见
     */
    @Override
    protected void onResume() {
        // Every fragment the support manager holds is cast to FragmentBase, so each page fragment
        // must extend it. Because the offscreen limit equals the page count, this notifies all
        // tabs, not only the visible one.
        super.onResume();
        List<Fragment> fragmentList = this.getSupportFragmentManager().getFragments();
        if (fragmentList != null && fragmentList.size() > 0) {
            for (Fragment fragment : fragmentList) {
                ((FragmentBase) fragment).onFragmentVisible();
            }
        }

    }

    /**
     * Builds userListCategories, otherListCategories and TW_TRADE_TABS_ARRAY, then finds the views
     * and attaches the pager. With a non-empty app category list, missing preferences are seeded
     * from it and saved as defaults. Without one, only stored preferences are read. Nothing is set
     * up when getIntent returns null.
     */
    @Override
    protected void onCreatOverride(final Bundle savedInstanceState){
        // Replaces the error-message handler inherited from the base class with this app's
        // variant.
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
        Intent intent = getIntent();
        if (intent != null) {
//            获取频道标签List
            if(ATradeApp.mListCategories.size() > 0) {

                /*==========保存用户自选标签栏目，若没有则用默认频道作为自选================*/
                if (UtilPreferences.hasString(this, "userChannelList")) {//隐藏文件存在自选频道栏
                    // Rebuilds the list from the stored string. For example, "1,Latest;5,Policy"
                    // splits on ";" into two entries and each on "," into DL_KEY and NAME, giving
                    // {DL_KEY=1, NAME=Latest} and {DL_KEY=5, NAME=Policy}. An entry without a
                    // comma would fail at index 1.
                    userListCategories = new ArrayList<Map<String, String>>();
                    String userChannel = UtilPreferences.getString(this, "userChannelList");//自选频道
                    String[] userChannelArr = userChannel.split(";");
                    if (userChannelArr.length > 0) {
                        for (int i = 0; i < userChannelArr.length; i++) {
                            Map<String, String> tempVal = new HashMap<String, String>();
                            tempVal.put("DL_KEY", userChannelArr[i].split(",")[0]);
                            tempVal.put("NAME",userChannelArr[i].split(",")[1]);
                            userListCategories.add(tempVal);
                        }
                    }
                } else {//隐藏文件不存在自选频道栏 (第一次)
                    // First run: no saved choice exists, so the first mIntDefaultMenuNum app
                    // categories become the chosen channels. The app list needs at least that many
                    // entries for get(i) to succeed.
                    Log.e(TAG, "自选频道为空");
                    if (userListCategories == null) {
                        userListCategories = new ArrayList<Map<String, String>>();
                    }
                    //默认自选栏目
                    for (int i = 0; i < ATradeApp.mIntDefaultMenuNum; i++) {
                        Map<String, String> tempVal = new HashMap<String, String>();
                        // The map object from the app-wide category list is added as is, so this
                        // list and ATradeApp.mListCategories share the same map instances.
                        tempVal = ATradeApp.mListCategories.get(i);
                        userListCategories.add(tempVal);
                    }

                    //保存为默认自选频道
                    StringBuilder sb = new StringBuilder("");
                    for (int i = 0; i < userListCategories.size(); i++) {
                        sb.append(userListCategories.get(i).get("DL_KEY") + "," + userListCategories.get(i).get("NAME") + ";");
                    }
                    // Saved under a separate default key so that resetChannel can restore this
                    // first-run choice later. The trailing ";" is cut with substring(0, length -
                    // 1).
                    UtilPreferences.putString(this, "defaultUserChannelList", sb.substring(0, sb.length() - 1));

                }

                //==========设置可选栏目==================

                if (UtilPreferences.hasString(this, "otherChannelList")) {//隐藏文件存在可选频道栏
                    if (otherListCategories == null) {
                        otherListCategories = new ArrayList<Map<String, String>>();
                    }
                    String otherChannel = UtilPreferences.getString(this, "otherChannelList");//可选频道
                    // "NULL" is the stored marker for an empty remaining list, so nothing is
                    // parsed and the list stays empty.
                    if (!"NULL".equals(otherChannel)) {
                        String[] otherChannelArr = otherChannel.split(";");
                        if (otherChannelArr.length > 0) {
                            for (int i = 0; i < otherChannelArr.length; i++) {
                                Map<String, String> tempVal = new HashMap<String, String>();
                                tempVal.put("DL_KEY", otherChannelArr[i].split(",")[0]);
                                tempVal.put("NAME", otherChannelArr[i].split(",")[1]);
                                otherListCategories.add(tempVal);
                            }
                        }

                    }
                } else {//隐藏文件不存在可选频道栏
                    // No saved remaining list: every app category from index mIntDefaultMenuNum
                    // onward becomes selectable, which complements the default chosen ones.
                    Log.e(TAG, "可选频道为空");
                    //可选栏目list
                    if (otherListCategories == null) {
                        otherListCategories = new ArrayList<Map<String, String>>();
                    }
                    //默认自选栏目外的其他栏目
                    for (int i = ATradeApp.mIntDefaultMenuNum; i < ATradeApp.mListCategories.size(); i++) {
                        Map<String, String> tempVal = new HashMap<String, String>();
                        tempVal = ATradeApp.mListCategories.get(i);
                        otherListCategories.add(tempVal);
                    }

                    //保存为默认可选频道
                    StringBuilder sb1 = new StringBuilder("");
                    for (int i = 0; i < otherListCategories.size(); i++) {
                        sb1.append(otherListCategories.get(i).get("DL_KEY") + "," + otherListCategories.get(i).get("NAME") + ";");
                    }
                    // Kept as defaultOtherChannelList for resetChannel, in the same
                    // "key,name;key,name" form.
                    UtilPreferences.putString(this, "defaultOtherChannelList", sb1.substring(0, sb1.length() - 1));

                }
                //============设置自选栏目Array===============


                TW_TRADE_TABS_ARRAY = new String[userListCategories.size()];
                StringBuilder sb1 = new StringBuilder("");
                for (int i=0;i<userListCategories.size();i++){
                    TW_TRADE_TABS_ARRAY[i] = userListCategories.get(i).get("NAME");
                    sb1.append(userListCategories.get(i).get("DL_KEY") + "," + userListCategories.get(i).get("NAME") + ";");
                }

                // Writes userChannelList back in canonical form even when it was just read, which
                // also creates the key on first run.
                UtilPreferences.putString(this, "userChannelList", sb1.substring(0, sb1.length() - 1));




            }else {//------------没有栏目列表时只读取已保存的频道--------------

                // Category list is empty: with no saved choice, userListCategories keeps its
                // earlier contents and the pager may end up with no tabs.
                if (UtilPreferences.hasString(this, "userChannelList")) {//隐藏文件存在自选频道栏
                    userListCategories = new ArrayList<Map<String, String>>();
                    String userChannel = UtilPreferences.getString(this, "userChannelList");//自选频道
                    String[] userChannelArr = userChannel.split(";");
                    if (userChannelArr.length > 0) {
                        for (int i = 0; i < userChannelArr.length; i++) {
                            Map<String, String> tempVal = new HashMap<>();
                            tempVal.put("DL_KEY", userChannelArr[i].split(",")[0]);
                            tempVal.put("NAME", userChannelArr[i].split(",")[1]);
                            userListCategories.add(tempVal);
                        }
                    }
                }

                /*===========设置可选栏目==================*/
                if (UtilPreferences.hasString(this, "otherChannelList")) {//隐藏文件存在可选频道栏
                    if (otherListCategories == null) {
                        otherListCategories = new ArrayList<Map<String, String>>();
                    }
                    String otherChannel = UtilPreferences.getString(this, "otherChannelList");//可选频道
                    // Same "NULL" marker check as in the branch above.
                    if (!"NULL".equals(otherChannel)) {
                        String[] otherChannelArr = otherChannel.split(";");
                        if (otherChannelArr.length > 0) {
                            for (int i = 0; i < otherChannelArr.length; i++) {
                                Map<String, String> tempVal = new HashMap<>();
                                tempVal.put("DL_KEY", otherChannelArr[i].split(",")[0]);
                                tempVal.put("NAME", otherChannelArr[i].split(",")[1]);
                                otherListCategories.add(tempVal);
                            }
                        }

                    }
                }


                //============设置自选栏目Array===============

                if (userListCategories != null) {
                    // Sized to the chosen channels; getCount returns this length.
                    TW_TRADE_TABS_ARRAY = new String[userListCategories.size()];
                } else {
                    TW_TRADE_TABS_ARRAY = new String[0];
                }
                StringBuilder sb1 = new StringBuilder("");
                for (int i=0;i<userListCategories.size();i++){
                    TW_TRADE_TABS_ARRAY[i] = userListCategories.get(i).get("NAME");
                    sb1.append(userListCategories.get(i).get("DL_KEY") + "," + userListCategories.get(i).get("NAME") + ";");
                }
                // Only a non-empty string gets its trailing ";" cut. With no channels an empty
                // string is stored, so the key still exists.
                if (sb1.length() > 0) {
                    UtilPreferences.putString(this, "userChannelList", sb1.substring(0, sb1.length() - 1));
                } else {
                    UtilPreferences.putString(this, "userChannelList", "");
                }

            }
            // The view lookups below run only after the lists exist, because the adapter created
            // here reads them at once.
            mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
            mTvTitle.setText("资讯");

            mTabs = (WidgetPagerSlidingTabStrip) findViewById(R.id.indicator);//PagerSlidingTabStrip标签栏
            mIbtnMore = (ImageView) findViewById(R.id.ibtn_more);//更多
            mIbtnMore.setOnClickListener(this);
            image_search = (ImageView) findViewById(R.id.image_search);//搜索
            image_search.setOnClickListener(this);
            // The search icon still gets the click listener but is hidden, and onClick has no case
            // for it.
            image_search.setVisibility(View.GONE);//隐藏搜索
            image_trend = (ImageView) findViewById(R.id.image_trend);//供需趋势
            image_trend.setOnClickListener(this);

            image_calculator = (ImageView) findViewById(R.id.image_calculator);//糖酸计算器
            image_calculator.setOnClickListener(this);

            mViewPager = (ViewPager) findViewById(R.id.market_fragment_viewpager);//左右滑动栏


            mAdapter = new MyPagerAdapter(getSupportFragmentManager());
            // The offscreen limit equals the page count, so the pager keeps every tab's fragment
            // alive. onResume relies on this when it notifies all of them.
            mViewPager.setOffscreenPageLimit(mAdapter.getCount());//Fragment的预加载个数
            mViewPager.setAdapter(mAdapter);

            mViewPager.setCurrentItem(0);
            // 4 dp converted to pixels for the current screen; at density 2.0 this gives 8 px
            // between pages.
            final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
            mViewPager.setPageMargin(pageMargin);
            mTabs.setTextColorResource(R.color.white);//标签栏文本color
            //         ViewPager与指定的PagerSlidingTabStrip 关联
            mTabs.setViewPager(mViewPager,true);

        }

    }

    /**
     * 接口继承方法
     */
    @Override
    protected void initTask() {
        // A fresh start has no pending edits, so a later saveChannel only switches tabs unless the
        // popup changes something.
        isNeedRefresh = false;
        // 检查版本更新
        if (!ATradeApp.HAS_UPDATE_TIP) {
            // The app-wide flag is set before the task starts, so the update check runs once per
            // process even if this screen is created again.
            ATradeApp.HAS_UPDATE_TIP = true;
            checkSoftUpdate(getResources().getString(R.string.versionName));
        }
    }

    /**
     * 初始化视图控件方法
     */
    @Override
    protected void initView() {

    }

    @Override
    public int getButtonType() {
        return 0;
    }

    @Override
    public int getContentViewLayoutResId() {
        return R.layout.tw_news;
    }

    /**
     * 按钮点击事件处理方法
     * @param v
     */
    @Override
    public void onClick(View v) {
        // One Intent serves both navigation cases; only the target class differs.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ibtn_more://更多

                // The "more" button toggles the popup: if it is open, it closes and saves with an
                // empty position, so no tab is selected unless a restart follows.
                if (popupWindowMarketEdit != null && popupWindowMarketEdit.isShowing()) {
                    popupWindowMarketEdit.dismiss();
                    saveChannel("");
                } else {
                    showMarketEditPopupWindow(v);
                }
                break;

            case R.id.image_trend://供需趋势图
                intent.setClass(this, TWAtySugarIndex.class);
                startActivity(intent);
                break;

            case R.id.image_calculator://糖酸计算器
                intent.setClass(this, TWAtySugarCalculator.class);
                startActivity(intent);
                break;


            default:
                break;
        }

    }


    /**
     * Inflates the edit popup, wires its controls, fills both grids through initData and shows it
     * over the anchor view. Each call builds a new PopupWindow and replaces the field, and edit
     * mode always starts off.
     */
    private void showMarketEditPopupWindow(View p) {
        View pop_view = LayoutInflater.from(this).inflate(R.layout.popup_window_market_edit,
                null);
        isEditState =false;

        // 关闭按钮
        ImageButton ibtnClose = (ImageButton) pop_view.findViewById(R.id.ibtn_close);
        ibtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing through this button saves just like the "more" toggle, so both ways out
                // persist the grids.
                popupWindowMarketEdit.dismiss();
                saveChannel("");
            }
        });
        // 下拉排序删除区间提示文本
        final TextView tv_drag_sort_delete_item = (TextView) pop_view
                .findViewById(R.id.tip_drag_sort_delete_item);

        // 添加其他（可选栏目）按钮
        final LinearLayout ll_ll_add_other = (LinearLayout) pop_view.findViewById(R.id.layout_add_other);


        // 编辑状态切换按钮
        tg_btn_switch = (ToggleButton) pop_view.findViewById(R.id.tg_btn_switch);
        // Checked means sort mode: a hint about long-press dragging, the add-other area visible
        // and no delete marks. Unchecked means delete mode: a hint that tapping removes, the
        // add-other area hidden and delete marks shown. Either change sets isNeedRefresh, so the
        // later save restarts the screen.
        tg_btn_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {//排列状态
                    tv_drag_sort_delete_item.setText("长按并拖动标签可调整频道位置");
                    ll_ll_add_other.setVisibility(View.VISIBLE);
                    userAdapter.setIsEditState(false);
                    userAdapter.notifyDataSetChanged();
                    isEditState = false;
                    isNeedRefresh = true;
                } else {//编辑状态
                    tv_drag_sort_delete_item.setText("点击标签可删除频道");
                    ll_ll_add_other.setVisibility(View.GONE);
                    isEditState = true;
                    isNeedRefresh = true;
                    userAdapter.setIsEditState(true);
                    userAdapter.notifyDataSetChanged();
                }

            }
        });


        // 重置按钮
        tg_btn_reset = (Button) pop_view.findViewById(R.id.tg_btn_reset);
        // Reset closes the popup without saving the grids and restores the default channels.
        tg_btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowMarketEdit.dismiss();
                resetChannel();
            }
        });
        // 自选栏目（已选栏目）
        userGridView = (DragGrid) pop_view.findViewById(R.id.userGridView);
        // 可选栏目
        otherGridView = (MyGridView) pop_view.findViewById(R.id.otherGridView);

        // initData needs userGridView and otherGridView, so it must run after both lookups above.
        initData();
        // Full-screen and focusable so the popup takes input. The empty BitmapDrawable gives the
        // window a background, which PopupWindow needs so that outside touches can dismiss it.
        popupWindowMarketEdit = new PopupWindow(pop_view, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindowMarketEdit.setTouchable(true);
        popupWindowMarketEdit.setOutsideTouchable(true);
        popupWindowMarketEdit.setBackgroundDrawable(new BitmapDrawable());
        popupWindowMarketEdit.setAnimationStyle(R.style.popwin_anim_style);
        // A negative y offset of the anchor's height moves the drop-down up so that its top lines
        // up with the top of the anchor instead of its bottom.
        popupWindowMarketEdit.showAsDropDown(p, 0, -p.getHeight()); //下拉式菜单窗口显示的位置控制

    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The lists are cleared rather than replaced, so existing references keep pointing at the
        // refilled rows.
        if (userChannelList == null) {
            userChannelList = new ArrayList<ChannelItem>();
        } else  {
            userChannelList.clear();
        }

        for (int i = 0; i<userListCategories.size(); i++) {//用户自选频道列表
            ChannelItem item = new ChannelItem();
            // DL_KEY must parse as an integer; ChannelItem stores the id as a number.
            item.setId(Integer.valueOf(userListCategories.get(i).get("DL_KEY")));
            item.setName(userListCategories.get(i).get("NAME"));
            item.setSelected(1);
            userChannelList.add(item);
        }

        if (otherChannelList==null){
            otherChannelList = new ArrayList<ChannelItem>();
        }else{
            otherChannelList.clear();
        }

        StringBuilder sb1 = new StringBuilder("");
        // Builds the lower grid and also rebuilds the stored remaining list from memory, which
        // normalizes its format.
        for (int i = 0; i<otherListCategories.size(); i++) {//可选频道列表
            ChannelItem item = new ChannelItem();
            item.setId(Integer.valueOf(otherListCategories.get(i).get("DL_KEY")));
            item.setName(otherListCategories.get(i).get("NAME"));
            sb1.append(otherListCategories.get(i).get("DL_KEY") + ","
                    + otherListCategories.get(i).get("NAME")+";");
            item.setSelected(0);
            otherChannelList.add(item);
        }
        // Writes only when there is at least one remaining channel, so a stored "NULL" marker is
        // left as it is.
        if (sb1.length()>0) {
            UtilPreferences.putString(this, "otherChannelList", sb1.substring(0, sb1.length() - 1));
        }

        // New adapters each time the popup opens; moveAnim and saveChannel use these fields, so
        // they always point at the grids that are on screen.
        userAdapter = new DragAdapter(this, userChannelList);
        userGridView.setAdapter(userAdapter);
        otherAdapter = new OtherAdapter(this, otherChannelList);
        otherGridView.setAdapter(otherAdapter);
        // 设置GRIDVIEW的ITEM的点击监听
        otherGridView.setOnItemClickListener(this);

        // 添加编辑页适配器设置长按监听事件
        userGridView.setmOnLongClickItemListener(new DragGrid.OnLongClickItemListener() {
            @Override
            public void OnLongClickItem(View view,int pos) {

                // A long press in sort mode flips the toggle, whose listener switches to delete
                // mode; the adapter is also set here directly.
                if (!isEditState) {
                    tg_btn_switch.setChecked(!tg_btn_switch.isChecked());// 设置为删除栏目
                    userAdapter.setIsEditState(true);
                    userAdapter.notifyDataSetChanged();
                }
            }
        });
        userGridView.setOnItemClickListener(this);
    }

    /**
     * GRIDVIEW对应的ITEM点击监听接口
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
        //如果点击的时候，之前动画还没结束，那么就让点击事件无效
        if(isMove){
            return;
        }
        switch (parent.getId()) {
            case R.id.userGridView:

                // In sort mode a tap on a chosen channel closes the popup and opens that tab by
                // passing its index as a string to saveChannel. If an edit set isNeedRefresh, the
                // screen restarts instead.
                if (!isEditState && popupWindowMarketEdit != null && popupWindowMarketEdit.isShowing()) {//非编辑状态下点击已选栏目定位到该栏目
                    popupWindowMarketEdit.dismiss();
                    saveChannel(position+"");
                } else {
                    //第一个栏目不可移除
                    if (position != 0) {
                        // Snapshot of the tapped cell; the animation moves this bitmap while the
                        // real item is hidden.
                        final ImageView moveImageView = getView(view);
                        if (moveImageView != null) {
                            TextView newTextView = (TextView) view.findViewById(R.id.text_item);
                            final int[] startLocation = new int[2];
                            newTextView.getLocationInWindow(startLocation);
                            final ChannelItem channel = ((DragAdapter) parent.getAdapter()).getItem(position);//获取点击的频道内容
                            // The channel is appended to the lower grid but kept hidden until
                            // moveAnim ends and shows it.
                            otherAdapter.setVisible(false);
                            //添加到最后一个
                            otherAdapter.addItem(channel);
                            // The 50 ms delay gives the lower grid time to lay out the appended
                            // item, so the end point can be measured.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        int[] endLocation = new int[2];
                                        //获取终点的坐标
                                        Log.e(TAG,"otherGridView.getLastVisiblePosition():"+otherGridView.getLastVisiblePosition());
                                        // getLastVisiblePosition returns -1 when no child is
                                        // shown; endLocation then stays at (0,0) and the snapshot
                                        // flies to the window corner.
                                        if (otherGridView.getLastVisiblePosition() != -1) {
                                            otherGridView.getChildAt(otherGridView.getLastVisiblePosition()).getLocationInWindow(endLocation);
                                        }
                                        moveAnim(moveImageView, startLocation, endLocation, channel, userGridView);
                                        // Marks the tapped index as pending; moveAnim calls
                                        // userAdapter.remove when the animation ends.
                                        userAdapter.setRemove(position);

                                        // Rebuilds the stored chosen list without the removed
                                        // channel. For example, removing Policy from
                                        // "1,Latest;5,Policy;9,Prices" stores "1,Latest;9,Prices"
                                        // and refills userListCategories to match.
                                        if (UtilPreferences.hasString(TWAtyNews.this, "userChannelList")) {//隐藏文件存在自选频道栏
                                            if (userListCategories != null && userListCategories.size() > 0) {
                                                userListCategories.clear();
                                            } else {
                                                userListCategories = new ArrayList<Map<String, String>>();
                                            }
                                            String userChannel = UtilPreferences.getString(TWAtyNews.this, "userChannelList");//自选频道
                                            StringBuilder sb = new StringBuilder("");
                                            String[] userChannelArr = userChannel.split(";");
                                            if (userChannelArr.length > 0) {
                                                for (int i = 0; i < userChannelArr.length; i++) {
                                                    Map<String, String> tempVal = new HashMap<String, String>();
                                                    //如果等于移除的就跳过去,不加入=====================================
                                                    if (!channel.getName().equals(userChannelArr[i].split(",")[1])) {
                                                        tempVal.put("DL_KEY", userChannelArr[i].split(",")[0]);
                                                        tempVal.put("NAME", userChannelArr[i].split(",")[1]);
                                                        sb.append(userChannelArr[i].split(",")[0] + "," + userChannelArr[i].split(",")[1] + ";");
                                                        userListCategories.add(tempVal);
                                                    }
                                                }
                                                UtilPreferences.putString(TWAtyNews.this, "userChannelList", sb.substring(0, sb.length() - 1));
                                            }
                                        }

                                        if (UtilPreferences.hasString(TWAtyNews.this, "otherChannelList")) {
                                            otherListCategories = new ArrayList<Map<String, String>>();

                                            // A "NULL" remaining list becomes just this channel,
                                            // and both the map list and the stored string are
                                            // reset to it.
                                            if ("NULL".equals(UtilPreferences.getString(TWAtyNews.this, "otherChannelList"))) {
                                                Map<String, String> tempVal = new HashMap<String, String>();
                                                tempVal.put("DL_KEY", channel.getId()+"");
                                                tempVal.put("NAME", channel.getName());
                                                otherListCategories.add(tempVal);
                                                UtilPreferences.putString(TWAtyNews.this, "otherChannelList",channel.getId()+","+channel.getName());
                                            }else  {
                                                String otherChannel = UtilPreferences.getString(TWAtyNews.this, "otherChannelList");//可选频道
                                                String[] otherChannelArr = otherChannel.split(";");
                                                if (otherChannelArr.length > 0) {
                                                    for (int i = 0; i < otherChannelArr.length; i++) {
                                                        Map<String, String> tempVal = new HashMap<String, String>();
                                                        tempVal.put("DL_KEY", otherChannelArr[i].split(",")[0]);
                                                        tempVal.put("NAME", otherChannelArr[i].split(",")[1]);
                                                        otherListCategories.add(tempVal);
                                                    }
                                                    Map<String, String> tempVal = new HashMap<String, String>();
                                                    tempVal.put("DL_KEY", channel.getId()+"");
                                                    tempVal.put("NAME", channel.getName());
                                                    otherListCategories.add(tempVal);
                                                    // Otherwise the channel is appended, so "3,Weather"
                                                    // becomes "3,Weather;5,Policy" after moving Policy
                                                    // down.
                                                    UtilPreferences.putString(TWAtyNews.this, "otherChannelList",UtilPreferences.getString(TWAtyNews.this,"otherChannelList")+";"+channel.getId()+","+channel.getName());
                                                }
                                            }

                                        }else {

                                            // No remaining key existed: the store gets this
                                            // channel alone, while the in-memory list is filled
                                            // from the app defaults past mIntDefaultMenuNum.
                                            UtilPreferences.putString(TWAtyNews.this, "otherChannelList",channel.getId()+","+channel.getName());
                                            //可选栏目list
                                            if (otherListCategories == null) {
                                                otherListCategories = new ArrayList<Map<String, String>>();
                                            }
                                            //默认自选栏目外的其他栏目
                                            for (int i = ATradeApp.mIntDefaultMenuNum; i < ATradeApp.mListCategories.size(); i++) {
                                                Map<String, String> tempVal = new HashMap<String, String>();
                                                tempVal = ATradeApp.mListCategories.get(i);
                                                otherListCategories.add(tempVal);
                                            }

                                        }
                                        Log.e(TAG, "移除自选资讯：" + channel.getId() + "," + channel.getName());

                                    } catch (Exception e) {
                                    }
                                }
                            }, 50L);
                        }
                    }
                }
                break;
            case R.id.otherGridView:
                // Moves a channel from the lower grid into the chosen ones; the steps mirror the
                // removal path with the adapters swapped.
                final ImageView moveImageView = getView(view);
                if (moveImageView != null) {
                    TextView newTextView = (TextView) view.findViewById(R.id.text_item);
                    final int[] startLocation = new int[2];
                    newTextView.getLocationInWindow(startLocation);
                    final ChannelItem channel = ((OtherAdapter) parent.getAdapter()).getItem(position);
                    // Hidden in the upper grid until moveAnim ends, then shown there.
                    userAdapter.setVisible(false);
                    //添加到最后一个
                    userAdapter.addItem(channel);
                    // Mirror of the removal path. The channel is appended to the user grid hidden,
                    // then measured after 50 ms. If the grid has no child yet, endLocation stays
                    // at (0,0), and any exception in the block is logged.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {
                                int[] endLocation = new int[2];
                                //获取终点的坐标
                                View lastChild = userGridView.getChildAt(userGridView.getChildCount() - 1);
                                if (lastChild != null) {
                                    lastChild.getLocationInWindow(endLocation);
                                }
                                moveAnim(moveImageView, startLocation, endLocation, channel, otherGridView);
                                // Pending removal from the lower grid; otherAdapter.remove runs
                                // when the animation ends.
                                otherAdapter.setRemove(position);
                                if (UtilPreferences.hasString(TWAtyNews.this, "otherChannelList")) {
                                    if (otherListCategories != null && otherListCategories.size() > 0) {
                                        otherListCategories.clear();
                                    } else {
                                        otherListCategories = new ArrayList<Map<String, String>>();
                                    }

                                    if (!"NULL".equals(UtilPreferences.getString(TWAtyNews.this, "otherChannelList"))) {
                                        String otherChannel = UtilPreferences.getString(TWAtyNews.this, "otherChannelList");//可选频道
                                        StringBuilder sb = new StringBuilder("");
                                        String[] otherChannelArr = otherChannel.split(";");
                                        if (otherChannelArr.length > 0) {
                                            for (int i = 0; i < otherChannelArr.length; i++) {
                                                Map<String, String> tempVal = new HashMap<String, String>();
                                                //如果等于移除的就跳过去,不加入=====================================
                                                if (!channel.getName().equals(otherChannelArr[i].split(",")[1])) {
                                                    tempVal.put("DL_KEY", otherChannelArr[i].split(",")[0]);
                                                    tempVal.put("NAME", otherChannelArr[i].split(",")[1]);
                                                    sb.append(otherChannelArr[i].split(",")[0] + "," + otherChannelArr[i].split(",")[1] + ";");
                                                    otherListCategories.add(tempVal);
                                                }
                                            }
                                            // When the last remaining channel leaves, the "NULL"
                                            // marker is stored instead of an empty string.
                                            UtilPreferences.putString(TWAtyNews.this, "otherChannelList", sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "NULL");
                                        }
                                    }
                                }

                                // Rebuilds userListCategories from the stored string and then
                                // appends the channel, so the new tab goes last.
                                if (UtilPreferences.hasString(TWAtyNews.this, "userChannelList")) {
                                    userListCategories = new ArrayList<Map<String, String>>();
                                    Map<String, String> tempVal = new HashMap<String, String>();
                                    String userChannel = UtilPreferences.getString(TWAtyNews.this, "userChannelList");//自选频道
                                    String[] userChannelArr = userChannel.split(";");
                                    if (userChannelArr.length > 0) {
                                        for (int i = 0; i < userChannelArr.length; i++) {
                                            tempVal = new HashMap<String, String>();
                                            tempVal.put("DL_KEY", userChannelArr[i].split(",")[0]);
                                            tempVal.put("NAME", userChannelArr[i].split(",")[1]);
                                            userListCategories.add(tempVal);
                                        }
                                        tempVal = new HashMap<String, String>();
                                        tempVal.put("DL_KEY", channel.getId()+"");
                                        tempVal.put("NAME", channel.getName());
                                        userListCategories.add(tempVal);
                                        // The stored string gets ";id,name" appended. For example,
                                        // "1,Latest" plus channel 5 Policy becomes
                                        // "1,Latest;5,Policy".
                                        UtilPreferences.putString(TWAtyNews.this, "userChannelList",UtilPreferences.getString(TWAtyNews.this,"userChannelList")+";"+channel.getId()+","+channel.getName());
                                    }
                                }else {
                                    // Without a stored chosen list, the string becomes just this
                                    // channel and the in-memory list is left unchanged.
                                    UtilPreferences.putString(TWAtyNews.this, "userChannelList",channel.getId()+","+channel.getName());
                                }

                            } catch (Exception e) {
                                Log.e(TAG, "添加自选资讯出错：" + e);
                            }
                        }

                    }, 50L);
                }
                break;
            default:
                break;
        }
    }

    /**
     * An AsyncTask instance can execute only once, so a finished task is replaced by a new one. A
     * running task is left alone, and a pending one is started.
     */
    private void checkSoftUpdate(String strCurVer) {
        if (mCheckSoftUpdateAsyncTask == null) {
            mCheckSoftUpdateAsyncTask = new CheckSoftUpdateAsyncTask();
        }

        if (mCheckSoftUpdateAsyncTask.getStatus() == AsyncTask.Status.PENDING) {// 任务尚未开始
            mCheckSoftUpdateAsyncTask.execute(strCurVer);
        } else if (mCheckSoftUpdateAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {// 任务正在运行
            Log.e(TAG, "正在");
        } else if (mCheckSoftUpdateAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {// 任务已经结束
            mCheckSoftUpdateAsyncTask = new CheckSoftUpdateAsyncTask();
            mCheckSoftUpdateAsyncTask.execute(strCurVer);
        }
    }

    /**
     * Background version check. doInBackground posts platform, version and signature through
     * CommonAdapter; onPostExecute runs on the UI thread and either opens the update dialog or
     * shows a toast.
     */
    public class CheckSoftUpdateAsyncTask extends AsyncTask<String, Integer, Map<String, Object>> {
        @Override
        protected Map<String, Object> doInBackground(String... params) {
            // Starts as an empty map, so a failing request returns an empty map instead of null.
            Map<String, Object> result = new HashMap<String, Object>();
            CommonAdapter ca = new CommonAdapter(GlobalConfig.REQUEST_ADDRESS);
            Map<String, String> inPutParam = new HashMap<String, String>();
            // "A" marks the request as coming from Android, and params[0] is the version name
            // passed by checkSoftUpdate.
            inPutParam.put("TYPE", "A");// A:安卓
            inPutParam.put("VERSION", params[0]);// 版本号
            inPutParam.put("SIGNATURE", ATradeApp.SIGNATURE);
            try {
                result = ca.checkUpdate(inPutParam);
                if (result != null) {
                    return result;
                }
                // A null reply is turned into an empty map, so onPostExecute gets a map whenever
                // the request completes.
                return new HashMap<String, Object>();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(final Map<String, Object> resultMap) {
            super.onPostExecute(resultMap);

            // Success is decided by UtilCommon.isSuccessful; with UPDATEFLG present, any value
            // other than "A" opens the dialog. On failure the server MSG is shown when isMsgOk
            // accepts it, otherwise a fixed "server unavailable" toast.
            if (null != resultMap) {
                if (UtilCommon.isSuccessful(resultMap)) {
                    if (UtilMap.mapObjectContainName(resultMap, "UPDATEFLG")) {//判断有没有更新
                        if (!"A".equals(resultMap.get("UPDATEFLG").toString())) {
                            updateReturn(resultMap);
                        }
                    }
                } else {
                    if (UtilCommon.isMsgOk(resultMap)) {
                        showToast(resultMap.get("MSG").toString());
                    } else {
                        showToast("服务器暂时不可用，请检查后重试！");
                    }
                }
            }
        }
    }

    //版本更新返回的数据处理
    protected void updateReturn(final Map<String, Object> resultMap) {
        // 自定义对话框 Builder
        WidgetCustomDialogScroll.Builder builder = new WidgetCustomDialogScroll.Builder(
                this);
        // Fills the dialog body: the local version name from resources, then CURVER, RELEASEDATE
        // and UPDATELOG from the reply, and the reply must hold all three. The log is passed
        // through ToDBC and StringFilter and then rendered as HTML.
        View layout = LayoutInflater.from(this).inflate(R.layout.soft_update,
                null);
        TextView txtCurrentVersionVal = (TextView) layout
                .findViewById(R.id.txtCurrentVersionVal);
        txtCurrentVersionVal.setText(getResources().getString(R.string.versionName));
        TextView txtNewVersionVal = (TextView) layout
                .findViewById(R.id.txtNewVersionVal);
        txtNewVersionVal.setText(resultMap.get("CURVER").toString());
        TextView txtReleaseDateVal = (TextView) layout
                .findViewById(R.id.txtReleaseDateVal);
        txtReleaseDateVal.setText(resultMap.get("RELEASEDATE").toString());
        TextView txtNewVersionFeatureVal = (TextView) layout
                .findViewById(R.id.txtNewVersionFeatureVal);
        txtNewVersionFeatureVal.setText(Html.fromHtml(UtilCommon
                .StringFilter(UtilCommon.ToDBC(resultMap.get("UPDATELOG")
                        .toString()))));
        builder.setContentView(layout);
        builder.setTitle("更新提示");
        builder.setPositiveButton("立刻升级",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts the download from DOWNURL and finishes this activity, leaving the
                        // install flow in front.
                        dialog.dismiss();
                        new UtilUpdateApp(
                                TWAtyNews.this, true)
                                .downLoadApk(resultMap.get("DOWNURL")
                                        .toString());
                        finish();
                    }
                });
        // Only flag "B" adds a "later" button; any other value that opened the dialog offers
        // upgrading alone.
        if ("B".equals(resultMap.get("UPDATEFLG").toString())) {
            builder.setNegativeButton("稍后升级",
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    });
        }
        builder.create().show();
    }

    /**
     * Creates a full-screen LinearLayout on top of the window's decor view as an overlay for the
     * flying snapshot; moveAnim removes it when the animation ends.
     */
    private ViewGroup getMoveViewGroup() {
        //对整个界面布局
        ViewGroup moveViewGroup = (ViewGroup)getWindow().getDecorView();
        LinearLayout moveLinearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        moveLinearLayout.setLayoutParams(params);
        moveViewGroup.addView(moveLinearLayout);
        return  moveLinearLayout;
    }

    /**
     * Adds the snapshot to the overlay at the given window point by using the coordinates as left
     * and top margins.
     */
    private  View getMoveView(ViewGroup viewGroup,View clickView, int[] startLocation) {
        int x = startLocation[0];
        int y = startLocation[1];

        viewGroup.addView(clickView);

        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mLayoutParams.leftMargin = x;
        mLayoutParams.topMargin = y;
        clickView.setLayoutParams(mLayoutParams);
        return clickView;
    }

    /**
     * Copies the cell's drawing cache into a new Bitmap before the cache is disabled, because
     * disabling it may drop the cached bitmap. The old cache is destroyed first so the copy shows
     * the current look.
     */
    private ImageView getView(View view) {
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        Bitmap cache = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        ImageView iv = new ImageView(this);
        iv.setImageBitmap(cache);
        return  iv;
    }

    /**
     * Plays a 300 ms move of the snapshot from startLocation to endLocation in an overlay, while
     * the real item waits hidden in the target grid. clickGridView names the source grid, which
     * decides which adapter shows its item and which drops its pending one at the end.
     */
    private  void moveAnim(final View view, int[] startLocation, int[] endLocation, final ChannelItem channel, final GridView clickGridView){
        // A channel moved, so the next saveChannel restarts the screen to rebuild the tabs.
        isNeedRefresh = true;
        int[] initLocation = new int[2];
        //获取传递过来的VIEW的坐标
        view.getLocationInWindow(initLocation);
        //得到要移动的VIEW,并放入对应的容器中
        final ViewGroup viewGroup=getMoveViewGroup();
        //放到这个虚拟的LinearLayout里
        final View mv = getMoveView(viewGroup,view,initLocation);
        //创建移动动画
        TranslateAnimation moveAnimation = new TranslateAnimation(
                startLocation[0],endLocation[0],startLocation[1], endLocation[1]);
        moveAnimation.setDuration(300L);//动画时间
        //动画配置
        AnimationSet moveAnimationSet = new AnimationSet(true);
        // With fill-after off the snapshot does not stay at the end point; it is removed in
        // onAnimationEnd anyway.
        moveAnimationSet.setFillAfter(false);//动画效果执行完毕后，View对象不保留在终止的位置
        moveAnimationSet.addAnimation(moveAnimation);
        mv.startAnimation(moveAnimationSet);
        // The listener is set after startAnimation, while the animation is still waiting for its
        // first frame, so onAnimationStart still fires and sets isMove.
        moveAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isMove = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                viewGroup.removeView(mv);
                ((ViewGroup) getWindow().getDecorView()).removeView(viewGroup);
                // A DragGrid source means the channel left the upper grid: the lower grid shows
                // the new item and the upper one drops the pending index. Otherwise the roles
                // swap.
                if(clickGridView instanceof DragGrid){
                    //当添加完一个后，再将ADAPTER显示出来
                    otherAdapter.setVisible(true);
                    otherAdapter.notifyDataSetChanged();
                    userAdapter.remove();
                }else{
                    userAdapter.setVisible(true);
                    userAdapter.notifyDataSetChanged();
                    otherAdapter.remove();
                }
                // Clearing the flag here lets onItemClick accept taps again.
                isMove = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


    }


    /**
     * Builds one page per chosen channel. The fragment type comes from position and tab title;
     * each page gets its DL_KEY/NAME map, except the VIP page.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Relies on TW_TRADE_TABS_ARRAY and userListCategories having the same length and
            // order.
            return TW_TRADE_TABS_ARRAY[position];
        }

        @Override
        public Fragment getItem(int position) {
            Fragment newFragment = null;
            // Position 0 gets TWFragmentNewsLatest; titles "VIP专区" or "VIP专享" get
            // TWFragmentNewsVIPArea with no channel map; every other position gets
            // TWFragmentNewsList with its map.
            if (position == 0) {
                newFragment = new TWFragmentNewsLatest(userListCategories.get(position));
            } else if (position > 0 && position < TW_TRADE_TABS_ARRAY.length) {
                if (!"VIP专区".equals(TW_TRADE_TABS_ARRAY[position]) && !"VIP专享".equals(TW_TRADE_TABS_ARRAY[position])) {
                    newFragment = new TWFragmentNewsList(userListCategories.get(position));
                }else {
                    newFragment = new TWFragmentNewsVIPArea();
                }
            }
            // A position outside the array leaves newFragment null.
            return newFragment;
        }

        @Override
        public int getCount() {
            return TW_TRADE_TABS_ARRAY.length;
        }

    }
    /**
     * Persists the popup's result from the adapters, not from the stored strings, so reordering by
     * drag is kept. pos is a tab index as text, or "" to select nothing. The screen restarts when
     * isNeedRefresh is set; otherwise it only switches to pos.
     */
    void saveChannel(String pos) {
        if (UtilPreferences.hasString(this, "userChannelList")) {//自选栏目已存在中先删除
            UtilPreferences.removeKey(this, "userChannelList");
        }
        if (UtilPreferences.hasString(this, "otherChannelList")) {//可选栏目已存在先删除
            UtilPreferences.removeKey(this, "otherChannelList");
        }
        StringBuilder sb = new StringBuilder("");
        // userListCategories is refilled from the upper grid's order, so the pager sees the same
        // order that was saved.
        userListCategories.clear();
        for (int i=0;i<userAdapter.getChannnelLst().size();i++){
            Map<String,String> tempVal = new HashMap<String,String>();
            tempVal.put("DL_KEY", ""+userAdapter.getChannnelLst().get(i).getId());
            tempVal.put("NAME", userAdapter.getChannnelLst().get(i).getName());
            userListCategories.add(tempVal);
            sb.append(userAdapter.getChannnelLst().get(i).getId()+","+userAdapter.getChannnelLst().get(i).getName()+";");
        }
        // The trailing ";" is cut, which assumes at least one chosen channel; index 0 cannot be
        // removed, so one always remains.
        UtilPreferences.putString(this, "userChannelList", sb.substring(0, sb.length() - 1));

        StringBuilder sb1 = new StringBuilder("");
        for (int i=0;i<otherAdapter.getChannnelLst().size();i++){
            sb1.append(otherAdapter.getChannnelLst().get(i).getId()+","+otherAdapter.getChannnelLst().get(i).getName()+";");
        }
        if (sb1.length()>0){
            UtilPreferences.putString(this, "otherChannelList", sb1.substring(0, sb1.length() - 1));
        }else {
            // An empty lower grid is stored as "NULL", which the parsers read as an empty list.
            UtilPreferences.putString(this, "otherChannelList", "NULL");
        }
        Log.e(TAG,"保存频道编辑结果——自选频道："+sb.toString()+";可选频道："+sb1.toString());

        if (isNeedRefresh) {
            // A restart through TWAtyRedirect rebuilds all fragments for the new tab set; finish
            // closes this instance.
            startActivity(new Intent(TWAtyNews.this, TWAtyRedirect.class));
            finish();
        }else {
            if (!"".equals(pos)) {
                // Without changes only the selected tab moves; pos must hold an integer string
                // here.
                mViewPager.setCurrentItem(Integer.valueOf(pos));
                mViewPager.getAdapter().notifyDataSetChanged();//适配渲染数据
            }
        }
    }
    /**
     * Both lists are replaced by the defaults saved on first run, and the screen restarts so the
     * tabs are rebuilt from them.
     */
    void resetChannel() {
        if (UtilPreferences.hasString(this, "userChannelList")) {//自选栏目已存在中先删除
            UtilPreferences.removeKey(this, "userChannelList");
        }
        if (UtilPreferences.hasString(this, "otherChannelList")) {//可选栏目已存在先删除
            UtilPreferences.removeKey(this, "otherChannelList");
        }

        //恢复默认频道
        UtilPreferences.putString(this,"userChannelList",UtilPreferences.getString(this,"defaultUserChannelList"));
        UtilPreferences.putString(this,"otherChannelList",UtilPreferences.getString(this,"defaultOtherChannelList"));

        startActivity(new Intent(TWAtyNews.this, TWAtyRedirect.class));
        finish();

    }


}
