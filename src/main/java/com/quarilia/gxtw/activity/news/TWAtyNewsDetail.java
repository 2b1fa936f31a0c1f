/*
 * Shows one news article and its comments, with favoriting and sharing. loadData resolves the
 * article key and header fields from the map in the launching intent, then starts the detail and
 * comment requests and loads the article body into a WebView. Four AsyncTasks call NewsAdapter off
 * the main thread: one fetches details, one fetches comment pages, one submits a comment and one
 * toggles the favorite. A ViewFlipper holds two pages, the article first and the comment list
 * second. The tabs, horizontal flings and the static isLeft/isRight flags move between the pages
 * and record which one is shown. Loading runs in onResume once per isFirstLoad; a successful login
 * result sets that flag again so the whole page reloads.
 */
package com.quarilia.gxtw.activity.news;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.entity.SerializableMap;
import com.quarilia.commons.util.UtilApp;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.UtilDialog;
import com.quarilia.commons.util.UtilImage;
import com.quarilia.commons.util.map.UtilMap;
import com.quarilia.commons.util.preferences.UtilPreferences;
import com.quarilia.commons.widget.dialog.WidgetCustomDialogOk;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.mine.TWAtyLogin;
import com.quarilia.gxtw.adapter.AdapterNewsCommDetails;
import com.quarilia.gxtw.commons.TWAtyBase;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.gxtw.commons.constants.ConstantsGxtw;
import com.quarilia.third.pulltorefresh.PullToRefreshBase;
import com.quarilia.third.pulltorefresh.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 资讯列表详情Activity
 */
public class TWAtyNewsDetail extends TWAtyBase implements ConstantsGxtw, View.OnClickListener,
        GestureOverlayView.OnGestureListener, View.OnTouchListener, GestureDetector.OnGestureListener {
    
    private static final String TAG = Log.makeTag(TWAtyNewsDetail.class, true);
    
    /**
     * 文件名
     */
    private static final String FILE_NAME = "pic_beauty_on_sofa1.jpg";
    
    /**
     * 测试文本
     */
    public static HashMap<Integer, String> TEST_TEXT;
    
    /**
     * 测试url
     */
    public static String TEST_IMAGE_URL;
    
    /**
     * 资讯详情页传递参数key
     */
    public static final String NEWS_DETAIL_INTENT_BUNDLE = "newsDetailIntentBundle";
    
    /**
     * 测试图片
     */
    public static String TEST_IMAGE;
    
    /**
     * Static, so its value is shared by all instances of this activity. loadData resets it to
     * false, then the intent's IS_SC value and the detail response's IS_SC value set it.
     * FavoriteAsyncTask reads it to choose between adding and removing the favorite, and flips it
     * only after the server reports success.
     */
    private static Boolean isFavorite = false; // 是否收藏
    /**
     * isLeft and isRight are both false on entry, which means the article is shown and no page
     * move has happened yet. isRight becomes true after moving to the comment page, and isLeft
     * becomes true after moving back. onFling reads the pair to decide whether a right swipe
     * returns to the article or leaves the activity.
     */
    private static Boolean isLeft = false; // 滑动方向
    private static Boolean isRight = false; // 滑动方向
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    private TextView mTvTitle; // 页面标题
    private TextView mTvNewsTitle; // 新闻正文标题
    private TextView mTvTime; // 新闻发布时间等
    private WebView myWebView; // 新闻正文内容
    private TextView tv_no_net_tip; // 点击刷新
    private Button mBtnComment; // 评论
    private Button mBtnCancel; // 取消评论
    private Button mBtnSubmit; // 提交
    private EditText mEditComment; // 评论内容

    /**
     * Map taken from the SerializableMap stored under NEWS_DETAIL_INTENT_BUNDLE. It supplies the
     * key, title, author, source, time, comment count and favorite state shown before the detail
     * request returns.
     */
    private Map<String, String> mMapIntent; // 从上一个Activity传值过来的Intent
    /**
     * Kept between calls so getNewsDetail can check its status. A task that is still running
     * causes later detail requests to be dropped rather than queued.
     */
    private GetNewsDetailAsyncTask mGetNewsDetailAsyncTask; //  获取资讯详情的异步Task
    /**
     * Set from IS_READRANGE in a successful detail response. The value "Y" makes the share button
     * show the restriction dialog instead of sharing. It stays null until that response arrives.
     */
    private String isVipNews = null; // 是否为VIP资讯, 默认为空

    /**
     * This is the same list instance that mAdapterCommList wraps. The comment task clears it or
     * appends to it in place, then notifies the adapter.
     */
    private ArrayList<Map<String, String>> mListMapsComm; // 评论列表的List，用于listView的数据绑定
    private AdapterNewsCommDetails<Map<String, String>> mAdapterCommList; // 评论列表的Adapter
    private GetNewsCommListsAsyncTask mGetNewsCommListsAsyncTask; // 查询评论列表的异步Task
    private SubmitCommDataAsyncTask mSubmitCommDataAsyncTask; // 提交资讯评论的异步Task
    private FavoriteAsyncTask mFavoriteAsyncTask; // 提交收藏操作的异步Task
    /**
     * True from onCreate until the first onResume consumes it. onActivityResult sets it again
     * after a successful login, so the next onResume reloads everything.
     */
    private boolean isFirstLoad; // 是否是第一次加载
    /**
     * Page number of the last requested comment page, with 20 rows per page. It starts at 0, and
     * loadData pre-increments it so the first request asks for page 1. Pull-down sets it to 1 and
     * pull-up adds one. The comment task subtracts one when a page returns empty or fails, so the
     * same page is asked for again next time.
     */
    private int mIntCurrentPage = 0; // 记录资讯评论列表的当前页数
    /**
     * Static, so a single pool of three threads is shared by every instance of the class.
     */
    public static ExecutorService execTradeHelperPool = Executors.newFixedThreadPool(3); // 固定大小为3的线程池

    /**
     * Resolved in loadData from the first non-null of ZX_KEY, NEWS_KEY, KEY or key. It goes into
     * the article, share and retry URLs and into every detail, comment and favorite request.
     */
    private String mStrNewsKey;
    /**
     * The intent's TITLE value. Sharing uses it as the title, the comment and the site text, and
     * it is also placed into TEST_TEXT as the share body.
     */
    private String mSubTitle;
    private Button btnShare;
    /**
     * Taken from the intent's SRC extra. onResume and the share button copy it into
     * TEST_IMAGE_URL, which initImagePath downloads and OnekeyShare receives as the image URL.
     */
    private String mImageUrl;

    private RelativeLayout mRlytComment; // 评论输入区域
    
    /**
     * df1 parses a full timestamp of the form yyyy-MM-dd HH:mm:ss, and df prints it again with
     * only the date part. A TIME value containing ':' goes through both, so the time of day is
     * dropped from the header line.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private TextView mTvCommNum;
    private TextView mTvReadContent;
    /**
     * Child 0 is the article page and child 1 is the comment page, in the order they are added in
     * initView. showNext moves to the comments and showPrevious moves back to the article.
     */
    private ViewFlipper mViewflipper;

    private TextView tv_favorite_status; // 是否收藏, 显示为: 收藏 OR 已收藏
    private ImageButton cb_favorite_status; // 是否收藏, 图标型如: 星星
    private ImageButton imgBtnBack; // 返回按钮
    private ImageButton imgBtnChangeFontSize; // 改变WebView字号
    private TextView mTvCommentCount;
    private RelativeLayout rlayout_parent;
    
    /** 评论列表PullToRefreshListView */
    private PullToRefreshListView mPtrCommListView;
    /**
     * Comment page, inflated without a parent and then added to the flipper as its second child.
     * Its list and header count are looked up from this view, not from the activity layout.
     */
    private View mInfor_hearder_right;
    /**
     * Article page holding the WebView and the no-network tip. It is added as the flipper's first
     * child, so it is the page shown on entry.
     */
    private View mInfor_hearder_left;
    /**
     * Bottom action bar. It and mRlytComment are shown one at a time: opening the comment input
     * hides the bar, and cancelling or a successful submit brings it back.
     */
    private LinearLayout mLytbot;
    
    /**
     * Built again by initNotShareTipDialog on each showNotShareTipDialog call. It stays null until
     * the first share attempt on a restricted article.
     */
    private WidgetCustomDialogOk mOperateDialog; // 提示不能分享的Dialog

    /**
     * Created in initView with this activity as listener. It receives events from onTouch and
     * onTouchEvent so that onFling can switch pages.
     */
    private GestureDetector gestureDetector = null; // 左右滑动手势
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only builds views here; loading waits for onResume, which checks isFirstLoad.
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate======》资讯详情页");
        setContentView(R.layout.tw_aty_news_detail);
        // Lets the first onResume run loadData exactly once for this instance.
        isFirstLoad = true;
        
        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        // Error handler inherited from the base class. The failure branches of the favorite,
        // comment-list, detail and submit tasks pass their results to it.
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
        
        rlayout_parent = (RelativeLayout) findViewById(R.id.rlayout_parent);
        imgBtnBack = (ImageButton) findViewById(R.id.back_ibt);
        imgBtnBack.setVisibility(View.VISIBLE);
        imgBtnBack.setOnClickListener(this);
        imgBtnChangeFontSize = (ImageButton) findViewById(R.id.ibtn_change_font_size);
        imgBtnChangeFontSize.setOnClickListener(this);
        mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
        mTvTitle.setText("资讯详情");
        cb_favorite_status = (ImageButton) findViewById(R.id.cb_favorite_status);
        cb_favorite_status.setOnClickListener(this);
        mTvNewsTitle = (TextView) findViewById(R.id.tv_news_title);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        tv_favorite_status = (TextView) findViewById(R.id.tv_favorite_status);
        // Created up front because submitFavorite reads this task's status without a null check.
        mFavoriteAsyncTask = new FavoriteAsyncTask();
        // Created before the adapter below so that both refer to the same list instance.
        mListMapsComm = new ArrayList<Map<String, String>>();
        btnShare = (Button) findViewById(R.id.btn_share);
        btnShare.setOnClickListener(this);
        mBtnComment = (Button) findViewById(R.id.btnComment);
        mRlytComment = (RelativeLayout) findViewById(R.id.rlytComment);
        mLytbot = (LinearLayout) findViewById(R.id.lytbot);
        mBtnCancel = (Button) findViewById(R.id.btnCancel);
        mBtnSubmit = (Button) findViewById(R.id.btnSubmit);
        
        mTvCommNum = (TextView) findViewById(R.id.tv_comm_num);
        
        mTvReadContent = (TextView) findViewById(R.id.tvReadContent);
        mBtnSubmit = (Button) findViewById(R.id.btnSubmit);
        mEditComment = (EditText) findViewById(R.id.editComment);
        mViewflipper = (ViewFlipper) findViewById(R.id.viewflipper);

        // Both pages are built from separate layouts before being added to the flipper. The order
        // of the two addView calls below fixes which page showNext and showPrevious reach.
        mInfor_hearder_right = LayoutInflater.from(this).inflate(R.layout.tw_infor_details_right, null);
        mPtrCommListView = (PullToRefreshListView) mInfor_hearder_right.findViewById(R.id.listView);
        mTvCommentCount = (TextView) mInfor_hearder_right.findViewById(R.id.tv_comment_count);

        mInfor_hearder_left = LayoutInflater.from(this).inflate(R.layout.tw_news_detail_left, null);
        myWebView = (WebView) mInfor_hearder_left.findViewById(R.id.show_news_webView);
        tv_no_net_tip = (TextView) mInfor_hearder_left.findViewById(R.id.tv_no_net_tip);
        // Added first, so the article page is what the flipper shows on entry.
        mViewflipper.addView(mInfor_hearder_left, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mViewflipper.addView(mInfor_hearder_right, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The same touch listener is set on the WebView, the inner ListView and the flipper, so a
        // fling over any of them reaches gestureDetector. onTouch returns the detector's result,
        // which tells each view whether the event was consumed.
        myWebView.setOnTouchListener(this);
        mPtrCommListView.getRefreshableView().setOnTouchListener(this);
        mViewflipper.setOnTouchListener(this);

        // The adapter binds to mListMapsComm, so later changes to that list only need
        // notifyDataSetChanged.
        mAdapterCommList = new AdapterNewsCommDetails<Map<String, String>>(this, mListMapsComm);
        mPtrCommListView.getRefreshableView().setAdapter(mAdapterCommList);

        mTvCommNum.setOnClickListener(this);
        mTvReadContent.setOnClickListener(this);
        mBtnComment.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
        
        /* 评论列表滑动监听 */
        mPtrCommListView.setMode(PullToRefreshBase.Mode.BOTH);
        // Pull-down reloads page 1, and the page-1 branch of the comment task clears the list
        // first. Pull-up requests the next page, which is appended.
        mPtrCommListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                /* 评论重置为第1页 */
                mIntCurrentPage = 1;
                getNewsCommLists(mStrNewsKey, mIntCurrentPage);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Skips a pull-up while a comment request is running. Without this check the
                // counter would still be incremented, but getNewsCommLists would only log and drop
                // the call, so that page would never be fetched.
                if (mGetNewsCommListsAsyncTask != null
                        && mGetNewsCommListsAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                    return;
                }
                // Pre-increment: if page 2 was the last one loaded, page 3 is requested and the
                // counter now reads 3.
                getNewsCommLists(mStrNewsKey, ++mIntCurrentPage);
            }
        });
        
        /* 左右滑动手势 */
        gestureDetector = new GestureDetector(this);
    }
    
    /**
     * 加载数据
     */
    private void loadData() {
        // Resets the page and favorite flags so that a reload after login starts from the article
        // page with no favorite assumed.
        isLeft = false;
        isRight = false;
        isFavorite = false;
        if (mEditComment != null) {
            mEditComment.setText("");
        }
        // Without extras nothing is loaded, and the page keeps only the static texts from
        // initView.
        if (getIntent() != null && getIntent().getExtras() != null) {
            // Expects a SerializableMap under NEWS_DETAIL_INTENT_BUNDLE; the cast is made without
            // a type check.
            mMapIntent = ((SerializableMap) getIntent().getExtras().get(NEWS_DETAIL_INTENT_BUNDLE)).getMap();
            
            // Callers may name the article key differently; the first present, non-null key in
            // this order wins. If none matches, mStrNewsKey keeps its earlier value, which is null
            // on a first load.
            if (mMapIntent.containsKey("ZX_KEY") && mMapIntent.get("ZX_KEY") != null) {
                mStrNewsKey = mMapIntent.get("ZX_KEY");
            }
            else if (mMapIntent.containsKey("NEWS_KEY") && mMapIntent.get("NEWS_KEY") != null) {
                mStrNewsKey = mMapIntent.get("NEWS_KEY");
            }
            else if (mMapIntent.containsKey("KEY") && mMapIntent.get("KEY") != null) {
                mStrNewsKey = mMapIntent.get("KEY");
            }
            else if (mMapIntent.containsKey("key") && mMapIntent.get("key") != null) {
                mStrNewsKey = mMapIntent.get("key");
            }
            
            // The detail request and the first comment request start before the WebView load, and
            // all three run independently.
            getNewsDetail(mStrNewsKey);
            
            // mIntCurrentPage is 0 here on a first load or after a login reset, so page 1 is
            // requested.
            getNewsCommLists(mStrNewsKey, ++mIntCurrentPage);

            // 加载web页
            Log.i(TAG, "loadData======》4==>" + ATradeApp.SERVER);

            // A logged-in user's name and password index are added to the article URL as CODE and
            // PWDINDEX. Without a user name, only the key is sent.
            if (ATradeApp.USER_INFO.getUserName() != null) {
                setWebViewConfig(
                        myWebView,
                        ATradeApp.SERVER + "/MIS-Adapter/articleAction?ADAPTER=GXW1003&ZX_KEY=" + mStrNewsKey + "&CODE="
                                + ATradeApp.USER_INFO.getUserName() + "&PWDINDEX=" + ATradeApp.USER_INFO.getPwdIndex()
                                + "&V=NEW");
            }
            else {
                setWebViewConfig(myWebView, ATradeApp.SERVER + "/MIS-Adapter/articleAction?ADAPTER=GXW1003&ZX_KEY="
                        + mStrNewsKey + "&V=NEW");
            }

            // Tapping the no-network tip rebuilds the same URL from the current login state.
            // setWebViewConfig checks connectivity again and either loads the page or keeps the
            // tip visible.
            tv_no_net_tip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ATradeApp.USER_INFO.getUserName() != null) {
                        setWebViewConfig(myWebView, ATradeApp.SERVER
                                + "/MIS-Adapter/articleAction?ADAPTER=GXW1003&ZX_KEY=" + mStrNewsKey + "&CODE="
                                + ATradeApp.USER_INFO.getUserName() + "&PWDINDEX=" + ATradeApp.USER_INFO.getPwdIndex()
                                + "&V=NEW");
                    }
                    else {
                        setWebViewConfig(myWebView, ATradeApp.SERVER + "/MIS-Adapter/articleAction?ADAPTER=GXW1003&ZX_KEY="
                                + mStrNewsKey + "&V=NEW");
                    }
                }
            });

            // The title shown here comes from the intent; the detail response does not change it.
            mSubTitle = mMapIntent.get("TITLE");
            mTvNewsTitle.setText(mMapIntent.get("TITLE"));

            // A TIME containing ':' is treated as a full timestamp and reduced to its date. If
            // parsing fails, the exception is printed and the time line keeps whatever text it
            // had. Without TIME, only the author label is shown.
            if (mMapIntent.containsKey("TIME")) {
                if (mMapIntent.get("TIME").contains(":")) {
                    try {
                        mTvTime.setText("作者：" + mMapIntent.get("AUTHOR") + "来源："
                                + mMapIntent.get("SOURCE") + "  "
                                + df.format(df1.parse(mMapIntent.get("TIME"))));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    mTvTime.setText("作者：" + mMapIntent.get("AUTHOR") + "来源："
                            + mMapIntent.get("SOURCE") + "  " + mMapIntent.get("TIME"));
                }
            }
            else {
                mTvTime.setText("作者：");
            }

            // A count other than "0" or null is shown on the comments tab. The list header shows
            // the raw value either way, so null would appear as the text null through string
            // concatenation.
            if (mMapIntent.containsKey("COMM_NUM")) {
                if (mMapIntent.get("COMM_NUM") != null && !"0".equals(mMapIntent.get("COMM_NUM"))) {
                    mTvCommNum.setText("" + mMapIntent.get("COMM_NUM"));
                    mTvCommentCount.setText("热门评论（" + mMapIntent.get("COMM_NUM") + "）");
                }
                else {
                    mTvCommentCount.setText("热门评论（" + mMapIntent.get("COMM_NUM") + "）");
                }
            }
            // SRC is read as a direct intent extra, not from the serialized map.
            if (getIntent().hasExtra("SRC") && getIntent().getStringExtra("SRC") != null) {
                mImageUrl = getIntent().getStringExtra("SRC");
            }

            /* 收藏状态 */
            Log.i(TAG, "1、收藏状态====》" + mMapIntent.get("IS_SC"));
            // isFavorite was reset above, so this branch runs on each load. "A" marks the article
            // as favorited and "B" as not. Any other non-null value draws the not-favorited look
            // without changing the flag.
            if (!isFavorite) {
                if (mMapIntent.containsKey("IS_SC") && mMapIntent.get("IS_SC") != null) {
                    if (mMapIntent.get("IS_SC").equals("A")) {
                        isFavorite = true;
                        cb_favorite_status.setBackgroundResource(R.drawable.select_star);
                        tv_favorite_status.setTextColor(getResources().getColor(R.color.tw_sub_title));
                        tv_favorite_status.setText("已收藏");
                    }
                    else if (mMapIntent.get("IS_SC").equals("B")) {
                        isFavorite = false;
                        cb_favorite_status.setBackgroundResource(R.drawable.normal_star);
                        tv_favorite_status.setTextColor(getResources().getColor(R.color.tw_content));
                        tv_favorite_status.setText("收藏");
                    }
                    else {
                        cb_favorite_status.setBackgroundResource(R.drawable.normal_star);
                        tv_favorite_status.setTextColor(getResources().getColor(R.color.tw_content));
                        tv_favorite_status.setText("收藏");
                    }
                }
            }

        }
    }
    
    /**
     * 刷新新闻详情
     */
    private void refreshNewsDetails() {
        // Sets the comment page counter back to 1 and asks again for the details. Comments are not
        // requested here.
        mIntCurrentPage = 1;
        getNewsDetail(mStrNewsKey);
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // 加载数据
        if (isFirstLoad) {
            isFirstLoad = false;
            loadData();
            // loadData has just set mImageUrl, so the image thread sees the current article's
            // picture URL.
            TEST_IMAGE_URL = mImageUrl;
            // The share image is downloaded and written on a separate thread because initImagePath
            // does network and file work.
            new Thread() {
                @Override
                public void run() {
                    initImagePath();
                }
            }.start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the result of the login screen that the comment and favorite actions start when
        // no user is logged in.
        switch (requestCode) {
        case TWAtyLogin.LOGIN_SYSTEM:
            if (resultCode == RESULT_OK) { // 执行登陆
                isFirstLoad = true;
                // Set to 0 so that loadData's pre-increment requests page 1 again. onResume is
                // then called directly to run the reload.
                mIntCurrentPage = 0;
                onResume();
            }
            else if (resultCode == RESULT_CANCELED) { // 取消登陆
                // If the user cancels the login, the activity is left instead of staying on the
                // article.
                onBackPressed();
            }
            break;
        default:
            break;
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_ibt:
            hideWindowSoftInput();
            
            onBackPressed();
            break;
        case R.id.btn_share:
            // Only an explicit "Y" blocks sharing. Before the detail response sets isVipNews, it
            // is null, so sharing goes ahead.
            if (isVipNews != null && "Y".equals(isVipNews)) { // 是VIP资讯, 则显示提示框
                showNotShareTipDialog();
            }
            else {
                TEST_IMAGE_URL = mImageUrl;
                // showShare reads key 0 of this map as the share body and falls back to the app
                // name when that key is missing.
                TEST_TEXT = new HashMap<Integer, String>();
                TEST_TEXT.put(0, mSubTitle);
                
                // Non-silent with no fixed platform, and the image is sent as a path and URL
                // rather than as a view.
                showShare(false, null, false);
            }
            
            break;
        case R.id.btnCancel: // 取消评论
            mRlytComment.setVisibility(View.GONE);
            mLytbot.setVisibility(View.VISIBLE);
            UtilApp.hideInputKeyboard(this, mEditComment); // 隐藏软键盘
            break;
        case R.id.btnComment: // 我要评论
            // Login is judged by a non-null user name. Without one, the login screen opens and its
            // result returns to onActivityResult.
            if (ATradeApp.USER_INFO.getUserName() != null) {
                mRlytComment.setVisibility(View.VISIBLE);
                mLytbot.setVisibility(View.GONE);
                // 设置editText获取焦点并显示键盘
                mEditComment.requestFocus();
                UtilApp.showInputKeyboard(this, mEditComment);
            }
            else {
                Intent intent = new Intent();
                intent.setClass(this, TWAtyLogin.class);
                startActivityForResult(intent, TWAtyLogin.LOGIN_SYSTEM);
            }
            break;
        case R.id.btnSubmit: // 提交评论
            // Trimmed, so input made only of whitespace counts as empty and is rejected with a
            // toast.
            String comTextContent = mEditComment.getText().toString().trim();
            if (ATradeApp.USER_INFO.getUserName() != null) {
                if (!"".equals(comTextContent)) {
                    submitCommData(mStrNewsKey, comTextContent);
                }
                else {
                    showToast("评论不能为空");
                }
                // 隐藏软键盘
                UtilApp.hideInputKeyboard(this, mEditComment);
            }
            else {
                Intent intent = new Intent();
                intent.setClass(this, TWAtyLogin.class);
                startActivityForResult(intent, TWAtyLogin.LOGIN_SYSTEM);
            }
            break;
        case R.id.cb_favorite_status: // （收藏、取消收藏）
            Log.i(TAG, "收藏&取消收藏========>" + ATradeApp.USER_INFO.getUserName());
            Log.i(TAG, "收藏&取消收藏========>" + ATradeApp.USER_INFO.getPwdIndex());
            // For favorites, login is judged by a non-null password index rather than by the user
            // name.
            if (ATradeApp.USER_INFO.getPwdIndex() != null) {
                // Redraws the star for the state before the toggle. The new state is drawn in
                // FavoriteAsyncTask.onPostExecute, and only after the server reports success.
                if (isFavorite.equals(true)) {
                    cb_favorite_status.setBackgroundResource(R.drawable.select_star);
                    tv_favorite_status.setTextColor(getResources().getColor(R.color.tw_sub_title));
                    tv_favorite_status.setText("已收藏");
                }
                else {
                    cb_favorite_status.setBackgroundResource(R.drawable.normal_star);
                    tv_favorite_status.setTextColor(getResources().getColor(R.color.tw_content));
                    tv_favorite_status.setText("收藏");
                }
                submitFavorite(mStrNewsKey);
            }
            else {
                Intent intent = new Intent();
                intent.setClass(this, TWAtyLogin.class);
                startActivityForResult(intent, TWAtyLogin.LOGIN_SYSTEM);
            }
            break;
        case R.id.ibtn_change_font_size: // 点击更改WebView字号配置
            popupWebviewFontSizeSelect();
            break;
        case R.id.tvReadContent: // 阅读原文
            // Returns to the article page. The flags are set so that a later right swipe leaves
            // the activity and a left swipe opens the comments again.
            mViewflipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
            mViewflipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
            mViewflipper.showPrevious();
            isLeft = true;
            isRight = false;
            mTvReadContent.setVisibility(View.GONE);
            mTvCommNum.setVisibility(View.VISIBLE);
            break;
        case R.id.tv_comm_num: // 评论数
            // Moves to the comment page. isRight then makes a right swipe return to the article
            // instead of leaving.
            mViewflipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
            mViewflipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
            mViewflipper.showNext();
            isRight = true;
            isLeft = false;
            mTvReadContent.setVisibility(View.VISIBLE);
            mTvCommNum.setVisibility(View.GONE);
            break;
        }
    }
    
    /**
     * 
     * 弹出选择字号对话框
     */
    private void popupWebviewFontSizeSelect() {
        // The popup fills the screen with a half-transparent background and offers four WebView
        // text sizes. The choice is applied at once and stored under WEBVIEW_FONT_SIZE.
        View popView = LayoutInflater.from(this).inflate(R.layout.tw_popup_webview_font_size_select, null);
        popView.getBackground().setAlpha(100); // 可以控制弹出是否为半透明色，0为完全透明，255为不透明
        
        final PopupWindow pop = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        RadioGroup rbgFontSizeSelect = (RadioGroup) popView.findViewById(R.id.rg_font_size_select);
        final RadioButton rbtnSmallFontSize = (RadioButton) popView.findViewById(R.id.rbtn_small_font_size);
        final RadioButton rbtnNormalFontSize = (RadioButton) popView.findViewById(R.id.rbtn_normal_font_size);
        final RadioButton rbtnBigFontSize = (RadioButton) popView.findViewById(R.id.rbtn_big_font_size);
        final RadioButton rbtnLargerFontSize = (RadioButton) popView.findViewById(R.id.rbtn_larger_font_size);
        
        // Pre-selects the stored size. If the stored value matches none of the four names, no
        // button is checked. Without a stored value, normal is checked.
        if (UtilPreferences.hasString(this, "WEBVIEW_FONT_SIZE")) { // 选中字号
            if ("SMALLER".equals(UtilPreferences.getString(this, "WEBVIEW_FONT_SIZE"))) {
                rbtnSmallFontSize.setChecked(true);
            }
            else if ("NORMAL".equals(UtilPreferences.getString(this, "WEBVIEW_FONT_SIZE"))) {
                rbtnNormalFontSize.setChecked(true);
            }
            else if ("LARGER".equals(UtilPreferences.getString(this, "WEBVIEW_FONT_SIZE"))) {
                rbtnBigFontSize.setChecked(true);
            }
            else if ("LARGEST".equals(UtilPreferences.getString(this, "WEBVIEW_FONT_SIZE"))) {
                rbtnLargerFontSize.setChecked(true);
            }
        }
        else { // 默认选中一般
            rbtnNormalFontSize.setChecked(true);
        }
        
        // 监听RadioGroup
        rbgFontSizeSelect.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each choice changes the live WebView at once and is stored, so setWebViewConfig
                // applies the same size on later loads.
                if (checkedId == rbtnSmallFontSize.getId()) {
                    myWebView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
                    UtilPreferences.putString(TWAtyNewsDetail.this, "WEBVIEW_FONT_SIZE", "SMALLER");
                }
                else if (checkedId == rbtnNormalFontSize.getId()) {
                    myWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
                    UtilPreferences.putString(TWAtyNewsDetail.this, "WEBVIEW_FONT_SIZE", "NORMAL");
                }
                else if (checkedId == rbtnBigFontSize.getId()) {
                    myWebView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
                    UtilPreferences.putString(TWAtyNewsDetail.this, "WEBVIEW_FONT_SIZE", "LARGER");
                }
                else if (checkedId == rbtnLargerFontSize.getId()) {
                    myWebView.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
                    UtilPreferences.putString(TWAtyNewsDetail.this, "WEBVIEW_FONT_SIZE", "LARGEST");
                }
            }
        });
        
        Button btnSetFontSizeOk = (Button) popView.findViewById(R.id.btn_set_font_size_ok);
        btnSetFontSizeOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        
        // The popup gets a background drawable here, as its own comment says is required.
        pop.setBackgroundDrawable(new BitmapDrawable()); // 要为popWindow设置一个背景才有效
        pop.setOutsideTouchable(false); // 点击外面区域不会消失
        pop.setFocusable(true); // 要先popWindow设置可获得焦点
        
        // Positioned at the bottom of the window that holds the font-size button; with
        // match-parent size, it covers the screen.
        pop.showAtLocation((View) findViewById(R.id.ibtn_change_font_size), Gravity.BOTTOM, 0, 0); // 弹出的位置在BOTTOM
        
        pop.update(); // 记得在显示的时候调用该方法刷新窗体才会取得焦点
    }

    /**
     * "VIP是您的专属文章，禁止分享！"提示框
     */
    private void showNotShareTipDialog() {
        // A new dialog is built on every call, and mOperateDialog then refers to the latest one.
        initNotShareTipDialog();
        mOperateDialog.show();
    }
    
    /**
     * 隐藏 提示不能分享的Dialog
     */
    @SuppressWarnings("unused")
    private void hideNotShareTipDialog() {
        // Requires showNotShareTipDialog to have run first, since mOperateDialog is null until
        // then.
        if (mOperateDialog.isShowing()) {
            mOperateDialog.dismiss();
        }
    }

    /**
     * Runs on the thread started in onResume and prepares the image file that OnekeyShare is given
     * as a path. Any existing file is deleted and written again, from TEST_IMAGE_URL if set or
     * from the bundled share icon otherwise. Any Throwable, including a null bitmap from a failed
     * download, sets TEST_IMAGE to null, so showShare passes a null image path.
     */
    private void initImagePath() {
        try {
            // The file sits in the share SDK's cache directory under a fixed name, so each article
            // overwrites the previous one's image.
            TEST_IMAGE = com.mob.tools.utils.R.getCachePath(this, null) + FILE_NAME;
            File file = new File(TEST_IMAGE);
            // Deleting first keeps a previous article's image from being reused and lets the
            // !exists branch below write a fresh file.
            if (file.exists()) {
                file.delete();
                file = new File(TEST_IMAGE);
            }
            if (!file.exists()) {
                file.createNewFile();
                
                /* 有图片地址则从网络获取, 否则使用本地默认的分享图标 */
                Bitmap pic = null;
                if (TEST_IMAGE_URL != null) {
                    // The image is downloaded from the network, with 10000 passed as the second
                    // argument of getBitmapFromUrl.
                    pic = UtilImage.getBitmapFromUrl(TEST_IMAGE_URL, 10000);
                }
                else {
                    pic = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_share);
                }
                
                /* 覆盖本地文件 */
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    // Written as PNG, so the quality argument of 100 does not shrink the image.
                    pic.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                } finally {
                    // The stream is closed in finally, so the file handle is released even if
                    // compressing fails.
                    fos.close();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            TEST_IMAGE = null;
        }
    }
    
    /**
     * 配置接口WebView
     *
     * @param webView
     * @param url
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setWebViewConfig(WebView webView, String url) {
        // When the network is down, the WebView is hidden and the tap-to-retry tip is shown; no
        // URL is loaded.
        if (isNetworkAvailable(this)) {
            Log.e(TAG, "资讯详情页======》" + url);
            myWebView.setVisibility(View.VISIBLE);
            tv_no_net_tip.setVisibility(View.GONE);
            // Settings are applied on each call, so a font size chosen in the popup also holds
            // after a retry.
            WebSettings webSetting = webView.getSettings();

            /* 配置字号 */
            if (UtilPreferences.hasString(this, "WEBVIEW_FONT_SIZE")) {
                if ("SMALLER".equals(UtilPreferences.getString(this, "WEBVIEW_FONT_SIZE"))) {
                    webSetting.setTextSize(WebSettings.TextSize.SMALLER);
                }
                else if ("NORMAL".equals(UtilPreferences.getString(this, "WEBVIEW_FONT_SIZE"))) {
                    webSetting.setTextSize(WebSettings.TextSize.NORMAL);
                }
                else if ("LARGER".equals(UtilPreferences.getString(this, "WEBVIEW_FONT_SIZE"))) {
                    webSetting.setTextSize(WebSettings.TextSize.LARGER);
                }
                else if ("LARGEST".equals(UtilPreferences.getString(this, "WEBVIEW_FONT_SIZE"))) {
                    webSetting.setTextSize(WebSettings.TextSize.LARGEST);
                }
            }
            else {
                webSetting.setTextSize(WebSettings.TextSize.NORMAL);
            }

            // Single-column layout and no zoom fit the article to the screen width. JavaScript and
            // DOM, database and app-cache storage are turned on for the article page.
            webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSetting.setJavaScriptEnabled(true);
            webView.requestFocus();
            webSetting.setSupportZoom(false);
            webSetting.setDefaultTextEncodingName("utf-8");

            // 设置WebView的缓存模式
            webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSetting.setDomStorageEnabled(true); // 开启 DOM storage API 功能
            webSetting.setDatabaseEnabled(true); // 开启 database storage API 功能
            webSetting.setAppCacheEnabled(true); // 开启 Application Caches 功能

            // The load is started before the WebViewClient below is set.
            webView.loadUrl(url);

            // 页面内的链接跳转交给外部应用打开
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // A progress dialog is shown for each page start and dismissed when the page
                    // finishes.
                    UtilDialog.showProgressDialog(TWAtyNewsDetail.this);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    UtilDialog.dissProgressDialog();
                }

                // Every link tapped inside the article opens in an external app through
                // ACTION_VIEW. Returning true keeps the WebView on the article.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    System.out.println(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
            });
        }
        else {
            myWebView.setVisibility(View.GONE);
            tv_no_net_tip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passed unchanged to OnekeyShare.setShareFromQQAuthSupport in showShare.
     */
    private boolean shareFromQQLogin = false //是否仅在QQ客户端分享
            ;

    // 一键分享，
    // silent是否直接分享,
    // platformToShare指定直接分享平台名称,
    // 一旦silent为true，但是platform没有指定，则由SDK弹出分享菜单并完成分享；
    // 如果silent与platform都被指定，则SDK会直接进行平台分享
    private void showShare(boolean silent, String platformToShare, boolean showPosition) {
        // A new OnekeyShare is configured on each call, so title, links and images reflect the
        // current article fields.
        final OnekeyShare oks = new OnekeyShare();
        
        oks.setAddress("12345678901"); // 设置分享短信时的号码
        
        oks.setTitle(mSubTitle); // 分享标题

        //设置点击分享内容的跳转链接
        oks.setTitleUrl(ATradeApp.SERVER + "/MIS-Adapter/articleAction?ADAPTER=GXW1003&ZX_KEY=" + mStrNewsKey + "&SHARE=Y&SOURCE=android");
        // TEST_TEXT is filled by the share button just before this call. If key 0 is missing, the
        // app name is shared as the text.
        if (TEST_TEXT != null && TEST_TEXT.containsKey(0)) {
            oks.setText(TEST_TEXT.get(0));//分享内容
        }
        else {
            oks.setText(getResources().getString(R.string.app_name));
        }
        
        // true shares an inflated copy of the detail layout as a view; false shares the cached
        // image file and its URL. The share button passes false.
        if (showPosition) {
            oks.setViewToShare(LayoutInflater.from(this).inflate(R.layout.tw_aty_news_detail, null));
        }
        else {
            // TEST_IMAGE may be null if initImagePath failed. If the share button is pressed
            // before that thread finishes, the file may not be written yet.
            oks.setImagePath(TEST_IMAGE); //分享图片路径
            oks.setImageUrl(TEST_IMAGE_URL);// 图片网络地址
        }
        
        /* 微信的设置 */
        oks.setUrl(ATradeApp.SERVER + "/MIS-Adapter/articleAction?ADAPTER=GXW1003&ZX_KEY=" + mStrNewsKey + "&SHARE=Y&SOURCE=android");//微信内容url
        oks.setFilePath(TEST_IMAGE); //微信打开网页页面的按钮后显示的图片
        oks.setComment(mSubTitle); //微信分享内容时候的标题
        
        /* 新浪、QQ的设置 */
        oks.setSite(mSubTitle); //空间显示标题
        oks.setSiteUrl(ATradeApp.SERVER + "/MIS-Adapter/articleAction?ADAPTER=GXW1003&ZX_KEY=" + mStrNewsKey + "&SHARE=Y&SOURCE=android");//点击进入空间后出现的title右边文字链接
        oks.setVenueName("示例场所"); //单独设置地理位置，与地图一起使用分享地理位置信息
        oks.setVenueDescription("This is a beautiful place!");
        
        oks.setSilent(silent);
        oks.setShareFromQQAuthSupport(shareFromQQLogin);
        
        // With no platform given, the SDK shows its platform menu.
        if (platformToShare != null) {
            oks.setPlatform(platformToShare);
        }

        // 令编辑页面显示为Dialog模式，关闭sso授权
        oks.setDialogMode();
        oks.disableSSOWhenAuthorize();
        
        // 设置编辑页背景
        oks.setEditPageBackground(LayoutInflater.from(this).inflate(R.layout.tw_aty_news_detail, null));
        
        // 设置应用安装的连接地址
        oks.setInstallUrl("http://www.download.example/");
        oks.setExecuteUrl("kakaoTalkTest://starActivity");
        
        oks.show(this);
        
    }
    
    /**
     * 获取资讯详情
     * 
     * @param mNewsKey
     */
    private void getNewsDetail(String mNewsKey) {
        // An AsyncTask can run only once, so the field is reused while PENDING and replaced once
        // FINISHED. A call made while the task is RUNNING is only logged, which drops that
        // request.
        if (mGetNewsDetailAsyncTask == null) {
            mGetNewsDetailAsyncTask = new GetNewsDetailAsyncTask();
        }
        if (mGetNewsDetailAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
            mGetNewsDetailAsyncTask.execute(mNewsKey);
        }
        else if (mGetNewsDetailAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            Log.e(TAG, "正在查询资讯内容");
        }
        else if (mGetNewsDetailAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            mGetNewsDetailAsyncTask = new GetNewsDetailAsyncTask();
            mGetNewsDetailAsyncTask.execute(mNewsKey);
        }
    }

    /**
     * 获得资讯评论列表
     * 
     * @param mNewsKey
     * @param curPage 第几页，一页20条
     */
    private void getNewsCommLists(String mNewsKey, int curPage) {
        // Same single-run pattern as getNewsDetail. A call dropped while RUNNING leaves
        // mIntCurrentPage as the caller set it.
        if (mGetNewsCommListsAsyncTask == null) {
            mGetNewsCommListsAsyncTask = new GetNewsCommListsAsyncTask();
        }
        if (mGetNewsCommListsAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
            mGetNewsCommListsAsyncTask.execute(mNewsKey, "" + curPage);
        }
        else if (mGetNewsCommListsAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            Log.e(TAG, "正在查询资讯列表");
        }
        else if (mGetNewsCommListsAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            mGetNewsCommListsAsyncTask = new GetNewsCommListsAsyncTask();
            mGetNewsCommListsAsyncTask.execute(mNewsKey, "" + curPage);
        }
    }

    /**
     * 提交用户评论校验
     * 
     * @param mNewsKey
     * @param comTextContent 评论内容
     */
    private void submitCommData(String mNewsKey, String comTextContent) {
        // Offline, a toast is shown and nothing is sent. A tap while a submission is running is
        // ignored.
        if (isNetworkAvailable(this)) {
            if (mSubmitCommDataAsyncTask == null) {
                // The key passed to the constructor is what the task sends. The first execute
                // argument is not read.
                mSubmitCommDataAsyncTask = new SubmitCommDataAsyncTask(mNewsKey);
            }
            if (mSubmitCommDataAsyncTask.getStatus() == AsyncTask.Status.PENDING) { // 未执行
                mSubmitCommDataAsyncTask.execute(mNewsKey, comTextContent);
            }
            else if (mSubmitCommDataAsyncTask.getStatus() == AsyncTask.Status.RUNNING) { // 正在执行
            }
            else if (mSubmitCommDataAsyncTask.getStatus() == AsyncTask.Status.FINISHED) { // 已执行完成
                mSubmitCommDataAsyncTask = new SubmitCommDataAsyncTask(mNewsKey);
                mSubmitCommDataAsyncTask.execute(mNewsKey, comTextContent);
            }
        }
        else {
            showToast(R.string.network_except);
        }
    }
    
    /**
     * 提交收藏操作
     * 
     * @param mNewsKey
     */
    private void submitFavorite(String mNewsKey) {
        // No null check is made on mFavoriteAsyncTask; it relies on the instance created in
        // initView. A tap during a running toggle is ignored.
        if (isNetworkAvailable(this)) {
            if (mFavoriteAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
                mFavoriteAsyncTask.execute(mNewsKey);
            }
            else if (mFavoriteAsyncTask.getStatus() == AsyncTask.Status.RUNNING) { // 正在执行
            }
            else if (mFavoriteAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
                mFavoriteAsyncTask = new FavoriteAsyncTask();
                mFavoriteAsyncTask.execute(mNewsKey);
            }
        }
        else {
            showToast(R.string.network_except);
        }
    }

    /**
     * 初始化 提示不能分享的Dialog
     */
    private void initNotShareTipDialog() {
        // The single OK button only dismisses the dialog.
        WidgetCustomDialogOk.Builder builder = new WidgetCustomDialogOk.Builder(this);
        builder.setMessage("VIP是您的专属文章，禁止分享！");
        builder.setTitle("信息提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mOperateDialog = builder.create();
    }

    /*
     * (non-Javadoc)
     * @see android.view.GestureDetector.OnGestureListener#onDown(android.view.MotionEvent)
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    /*
     * (non-Javadoc)
     * @see android.view.GestureDetector.OnGestureListener#onShowPress(android.view.MotionEvent)
     */
    @Override
    public void onShowPress(MotionEvent e) {
    }

    /*
     * (non-Javadoc)
     * @see android.view.GestureDetector.OnGestureListener#onSingleTapUp(android.view.MotionEvent)
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /*
     * (non-Javadoc)
     * @see android.view.GestureDetector.OnGestureListener#onScroll(android.view.MotionEvent, android.view.MotionEvent, float, float)
     */
    @Override
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
        return false;
    }

    /*
     * (non-Javadoc)
     * @see android.view.GestureDetector.OnGestureListener#onLongPress(android.view.MotionEvent)
     */
    @Override
    public void onLongPress(MotionEvent e) {
    }

    /*
     * (non-Javadoc)
     * @see android.view.GestureDetector.OnGestureListener#onFling(android.view.MotionEvent, android.view.MotionEvent, float, float)
     */
    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
        // Only a fling whose horizontal travel exceeds its vertical travel is handled. Moving left
        // by more than 100 pixels opens the comments unless they are already shown. Example: a
        // start at x=400 and an end at x=250 give 150, which is over 100, so showNext runs. Moving
        // right by more than 100 returns to the article from the comments, and on the article page
        // it leaves the activity with a fade transition. Any horizontal fling returns true, even
        // one below the threshold.
        if (Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY())) {
            if (e1.getX() - e2.getX() > 100.0F && !isRight) {
                mViewflipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
                mViewflipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
                mViewflipper.showNext();
                isRight = true;
                isLeft = false;
                mTvReadContent.setVisibility(View.VISIBLE);
                mTvCommNum.setVisibility(View.GONE);
            }
            else if (e1.getX() - e2.getX() < -100.0F && !isLeft) {
                // With isRight false and isLeft false, the article has been shown since entry, so
                // a right swipe leaves the activity.
                if (!isRight) {
                    onBackPressed();
                    overridePendingTransition(R.anim.fade_in, R.anim.push_right_out);
                }
                else {
                    mViewflipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
                    mViewflipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
                    mViewflipper.showPrevious();
                    isLeft = true;
                    isRight = false;
                    mTvReadContent.setVisibility(View.GONE);
                    mTvCommNum.setVisibility(View.VISIBLE);
                }

            }
            else if (e1.getX() - e2.getX() < -100.0F && !isRight) {
                onBackPressed();
                overridePendingTransition(R.anim.fade_in, R.anim.push_right_out);
            }
            return true;
        }
        else {
            return false;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity itself go to the same detector, so flings on empty areas
        // also switch pages.
        return gestureDetector.onTouchEvent(event);
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning the detector's result lets a handled fling consume the event on the WebView,
        // list or flipper.
        return gestureDetector.onTouchEvent(event);
    }

    /*
     * (non-Javadoc)
     * @see android.gesture.GestureOverlayView.OnGestureListener#onGesture(android.gesture.GestureOverlayView, android.view.MotionEvent)
     */
    @Override
    public void onGesture(GestureOverlayView overlay, MotionEvent event) {
        
    }

    /*
     * (non-Javadoc)
     * @see android.gesture.GestureOverlayView.OnGestureListener#onGestureCancelled(android.gesture.GestureOverlayView, android.view.MotionEvent)
     */
    @Override
    public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
        
    }

    /*
     * (non-Javadoc)
     * @see android.gesture.GestureOverlayView.OnGestureListener#onGestureEnded(android.gesture.GestureOverlayView, android.view.MotionEvent)
     */
    @Override
    public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
        
    }

    /*
     * (non-Javadoc)
     * @see android.gesture.GestureOverlayView.OnGestureListener#onGestureStarted(android.gesture.GestureOverlayView, android.view.MotionEvent)
     */
    @Override
    public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
        
    }

    /**
     * 
     * 收藏操作的异步Task
     */
    private class FavoriteAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            // The progress dialog stays up until onPostExecute dismisses it.
            UtilDialog.showProgressDialog(TWAtyNewsDetail.this);
        }

        @Override
        protected Map<String, Object> doInBackground(String... mAtomKey) {
            Map<String, Object> mMapResult = new HashMap<String, Object>();
            NewsAdapter adapter = new NewsAdapter();
            Map<String, String> params = new HashMap<String, String>();
            params.put("CODE", ATradeApp.USER_INFO.getUserName());
            params.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
            params.put("KEY", mAtomKey[0]);
            // isFavorite is read on the background thread when the task runs. true sends IS_SC "B"
            // to remove the favorite, and false sends "A" to add it.
            if (isFavorite) { // 取消收藏
                params.put("IS_SC", "B");
            }
            else { // 收藏
                params.put("IS_SC", "A");
            }

            // An exception is printed and the empty map is returned, which onPostExecute treats as
            // a failure.
            try {
                mMapResult = adapter.submitFavorite(params);
                if (mMapResult == null) {
                    mMapResult = new HashMap<String, Object>();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mMapResult;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            UtilDialog.dissProgressDialog();
            // 成功
            if (!UtilMap.isEmpty(result) && UtilCommon.isSuccessful(result)) {
                // The flag is flipped only on success, then the star and label are redrawn from
                // the new value.
                if (!isFavorite) {
                    isFavorite = true;
                    showToast("收藏成功！");
                }
                else {
                    isFavorite = false;
                    showToast("取消收藏成功！");
                }
                if (isFavorite.equals(true)) {
                    cb_favorite_status.setBackgroundResource(R.drawable.select_star);
                    tv_favorite_status.setTextColor(getResources().getColor(R.color.tw_sub_title));
                    tv_favorite_status.setText("已收藏");
                }
                else {
                    cb_favorite_status.setBackgroundResource(R.drawable.normal_star);
                    tv_favorite_status.setTextColor(getResources().getColor(R.color.tw_content));
                    tv_favorite_status.setText("收藏");
                }
            }
            else { // 失败
                // On failure the flag is unchanged, and the star keeps the look drawn before the
                // request.
                mUtilHandleErrorMsg.setCallback(null, TWAtyNewsDetail.this, result, true);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * 获取当前页的资讯评论列表
     */
    public class GetNewsCommListsAsyncTask extends AsyncTask<String, Integer, Map<String, Object>> {
        
        @Override
        protected Map<String, Object> doInBackground(String... params) {
            // params[0] is the article key and params[1] the page number as a string. ROWS is
            // fixed at 20.
            Map<String, Object> mMapResult = new HashMap<String, Object>();
            NewsAdapter adapter = new NewsAdapter();
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("ZX_KEY", params[0]);
            paramsMap.put("PAGE", params[1]);
            paramsMap.put("ROWS", "20");
            try {
                mMapResult = adapter.getNewsCommLists(paramsMap);
                if (mMapResult == null) {
                    mMapResult = new HashMap<String, Object>();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mMapResult;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
           // The progress dialog is shown for every page request, including pull-to-refresh ones.
           UtilDialog.showProgressDialog(TWAtyNewsDetail.this);
        }
        
        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            UtilDialog.dissProgressDialog();
            // 成功
            if (UtilCommon.isSuccessful(result)) {
                try {
                    // DATAS must be a list of string maps. A missing or wrong value throws inside
                    // this try and goes to the catch, which rolls back the page.
                    ArrayList<Map<String, String>> mListCommMaps = (ArrayList<Map<String, String>>) result.get("DATAS");
                    // Page 1 replaces the list instead of appending, so pull-down and reload do
                    // not duplicate comments.
                    if (mIntCurrentPage == 1) {
                        if (mListMapsComm != null) {
                            mListMapsComm.clear();
                        }
                    }
                    if (mListCommMaps.size() > 0) {
                        // Each page's order is flipped before it is appended, while pages stay in
                        // request order. Example: a page returned as a, b, c is shown as c, b, a.
                        Collections.reverse(mListCommMaps); /* 反转数组 */
                        mListMapsComm.addAll(mListCommMaps);
                        // Relayout and notify follow the addAll, so the list shows the new rows.
                        synchronized (mAdapterCommList) {
                            // 重新布局
                            mPtrCommListView.getRefreshableView().requestLayout();
                            mAdapterCommList.notifyDataSetChanged();
                        }
                    }
                    else {
                        /* 需要恢复原来的页数 */
                        --mIntCurrentPage;
                    }
                } catch (Exception e) {
                    // Example: a pull-up from page 2 set the counter to 3; an exception here
                    // brings it back to 2, so the next pull-up asks for page 3 again.
                    --mIntCurrentPage;
                    e.printStackTrace();
                }
            }
            else {
                // On failure the counter is rolled back and the comments tab shows its plain label
                // instead of the count.
                --mIntCurrentPage;
                mTvCommNum.setText("评论");
                mUtilHandleErrorMsg.setCallback(null, TWAtyNewsDetail.this, result, true);
            }
            // 结束刷新状态
            mPtrCommListView.onRefreshComplete();
        }
    }

    public class GetNewsDetailAsyncTask extends AsyncTask<String, Integer, Map<String, Object>> {

        @Override
        protected Map<String, Object> doInBackground(String... mNewsKey) {
            Map<String, Object> mMapResult = new HashMap<String, Object>();
            NewsAdapter adapter = new NewsAdapter();
            Map<String, String> params = new HashMap<String, String>();
            params.put("ZX_KEY", mNewsKey[0]);
            // A logged-in user's name and password index are added to this same map, so both the
            // trace call and the detail call carry them.
            params.put("TYPE", "A");
            try {
                // 已登录时记录资讯浏览
                if (ATradeApp.USER_INFO.getUserName() != null) {
                    params.put("CODE", ATradeApp.USER_INFO.getUserName());
                    params.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
                    // The trace result is not read. An exception from it skips the detail fetch as
                    // well, since both share one try block.
                    adapter.getNewsTrace(params);
                }
                // 获取资讯详情
                mMapResult = adapter.getNewsDetail(params);
                if (mMapResult == null) {
                    mMapResult = new HashMap<String, Object>();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mMapResult;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            // 查询成功
            if (result != null) {
                // Only a successful response updates the header, comment count, restriction flag
                // and favorite state. A null result is ignored.
                if (UtilCommon.isSuccessful(result)) {
                    if (result.containsKey("IS_READRANGE")) {
                        // Stored as a string, so share checks compare it with "Y".
                        isVipNews = "" + result.get("IS_READRANGE");
                    }
                    // Expects a successful response to carry TIME. toString is called on it
                    // directly; a value containing ':' is reduced to its date, as in loadData.
                    if (result.get("TIME").toString().contains(":")) {
                        try {
                            mTvTime.setText("作者：" + result.get("AUTHOR") + " 来源："
                                    + result.get("SOURCE") + "  "
                                    + df.format(df1.parse(result.get("TIME").toString())));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        mTvTime.setText("作者：" + result.get("AUTHOR") + " 来源："
                                + result.get("SOURCE") + "  " + result.get("TIME"));
                    }
                    // The comments tab keeps its previous text when the response's count equals
                    // "0".
                    if (!"0".equals(result.get("COMM_NUM"))) {
                        mTvCommNum.setText("" + result.get("COMM_NUM"));
                    }
                    
                    // A non-blank IS_SC overrides the state read from the intent. Values other
                    // than "A" or "B" leave the flag and the star unchanged.
                    if (result.containsKey("IS_SC") && !"".equals(result.get("IS_SC").toString().trim())) {
                        if ("A".equals(result.get("IS_SC").toString().trim())) {
                            isFavorite = true;
                            cb_favorite_status.setBackgroundResource(R.drawable.select_star);
                            tv_favorite_status.setTextColor(getResources().getColor(R.color.tw_sub_title));
                            tv_favorite_status.setText("已收藏");
                        }
                        else if ("B".equals(result.get("IS_SC").toString().trim())) {
                            isFavorite = false;
                            cb_favorite_status.setBackgroundResource(R.drawable.normal_star);
                            tv_favorite_status.setTextColor(getResources().getColor(R.color.tw_content));
                            tv_favorite_status.setText("收藏");
                        }
                    }
                }
                else {
                    mUtilHandleErrorMsg.setCallback(null, TWAtyNewsDetail.this, result, true);
                }
            }
        }
    }

    private class SubmitCommDataAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {
        /**
         * Article key fixed at construction and sent as KEY; submitCommData creates a new task for
         * each run after the first.
         */
        private String mKey;

        public SubmitCommDataAsyncTask(String key) {
            mKey = key;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UtilDialog.showProgressDialog(TWAtyNewsDetail.this);
        }

        @Override
        protected Map<String, Object> doInBackground(String... result) {
            Map<String, Object> mMapResult = new HashMap<String, Object>();
            NewsAdapter adapter = new NewsAdapter();
            Map<String, String> params = new HashMap<String, String>();
            params.put("CODE", ATradeApp.USER_INFO.getUserName());
            params.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
            params.put("KEY", mKey);
            // Only the second execute argument, the trimmed comment text, is read here.
            params.put("CONTENT", result[1]);

            try {
                mMapResult = adapter.submitCommData(params);
                if (mMapResult == null) {
                    mMapResult = new HashMap<String, Object>();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mMapResult;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            UtilDialog.dissProgressDialog();
            // 成功
            if (!UtilMap.isEmpty(result) && UtilCommon.isSuccessful(result)) {
                // On success the input is cleared and closed, and both the comment list and the
                // details are requested again.
                mEditComment.setText("");
                mRlytComment.setVisibility(View.GONE);
                mLytbot.setVisibility(View.VISIBLE);
                UtilApp.hideInputKeyboard(TWAtyNewsDetail.this, mEditComment); // 隐藏软键盘
                showToast("评论审核中！");
                
                // Set to 1 so the reloaded list replaces the current one instead of appending to
                // it.
                mIntCurrentPage = 1;
                getNewsCommLists(mStrNewsKey, mIntCurrentPage);
                // refreshNewsDetails then calls getNewsDetail again. If the first call started a
                // task, that task is RUNNING, so the second request is only logged.
                getNewsDetail(mStrNewsKey);
                refreshNewsDetails();
            }
            else { // 失败
                // On failure the input area stays open with the typed text, so the user can retry.
                mUtilHandleErrorMsg.setCallback(null, TWAtyNewsDetail.this, result, true);
            }
            super.onPostExecute(result);
        }
    }

}
