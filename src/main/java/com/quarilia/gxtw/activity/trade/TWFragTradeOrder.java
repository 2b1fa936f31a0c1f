/*
 * Order-entry screen for one trade direction: it loads the tradable wares, shows the selected
 * ware's price limits, best bid and ask and pending orders, pre-fills price and quantity, and
 * submits an order after a confirmation dialog and a token request. Requests go through
 * TwTradeHelper, which posts results to mHandler; handleMsg then updates the spinner, limits,
 * quote rows and the paged pending-order list. Pushed quotes arrive through MessageBackReciver
 * from the bound BackService and take the same refresh path. lazyLoadData starts the work once the
 * fragment is both visible and built: it binds the service, registers the receiver and schedules a
 * five-second poll of funds and pending orders, and onFragmentInvisible undoes all three. On the
 * first activation a chain of AsyncTasks checks agreements awaiting release and then agreements
 * awaiting signature, showing a popup list for each.
 */
package com.quarilia.gxtw.activity.trade;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.quarilia.commons.GlobalConfig;
import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.entity.SerializableMap;
import com.quarilia.commons.entity.UserInfo;
import com.quarilia.commons.socket.service.BackService;
import com.quarilia.commons.socket.service.IBackService;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.UtilDialog;
import com.quarilia.commons.util.list.UtilList;
import com.quarilia.commons.util.number.UtilNumber;
import com.quarilia.commons.util.preferences.UtilPreferences;
import com.quarilia.commons.util.screen.UtilScreen;
import com.quarilia.commons.util.view.UtilView;
import com.quarilia.commons.widget.dialog.WidgetCommonProgressDialog;
import com.quarilia.commons.widget.dialog.WidgetCustomDialogProgress;
import com.quarilia.commons.widget.dialog.WidgetCustomDialogStandard;
import com.quarilia.data.CommonAdapter;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.TwTradeHelper;
import com.quarilia.gxtw.adapter.AdapterNotOrderSummary;
import com.quarilia.gxtw.adapter.AdapterThreeSpeed;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.gxtw.commons.constants.ConstantsGxtw;
import com.quarilia.gxtw.commons.constants.ConstantsJqTrade;
import com.quarilia.gxtw.commons.customnumkeyboard.CustomKeyboardView;
import com.quarilia.third.pulltorefresh.PullToRefreshBase;
import com.quarilia.third.pulltorefresh.PullToRefreshListView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 交易下单
 */
public class TWFragTradeOrder extends TWTradeFragmentBase implements
        OnItemSelectedListener, ConstantsJqTrade, ConstantsGxtw,
        OnClickListener, AdapterNotOrderSummary.Callback {
    private static final String TAG = Log.makeTag(TWFragTradeOrder.class, true);

    // 刷新时间间隔：5秒
    private static final int mTimeRefresh = 5 * 1000;
    /**
     * Created in onCreate on the main thread, so results that TwTradeHelper and the revoke thread
     * post through it are handled by handleMsg on the UI thread.
     */
    private Handler mHandler; // 处理接口返回数据之后的UI交互

    private UserInfo mUserInfo;
    private Intent mServiceIntent;
    private WidgetCustomDialogProgress mDialogPro; // 进度对话框

    private TwTradeHelper mTradeHelper; // 操作帮助类
    private Spinner mTradeSpWareList; // 交易品种列表
    private RadioButton mRbtnBuy;// 买入
    private RadioButton mRbtnSale; // 卖出
    private RadioButton mTradeRbtnMake; // 订立
    private RadioButton mTradeRbtnMakeChange;// 变更
    private ImageView iv1;
    private ImageView iv2;
    private RadioButton mTradeRbtnMakeChangeToday; // 变更今仓
    private AdapterThreeSpeed mAdapterBuyThreeSpeed; // 三档买入适配器
    private AdapterThreeSpeed mAdapterSaleThreeSpeed; // 三档卖出适配器
    private AdapterNotOrderSummary<Map<String, String>> mAdapterNotOrderSummary; // 未成交汇总
    private TextView mTvAbleOutMoney; // 可提用款
    private TextView mTvHodeNum; // 持仓
    private TextView mTvContNum; // 持单
    private TextView mTvAKY;
    private TextView mTxtAKY;
    /**
     * Holds either the spinner's selected item map or the detailed row from the single-ware
     * response. The quantity field's listeners write a FLAT key into it before passing it to the
     * custom keyboard, so the keyboard sees the current order type.
     */
    private Map<String, String> mMapCurrentWare; // 当前交易品种
    /**
     * Backing list of the pending-order adapter. Page 1 replaces its contents and later pages
     * append. The revoke callback finds a row in it by the Integer tag of the clicked view.
     */
    private ArrayList<Map<String, String>> mListMapNotOrder; // 获取当前品种未成交单
    private SimpleAdapter mAdapterWareList; // 品种列表Adapter
    private EditText mTradeLayoutNumInput; // 买入数量
    private EditText mTradeLayoutPriceInput; // 买入价格
    private TextView mTradePriceLimit; // 涨跌停限制
    private ImageButton mTradeBtnNumReduce; // 数量增加、减少
    private ImageButton mTradeBtnNumRaise; // 数量增加、减少
    private EditText mTradeCustomerNum;// 客户号
    private ImageButton mTradeBtnPriceRaise; // 价格增加
    private PullToRefreshListView mTradeLvOrderSummary; // 未成交汇总
    private ImageButton mTradeBtnPriceReduce; // 价格减少
    private String mLimitUp; // 涨停价
    private String mLimitDown; // 跌停价
    private String mOnceMaxNum;// 单笔最大委托数量
    /**
     * Last SETPRICE taken from a quote. The price step buttons use it to seed an empty field when
     * mStrWareNewPrice is not a positive number.
     */
    private String mStrWareYSetPrice;
    private String mStrWareNewPrice = "0";
    /**
     * Latest quote row for the current ware, from the quote response or a push, tagged with
     * WAREID. The buy and sell radio handlers compare that tag with mMapCurrentWare before copying
     * a price from it.
     */
    private Map<String, String> mMapWareBuySalPrice = new HashMap<String, String>();
    /**
     * Order type sent as OPENFLAT: A for the 订立 radio, B for 变更 and E for 变更今仓. setDefaultOrderNum
     * reads it to pick the quantity field, and the confirmation dialog shows it.
     */
    private String mStrOpeanflat = "A";
    private Button mTradeBtnOrder; // 下单
    /**
     * Starts from the 'type' argument, but lazyLoadData resets it to 0 each time. It is sent as
     * BUYORSAL "B" or "S", passed to the pending-order query, and picks the price fallbacks in
     * setEditPriceViewValue.
     */
    private int mIntBuyOrSale; // 0买，1卖
    /**
     * Set by pull-to-refresh and when a new timer is created. The pending-order handler shows its
     * failure toast only while this is true, then clears it, so one failure is reported once.
     */
    private boolean isShowToast;
    /**
     * One-based page of the pending-order query. Callers reset it to 0 and pre-increment to ask
     * for page 1. The handler steps it back when a page comes back empty or fails, so the next
     * pull-up asks for the same page again.
     */
    private int mIntCurrentPage; // 当前页码
    private Timer mTimer; // 定时查询持仓，资金
    private TimerTask mTimerTask; // 定时查询持仓，资金

    private ListView mTradeLviewBuyThreeSpeed; // 买入三档列表
    private ListView mTradeLviewSaleThreeSpeed; // 卖出三档列表
    private ArrayList<Map<String, Object>> mListMapBuy;
    private ArrayList<Map<String, Object>> mListMapSale;
    private IntentFilter mIntentFilter;
    private MessageBackReciver mReciver;
    private boolean isSelectedOrderSummary; // 从未成交汇总选中
    private View mViewSlectedInOrderSummary;

    /**
     * True from the bindService and registerReceiver calls in lazyLoadData until
     * onFragmentInvisible undoes them. It keeps a second invisibility callback from unbinding or
     * unregistering again.
     */
    private boolean mIsBound = false;
    private IBackService iBackService;
    private LocalBroadcastManager mLocalBroadcastManager;

    // 获取可提用款信息
    private GetFundsDetailTask mGetFundsDetailTask;

    // 默认委托数量
    private Double mDoubleDefaultOrderNum;
    // 默认平仓数量
    private Double mDoubleDefaultChangeNum;

    private CustomKeyboardView customKeyboardView;
    private InputMethodManager imm;
    private RelativeLayout rlayout_parent;

    /**
     * Backing list of the ware spinner's SimpleAdapter. The SEARCH_ALL_KINDS handler clears and
     * refills this same instance, because the adapter holds a reference to it.
     */
    private List<Map<String, String>> mListMapWare = new ArrayList<Map<String, String>>();
    private CheckBox chkPriceLink;
    /**
     * An AsyncTask can execute only once, so loadTokenData swaps in a new TokenTask after the
     * previous one has finished.
     */
    private TokenTask mTokenTask;
    // 未签订协议相关
    private GetExpireContractAsyncTask mGetExpireContractAsyncTask;
    /**
     * Replaced wholesale by the expire query's result list, whereas mListValidContract is cleared
     * and refilled item by item.
     */
    private List<Map<String, String>> mListExpireContract = new ArrayList<Map<String, String>>();
    private GetValidContractAsyncTask mGetValidContractAsyncTask;
    private List<Map<String, String>> mListValidContract = new ArrayList<Map<String, String>>();
    /**
     * Makes lazyLoadData start the agreement checks only on its first full run for this fragment
     * instance.
     */
    private boolean showContractOperator;

    /**
     * 创建实例
     *
     * @param aty
     * @param type
     * @return
     */
    public static TWFragTradeOrder newInstance(TWAtyTrade aty, int type) {
        // Only the direction is stored, in the arguments under "type". onCreateView reads it back.
        // Fragment arguments survive re-creation of the fragment.
        TWFragTradeOrder fragTradeOrder = new TWFragTradeOrder();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragTradeOrder.setArguments(args);
        return fragTradeOrder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                handleMsg(msg);
            }
        };

        // The service intent carries the push host as the HOST extra, but binding waits for
        // lazyLoadData. The filter takes two actions, and MessageBackReciver acts only on the
        // message action.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        mReciver = new MessageBackReciver();
        mServiceIntent = new Intent(mContext, BackService.class);
        String ipAddress = ATradeApp.PUSH_SERVER;
        mServiceIntent.putExtra("HOST", ipAddress);
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.quarilia.heart_beat_ACTION");
        mIntentFilter.addAction("com.quarilia.message_ACTION");
        // The helper is given mHandler, so each request it makes comes back as a Message whose
        // what value selects a case in handleMsg.
        mTradeHelper = new TwTradeHelper(mHandler);
        mDialogPro = WidgetCustomDialogProgress.createDialog(mContext);
        mTokenTask = new TokenTask();
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();

        // Prepares the non-cancelable dialog used by the agreement signing tasks. It is separate
        // from mDialogPro, which covers trade requests.
        initProgressDialog();
    }

    /**
     * Dispatches helper results on msg.what. Every case first dismisses mDialogPro, so a spinner
     * shown for a request goes away whatever came back. A null obj makes no further change to the
     * screen.
     */
    private void handleMsg(Message msg) {
        switch (msg.what) {
            case SEARCH_ALL_KINDS: // 获取全部品种
                mDialogPro.dismiss();

                if (msg.obj == null) {
                    return;
                }

                Map<String, Object> mapWareInfo = (Map<String, Object>) msg.obj;
                // UtilCommon.isSuccessful decides for every case whether the reply carries data. A
                // failed ware-list reply is dropped silently.
                if (!UtilCommon.isSuccessful(mapWareInfo)) {
                    return;
                }

                Object objData = mapWareInfo.get("DATAS");
                List<Map<String, String>> listWares = (List<Map<String, String>>) objData;
                if (listWares != null && listWares.size() > 0) {
                    // The rows are copied into a new list for ATradeApp.mListMapWares, so that
                    // global and mListMapWare are separate list instances even though they hold
                    // the same row maps.
                    ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
                    for (int i = 0; i < listWares.size(); i++) {
                        list.add(listWares.get(i));
                    }
                    // 刷新数据
                    mListMapWare.clear();
                    mListMapWare.addAll(list);
                    ATradeApp.mListMapWares = list;

                    synchronized (mAdapterWareList) {
                        mAdapterWareList.notifyDataSetChanged();
                    }

                    // Restores the previously chosen ware. If its id is in the new list and not
                    // yet selected, setSelection moves the spinner, and the item-selected listener
                    // then runs refreshWareInfo. If the ware is absent, the spinner stays where it
                    // is.
                    UserInfo mUserInfo = ATradeApp.TRADE_USER_INFO;
                    if (mUserInfo.getCurrentWareId() != null) {
                        for (int i = 0; i < mListMapWare.size(); i++) {
                            if (mUserInfo.getCurrentWareId()
                                    .equals(mListMapWare.get(i)
                                            .get("WAREID"))) {
                                if (mTradeSpWareList
                                        .getSelectedItemPosition() != i) {
                                    mTradeSpWareList.setSelection(i, true);
                                }
                            }
                        }
                    }
                } else {
                    // An empty or missing DATAS list leaves the old ware list in place and shows a
                    // toast.
                    showToast("解析品种信息异常");
                }
                break;
            case SEARCH_SINGLE_WARE_INFO: // 获取单个品种信息
                // 刷新交易默认数据
                mDialogPro.dismiss();
                UtilDialog.dissProgressDialog();

                if (msg.obj == null) {
                    return;
                }

                Map<String, Object> mapWare = (Map<String, Object>) msg.obj;
                if (UtilCommon.isSuccessful(mapWare)) {
                    List<Map<String, String>> listDatas = (List<Map<String, String>>) mapWare.get("DATAS");
                    // Only the first row of the reply is used.
                    Map<String, String> wareInfoMap = listDatas.get(0);

                    // The detailed row replaces the spinner's item map as the current ware, and
                    // setDefaultOrderNum below reads its quantity fields.
                    mMapCurrentWare = wareInfoMap;
                    // mLimitUp and mLimitDown stay null until this reply arrives. The step buttons
                    // and the submit range check both read them, so a price cannot be submitted
                    // before this point.
                    mLimitUp = UtilNumber.filterStrzero(
                            mMapCurrentWare.get("LIMITUP"), 2);
                    mLimitDown = UtilNumber.filterStrzero(
                            mMapCurrentWare.get("LIMITDOWN"), 2);
                    mOnceMaxNum = UtilNumber.filterStrzero(mMapCurrentWare
                            .get("ONCEMAXNUM"));
                    // 涨跌停
                    mTradePriceLimit.setText(mLimitDown + "--" + mLimitUp);
                    // 默认填入品种的最大交易数量
                    setDefaultOrderNum();
                } else {
                    showToast("解析单个品种信息异常");
                }
                break;
            case PLACE_AN_ORDER: // 下单
                mDialogPro.dismiss();
                if (msg.obj != null) {
                    try {
                        Map<String, Object> mapOrder = (Map<String, Object>) msg.obj;
                        // On success the price is cleared, the quantity default is recomputed, the
                        // activity's pending change order is cleared, and the quote, ware details
                        // and page 1 of pending orders are requested again.
                        if (UtilCommon.isSuccessful(mapOrder)) {
                            // 下单成功
                            myDialog(mContext, mapOrder.get("MSG").toString());

                            // 清空数据
                            mTradeLayoutPriceInput.setText("");
                            setDefaultOrderNum();
                            // 清理发起操作初始数据
                            TWAtyTrade aty = (TWAtyTrade) getActivity();
                            // Without this, refreshWareInfo would switch to a change order again
                            // the next time the ware is reselected.
                            aty.clearChangeOrder();
                            // 更新三档和市场数据前延迟
                            try {
                                Thread thread = Thread.currentThread();
                                thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            mTradeHelper.getWare3Speed(mMapCurrentWare
                                    .get("WAREID"));
                            mTradeHelper.getSingleWareInfo(mMapCurrentWare
                                    .get("WAREID"));
                            // 更新未成交汇总备注：需要从第一页开始查
                            mIntCurrentPage = 0;
                            // Resetting to 0 and pre-incrementing asks for page 1. The
                            // GET_NOT_YET_ORDERS handler then clears the list before adding rows,
                            // so the new order shows without duplicates.
                            mTradeHelper.getOrderListInfo(++mIntCurrentPage,
                                    mIntBuyOrSale);
                        } else {
                            // Failures go to UtilTwHandleErrorMsg with the whole reply map.
                            mUtilHandleErrorMsg.setCallback(null, mContext,
                                    mapOrder, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            // The reply comes from the thread started in click(). On success, the quote and page 1
            // of pending orders are refreshed, but the ware details are not.
            case HANDLE_REVOKE: // 撤单
                mDialogPro.dismiss();

                if (msg.obj != null) {
                    Map<String, Object> mapOrder = (Map<String, Object>) msg.obj;
                    if (UtilCommon.isSuccessful(mapOrder)) {
                        myDialog(mContext, mapOrder.get("MSG").toString());

                        mTradeHelper.getWare3Speed(mMapCurrentWare
                                .get("WAREID"));
                        // 更新未成交汇总备注：需要从第一页开始查
                        mIntCurrentPage = 0;
                        mTradeHelper.getOrderListInfo(++mIntCurrentPage,
                                mIntBuyOrSale);
                    } else if (mapOrder.get("MSG") != null) {
                        // A failed revoke shows only the server's MSG, and only when one is
                        // present.
                        showToast(mapOrder.get("MSG").toString());
                    }
                }
                break;
            case SEARCH_5Speed_LIST: // 获取买入价及卖出价
                mDialogPro.dismiss();
                if (msg.obj != null) {
                    Map<String, Object> mapOrder = (Map<String, Object>) msg.obj;
                    // Applied only when the reply's WAREID matches the ware now selected in the
                    // spinner, so a slow reply for a ware the user has left does not overwrite the
                    // new ware's figures.
                    if (UtilCommon.isSuccessful(mapOrder)) {
                        // 获取无误

                        // 判别是哪个品种
                        if (mapOrder.get("WAREID").equals(
                                ((Map<String, String>) mTradeSpWareList
                                        .getSelectedItem())
                                .get("WAREID"))) {
                            ArrayList<Map<String, String>> listDatas = (ArrayList<Map<String, String>>) mapOrder
                                    .get("DATAS");
                            Map<String, String> oneMapWare = listDatas
                                    .get(0);

                            // The reply row becomes the cached quote and is tagged with WAREID, so
                            // the radio handlers can match it against mMapCurrentWare.
                            mMapWareBuySalPrice = oneMapWare;
                            mMapWareBuySalPrice.put("WAREID",
                                    mapOrder.get("WAREID")
                                            .toString());

                            // Kept as the fallback starting price for the step buttons.
                            mStrWareYSetPrice = oneMapWare
                                    .get("SETPRICE").toString();

                            // 刷新三档买卖的显示
                            refreshStock3records(
                                    oneMapWare,
                                    oneMapWare.get("SETPRICE")
                                            .toString());

                            // 更新持仓信息
                            if (oneMapWare
                                    .containsKey("HODENUM")
                                    && !oneMapWare
                                    .get("HODENUM")
                                    .toString().startsWith("0")) {
                                mTvHodeNum
                                        .setText(oneMapWare.get(
                                                "HODENUM")
                                                .toString());
                            } else {
                                // Reached when HODENUM is absent or its text starts with "0". "0"
                                // and "0.00" both show "--", and so does a value such as "0.5".
                                mTvHodeNum.setText("--");
                            }

                            // 持单信息
                            if (oneMapWare
                                    .containsKey("CONTNUM")
                                    && !oneMapWare
                                    .get("CONTNUM")
                                    .toString().startsWith("0")) {
                                mTvContNum
                                        .setText(oneMapWare.get(
                                                "CONTNUM")
                                                .toString());
                            } else {
                                // Same rule as for HODENUM: an absent value or one starting with
                                // "0" shows "--".
                                mTvContNum.setText("--");
                            }


                            // The quote fills the price only while the field is empty, whether or
                            // not price linking is on, so a price the user typed or picked from a
                            // quote row is kept.
                            if (TextUtils.isEmpty(mTradeLayoutPriceInput.getText())) {
                                if ("true".equals(ATradeApp.isTradePriceLink)) { // 选中后，一直对价
                                    setEditPriceViewValue(oneMapWare);
                                } else {
                                    // 未选中只在第一次填
                                    if (mTradeLayoutPriceInput.getText().toString() != null &&
                                            mTradeLayoutPriceInput.getText().toString().trim().length() == 0) {
                                        setEditPriceViewValue(oneMapWare);
                                    }
                                }
                                // 此时获取焦点把光标放到最后一个数字后面
                                if (mTradeLayoutPriceInput.getText().toString() != null &&
                                        mTradeLayoutPriceInput.getText().toString().length() > 0) {
                                    mTradeLayoutPriceInput.setSelection(mTradeLayoutPriceInput.getText().toString().length());
                                }
                            }
                        }
                    } else
                    // 返回错误
                    {
                        // A failed quote reply resets both quote lists to "--" placeholders rather
                        // than leaving the previous ware's prices.
                        set3SpeedNotNull();
                    }
                }
                break;
            case GET_NOT_YET_ORDERS: // 未成交查询列表，建仓或平仓
                mDialogPro.dismiss();

                // Called before the null check, so the pull-to-refresh indicator stops even when
                // no reply object came back.
                mTradeLvOrderSummary.onRefreshComplete(); // 重置刷新
                if (msg.obj != null) {
                    Map<String, Object> mapOrder = (Map<String, Object>) msg.obj;
                    // 获取委托改单列表无误
                    if (UtilCommon.isSuccessful(mapOrder)) {
                        List<Map<String, String>> listDatas = (List<Map<String, String>>) mapOrder
                                .get("DATAS");
                        if (listDatas != null && listDatas.size() > 0) {
                            // 清理数据并更新
                            if (mIntCurrentPage == 1)
                                mListMapNotOrder.clear();
                            // Page 1 replaces the list and later pages append. For example, a
                            // pull-up that loads page 2 adds its rows below page 1's.
                            mListMapNotOrder.addAll(listDatas);

                            synchronized (mAdapterNotOrderSummary) {
                                mAdapterNotOrderSummary
                                        .notifyDataSetChanged();
                            }
                        } else {
                            // An empty page 1 empties the list. An empty later page leaves the
                            // rows already shown.
                            if (mIntCurrentPage == 1) {
                                mListMapNotOrder.clear();
                                synchronized (mAdapterNotOrderSummary) {
                                    mAdapterNotOrderSummary
                                            .notifyDataSetChanged();
                                }

                                if (isShowToast) {
                                    isShowToast = false;
                                }
                            } else {
                                if (isShowToast) {
                                    isShowToast = false;
                                }
                            }
                            // Steps the page back so the next pull-up asks for it again. For
                            // example, if page 3 is empty the counter returns to 2 and the next
                            // pull-up asks for 3. For an empty page 1 it drops to 0, and the next
                            // pre-increment gives 1.
                            mIntCurrentPage--;
                        }
                    } else
                    // 返回错误
                    {
                        if (mIntCurrentPage == 1) {
                            mListMapNotOrder.clear();
                            synchronized (mAdapterNotOrderSummary) {
                                mAdapterNotOrderSummary.notifyDataSetChanged();
                            }
                        }
                        // The guard keeps the counter from going below 0 when a failure arrives
                        // after a reset.
                        if (mIntCurrentPage > 0) {
                            mIntCurrentPage--;
                        }
                        // Only requests started by pull-to-refresh or the first timer poll, which
                        // set isShowToast, get the failure toast. Later timer polls fail silently,
                        // apart from the error handler below.
                        if (isShowToast) {
                            showToast("未成交查询列表刷新失败");
                            isShowToast = false;
                        }
                        // 错误信息
                        mUtilHandleErrorMsg.setCallback(null, getActivity(),
                                mapOrder, true);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mUserInfo = ATradeApp.TRADE_USER_INFO;
        mIntBuyOrSale = getArguments().getInt("type");
        // Inflates the layout for the direction taken from the arguments. It then wires the custom
        // number keyboard to the price and quantity fields, binds events, marks the view as
        // prepared and calls lazyLoadData, which does nothing until the fragment is also visible.
        View view = inflater.inflate(R.layout.trade_buy_or_sale, container,
                false);
        // 点击空白处隐藏键盘
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the empty background hides the custom keyboard and drops the bottom
                // padding added for the navigation bar.
                if (customKeyboardView != null) {
                    restoreLayoutFit();
                    customKeyboardView.hideKeyboard();
                }
            }
        });

        //初始化控件
        mTradeSpWareList = (Spinner) view
                .findViewById(R.id.trade_sp_ware_list);
        mRbtnBuy = (RadioButton) view.findViewById(R.id.trade_rbtn_buy);
        mRbtnSale = (RadioButton) view.findViewById(R.id.trade_rbtn_sale);
        mTradeRbtnMake = (RadioButton) view.findViewById(R.id.trade_rbtn_make);
        mTradeRbtnMakeChange = (RadioButton) view
                .findViewById(R.id.trade_rbtn_make_change);
        iv1 = (ImageView) view.findViewById(R.id.iv1);
        iv2 = (ImageView) view.findViewById(R.id.iv2);
        mTradeRbtnMakeChangeToday = (RadioButton) view
                .findViewById(R.id.trade_rbtn_make_change_today);

        mTradeBtnPriceReduce = (ImageButton) view
                .findViewById(R.id.trade_btn_price_reduce);
        mTradeBtnPriceRaise = (ImageButton) view
                .findViewById(R.id.trade_btn_price_raise);
        mTradeBtnNumReduce = (ImageButton) view
                .findViewById(R.id.trade_btn_num_reduce);
        mTradeBtnNumRaise = (ImageButton) view
                .findViewById(R.id.trade_btn_num_raise);

        customKeyboardView = (CustomKeyboardView) view
                .findViewById(R.id.keyboardView);
        rlayout_parent = (RelativeLayout) view
                .findViewById(R.id.rlayout_parent);

        // When the custom keyboard shows, the layout is lifted above any navigation bar and the
        // activity's content view is told. Hiding it reverses both. getActivity() is checked
        // because it is null while the fragment is detached.
        customKeyboardView.setmCallBack(new CustomKeyboardView.CallBack() {
            @Override
            public void onShowKeyboard() {
                if (getActivity() != null) {
                    keepLayoutFit();
                    ((TWAtyTrade) getActivity()).getContentView().showKeyBoard();
                }
            }

            @Override
            public void onHideKeyboard() {
                if (getActivity() != null && ((TWAtyTrade) getActivity()).getContentView() != null) {
                    restoreLayoutFit();
                    ((TWAtyTrade) getActivity()).getContentView().resizeLayout();
                }
            }
        });

        mTradeLayoutPriceInput = (EditText) view
                .findViewById(R.id.trade_layout_price_input);
        // 设置隐藏系统键盘
        if (getActivity() != null) {
            // Hides any system soft keyboard, so that only the custom keyboard is used for entry.
            imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mTradeLayoutPriceInput.getWindowToken(), 0);
        }

        // Keeps the system keyboard from opening for the price field. On API 16 and above, and on
        // 14 and 15, it calls the platform setter that controls showing the soft input on focus,
        // which has a different name at each level, through reflection. Below 11 it briefly sets
        // TYPE_NULL and then restores the saved input type.
        mTradeLayoutPriceInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText edittext = (EditText) v;
                int inType = edittext.getInputType();       //保存原先的输入状态
                if (android.os.Build.VERSION.SDK_INT >= 11) {
                    String method = null;
                    if (Build.VERSION.SDK_INT >= 16) {
                        method = "setShowSoftInputOnFocus";
                    } else if (Build.VERSION.SDK_INT >= 14) {
                        method = "setSoftInputShownOnFocus";
                    }
                    try {
                        Method setShowSoftInputOnFocus = EditText.class.getMethod(method, boolean.class);
                        setShowSoftInputOnFocus.setAccessible(false);
                        setShowSoftInputOnFocus.invoke(edittext, false);
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                } else {
                    edittext.setInputType(InputType.TYPE_NULL);     //设置不调用系统键盘
                    edittext.setInputType(inType);                  //恢复原先的输入状态
                }

                //再次调用onTouch事件，目的是让光标显示
                edittext.onTouchEvent(event);
                // Touching the price turns price linking off in the global flag and in the saved
                // preference. With linking on, each matching push rewrites the price, so this
                // stops pushes from overwriting what the user enters.
                chkPriceLink.setChecked(false);
                ATradeApp.isTradePriceLink = "false";
                UtilPreferences.putString(getActivity(), "isTradePriceLink", "false");
                // The price field is registered with the keyboard as input 0, with the current
                // ware map and direction. The quantity field uses 1.
                customKeyboardView.registerInputView(getActivity(), mTradeLayoutPriceInput, 0, mMapCurrentWare, mIntBuyOrSale);
                keepLayoutFit();
                customKeyboardView.showKeyboard();
                return true;
            }
        });
        // 此时获取焦点把光标放到最后一个数字后面
        mTradeLayoutPriceInput.setSelection(mTradeLayoutPriceInput.getText().toString().length());
        // A click does the same as the touch handler, apart from suppressing the system keyboard.
        mTradeLayoutPriceInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                chkPriceLink.setChecked(false);
                ATradeApp.isTradePriceLink = "false";
                UtilPreferences.putString(getActivity(), "isTradePriceLink", "false");
                customKeyboardView.registerInputView(getActivity(), mTradeLayoutPriceInput, 0, mMapCurrentWare, mIntBuyOrSale);
                keepLayoutFit();
                customKeyboardView.showKeyboard();
            }
        });
        // 选中对价联动
        chkPriceLink = (CheckBox) view.findViewById(R.id.chk_price_link);
        chkPriceLink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turning linking on moves focus to the customer-number field, with the cursor at
                // its start and right gravity, so the custom keyboard is not left on the price.
                // Both states are saved in the preference and the global flag, which lazyLoadData
                // reads back.
                if (chkPriceLink.isChecked()) {
                    //选择对价联动光标回到客户号第一个数字后面
                    mTradeCustomerNum.requestFocus();
                    mTradeCustomerNum.setGravity(Gravity.RIGHT);
                    mTradeCustomerNum.setSelection(0);
                    ATradeApp.isTradePriceLink = "true";
                    UtilPreferences.putString(getActivity(), "isTradePriceLink", "true");
                    showToast("对价联动已开启");
                } else {
                    ATradeApp.isTradePriceLink = "false";
                    UtilPreferences.putString(getActivity(), "isTradePriceLink", "false");
                    showToast("对价联动已关闭");
                }
            }
        });
        mTradeLayoutNumInput = (EditText) view
                .findViewById(R.id.trade_layout_num_input);
        mTradeLayoutNumInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText edittext = (EditText) v;
                int inType = edittext.getInputType();       //保存原先的输入状态
                if (android.os.Build.VERSION.SDK_INT >= 11) {
                    String method = null;
                    if (Build.VERSION.SDK_INT >= 16) {
                        method = "setShowSoftInputOnFocus";
                    } else if (Build.VERSION.SDK_INT >= 14) {
                        method = "setSoftInputShownOnFocus";
                    }
                    try {
                        Method setShowSoftInputOnFocus = EditText.class.getMethod(method, boolean.class);
                        setShowSoftInputOnFocus.setAccessible(false);
                        setShowSoftInputOnFocus.invoke(edittext, false);
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                } else {
                    edittext.setInputType(InputType.TYPE_NULL);     //设置不调用系统键盘
                    edittext.setInputType(inType);                  //恢复原先的输入状态
                }

                //再次调用onTouch事件，目的是让光标显示
                edittext.onTouchEvent(event);
                // Writes the current order type into the ware map before registering the quantity
                // field, so the keyboard gets the current A, B or E type for this field.
                mMapCurrentWare.put("FLAT", mStrOpeanflat);
                customKeyboardView.registerInputView(getActivity(), mTradeLayoutNumInput, 1, mMapCurrentWare, mIntBuyOrSale);
                keepLayoutFit();
                customKeyboardView.showKeyboard();
                return true;
            }
        });
        // 此时获取焦点把光标放到最后一个数字后面
        mTradeLayoutNumInput.setSelection(mTradeLayoutNumInput.getText().toString().length());

        mTradeLayoutNumInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mMapCurrentWare.put("FLAT", mStrOpeanflat);
                customKeyboardView.registerInputView(getActivity(), mTradeLayoutNumInput, 1, mMapCurrentWare, mIntBuyOrSale);
                keepLayoutFit();
                customKeyboardView.showKeyboard();
            }
        });
        mTradePriceLimit = (TextView) view.findViewById(R.id.trade_price_limit);
        mTradeCustomerNum = (EditText) view.findViewById(R.id.trade_customer_num);
        // Clicking the customer-number field, or any focus change on it, hides the custom
        // keyboard. That field uses ordinary input.
        mTradeCustomerNum.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (customKeyboardView != null) {
                    restoreLayoutFit();
                    customKeyboardView.hideKeyboard();
                }
            }
        });
        mTradeCustomerNum.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (customKeyboardView != null) {
                    restoreLayoutFit();
                    customKeyboardView.hideKeyboard();
                }
            }
        });
        mTradeBtnOrder = (Button) view.findViewById(R.id.trade_btn_order);
        mTradeLviewBuyThreeSpeed = (ListView) view
                .findViewById(R.id.trade_lview_buy_three_speed);
        mTradeLviewSaleThreeSpeed = (ListView) view
                .findViewById(R.id.trade_lview_sale_three_speed);

        mTvContNum = (TextView) view.findViewById(R.id.tv_cont_num);
        mTvHodeNum = (TextView) view.findViewById(R.id.tv_hode_num);
        mTvAKY = (TextView) view.findViewById(R.id.tv_aky);
        mTxtAKY = (TextView) view.findViewById(R.id.txt_aky);
        mTvAbleOutMoney = (TextView) view.findViewById(R.id.tv_able_out_money);
        mTradeLvOrderSummary = (PullToRefreshListView) view
                .findViewById(R.id.trade_lv_order_summary);
        mListMapNotOrder = new ArrayList<Map<String, String>>();

        // Trader level "2" hides the AKY figures and disables the customer-number field. TokenTask
        // adds a customer number to SUBNO only for level "1".
        if ("2".equals(mUserInfo.getTraderLevel())) {
            mTvAKY.setVisibility(View.GONE);
            mTxtAKY.setVisibility(View.GONE);
            mTradeCustomerNum.setEnabled(false);
        }

        // 事件初始化
        bindEvents();

        //获取数据
        isViewPrepared = true;
        // Runs after isViewPrepared is set. If the fragment is not visible yet, the call only
        // logs, and the visibility callback runs it later.
        lazyLoadData();
        return view;
    }

    /**
     * Attaches the ware spinner adapter over mListMapWare, routes the radio and button clicks to
     * onClick, seeds both quote lists with placeholder rows from TwTradeHelper, and sets up the
     * paged pending-order list.
     */
    private void bindEvents() {
        mTradeSpWareList.setOnItemSelectedListener(this);

        // 品种列表适配器
        mAdapterWareList = new SimpleAdapter(mContext, mListMapWare,
                R.layout.drop_down_item,
                new String[]{"WAREID",
                        "WARENAME"},
                new int[]{R.id.tv_spinner_list_item_ware_id,
                        R.id.tv_spinner_list_item_ware_name});
        // The drop-down rows map WAREID and WARENAME to their two text views. Selecting a row
        // calls onItemSelected on this fragment.
        mTradeSpWareList.setAdapter(mAdapterWareList);

        // 事件绑定
        mRbtnBuy.setOnClickListener(this);
        mRbtnSale.setOnClickListener(this);
        mTradeRbtnMake.setOnClickListener(this);
        mTradeRbtnMakeChange.setOnClickListener(this);
        mTradeRbtnMakeChangeToday.setOnClickListener(this);
        mTradeBtnPriceReduce.setOnClickListener(this);
        mTradeBtnPriceRaise.setOnClickListener(this);
        mTradeBtnNumReduce.setOnClickListener(this);
        mTradeBtnNumRaise.setOnClickListener(this);
        mTradeBtnOrder.setOnClickListener(this);

        // 三档委托初始化
        mListMapBuy = mTradeHelper.getNullBuyThreeSpeed();
        // The adapter keeps this list instance, which is why refreshStock3records and
        // set3SpeedNotNull clear and refill it instead of assigning a new list.
        mAdapterBuyThreeSpeed = new AdapterThreeSpeed(mContext, mListMapBuy);
        mTradeLviewBuyThreeSpeed.setAdapter(mAdapterBuyThreeSpeed);

        // 添加委托点击事件
        mTradeLviewBuyThreeSpeed
                .setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        HashMap<String, Object> item = (HashMap<String, Object>) mAdapterBuyThreeSpeed
                                .getItem(position);

                        // A placeholder price of "--" is ignored. Any other price is copied into
                        // the price field with the cursor at its end, and the keyboard is hidden.
                        if (!item.get("PRICE").toString()
                                .trim().equals("--")) {

                            mTradeLayoutPriceInput.setText(item.get(
                                    "PRICE").toString());
                            // 此时获取焦点把光标放到最后一个数字后面
                            mTradeLayoutPriceInput.setSelection(mTradeLayoutPriceInput.getText().toString().trim().length());
                            if (customKeyboardView != null) {
                                restoreLayoutFit();
                                customKeyboardView.hideKeyboard();
                            }
                        }
                    }
                });

        // 三档委托初始化
        mListMapSale = mTradeHelper.getNullSaleThreeSpeed();
        // Same treatment as the buy side. A tap on either quote row fills the price regardless of
        // the current direction.
        mAdapterSaleThreeSpeed = new AdapterThreeSpeed(mContext, mListMapSale);
        mTradeLviewSaleThreeSpeed.setAdapter(mAdapterSaleThreeSpeed);

        // 添加委托点击事件
        mTradeLviewSaleThreeSpeed
                .setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        Map<String, Object> map = (Map<String, Object>) mAdapterSaleThreeSpeed
                                .getItem(position);

                        if (!map.get("PRICE").toString().trim()
                                .equals("--")) {

                            mTradeLayoutPriceInput.setText(map.get(
                                    "PRICE").toString());
                            // 此时获取焦点把光标放到最后一个数字后面
                            mTradeLayoutPriceInput.setSelection(mTradeLayoutPriceInput.getText().toString().trim().length());
                            if (customKeyboardView != null) {
                                restoreLayoutFit();
                                customKeyboardView.hideKeyboard();
                            }
                        }
                    }
                });

        // 未成交汇总列表
        mAdapterNotOrderSummary = new AdapterNotOrderSummary<Map<String, String>>(
                mContext, mListMapNotOrder, this);
        // The adapter calls back into this fragment's click() when a row's revoke control is
        // tapped.
        mTradeLvOrderSummary.setAdapter(mAdapterNotOrderSummary);
        // 未成交汇总列表选中
        mTradeLvOrderSummary
                .setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The position is shifted by one, because the pull-to-refresh list counts
                        // its header as the first position.
                        Map<String, String> item = (Map<String, String>) mAdapterNotOrderSummary
                                .getItem(position - 1);
                        // Selects the tapped order's ware in the spinner. If it is already
                        // selected, nothing is fired and the screen keeps its current figures.
                        for (int i = 0; i < mAdapterWareList.getCount(); i++) {
                            if (((Map<String, String>) mAdapterWareList
                                    .getItem(i)).get("WAREID")
                                    .equals(item.get("WAREID"))) {
                                // 因为 不是点击下拉框选择，所以需要手动触发变化时事件
                                isSelectedOrderSummary = true;
                                if (mTradeSpWareList.getSelectedItemPosition() != i) {
                                    mTradeSpWareList
                                            .setSelection(
                                                    i, true);
                                }
                            }
                        }
                    }
                });
        // 实现刷新和加载
        mTradeLvOrderSummary.setMode(PullToRefreshBase.Mode.BOTH);
        // Pull-down restarts at page 1 and pull-up asks for the next page. Both set isShowToast so
        // that a failed refresh is reported.
        mTradeLvOrderSummary
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                        isShowToast = true;
                        mIntCurrentPage = 0;
                        // 执行加载刷新数据
                        mTradeHelper.getOrderListInfo(
                                ++mIntCurrentPage, mIntBuyOrSale);
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                        isShowToast = true;
                        // 执行加载更多数据
                        mTradeHelper.getOrderListInfo(
                                ++mIntCurrentPage, mIntBuyOrSale);
                    }
                });
    }

    /**
     * 填入数量的默认值，包括初始化
     */
    private void setDefaultOrderNum() {

        // Picks the quantity from direction and order type. Buying reads SALENUM for B, CSALENUM
        // for E and MAXNUM otherwise; selling reads BUYNUM, CBUYNUM and MAXNUM. B and E use the
        // saved DEFAULT_CHANGE_NUM, others DEFAULT_ORDER_NUM. A saved "0" takes the ware's figure,
        // a smaller ware figure wins, and no saved value clears the field. With no current ware,
        // or a direction other than 0 or 1, nothing changes.
        if (mMapCurrentWare != null) {
            // 如果是买入
            if (mIntBuyOrSale == 0) {
                if (mStrOpeanflat.equals("B")) {
                    if (UtilPreferences.getString(getActivity(), "DEFAULT_CHANGE_NUM") != null) {
                        // 如果为0，表示交易中最大值
                        if ("0".equals(UtilPreferences.getString(getActivity(), "DEFAULT_CHANGE_NUM"))) {
                            mTradeLayoutNumInput.setText((mMapCurrentWare
                                    .get("SALENUM")));
                        } else if (
                                UtilNumber.str2Double(mMapCurrentWare
                                        .get("SALENUM")) < mDoubleDefaultChangeNum) {
                            // 如果填写的默认数量大于可委托的最大值，取最大值
                            mTradeLayoutNumInput.setText((mMapCurrentWare
                                    .get("SALENUM")));
                        } else {
                            mTradeLayoutNumInput.setText(UtilPreferences.getString(getActivity(), "DEFAULT_CHANGE_NUM"));
                        }
                    } else {
                        mTradeLayoutNumInput.setText("");
                    }
                } else if (mStrOpeanflat.equals("E")) {
                    if (UtilPreferences.getString(getActivity(), "DEFAULT_CHANGE_NUM") != null) {
                        if ("0".equals(UtilPreferences.getString(getActivity(), "DEFAULT_CHANGE_NUM"))) {
                            // 如果为0，表示交易中最大值
                            mTradeLayoutNumInput.setText((mMapCurrentWare
                                    .get("CSALENUM")));
                        } else if (
                                UtilNumber.str2Double(mMapCurrentWare
                                        .get("CSALENUM")) < mDoubleDefaultChangeNum) {
                            // 如果填写的默认数量大于可委托的最大值，取最大值
                            mTradeLayoutNumInput.setText((mMapCurrentWare
                                    .get("CSALENUM")));
                        } else {
                            mTradeLayoutNumInput.setText(UtilPreferences.getString(getActivity(), "DEFAULT_CHANGE_NUM"));
                        }
                    } else {
                        mTradeLayoutNumInput.setText("");
                    }
                } else {
                    // Example: with DEFAULT_ORDER_NUM "10", MAXNUM "6" fills 6 and MAXNUM "20"
                    // fills 10. With "0" saved, the 20 is filled. The comparison uses the number
                    // cached by lazyLoadData, while the text written is the preference read now.
                    if (UtilPreferences.getString(getActivity(), "DEFAULT_ORDER_NUM") != null) {
                        // 如果为0，表示交易中最大值
                        if ("0".equals(UtilPreferences.getString(getActivity(), "DEFAULT_ORDER_NUM"))) {
                            mTradeLayoutNumInput.setText((mMapCurrentWare
                                    .get("MAXNUM")));
                        } else if (
                                UtilNumber.str2Double(mMapCurrentWare
                                        .get("MAXNUM")) < mDoubleDefaultOrderNum) {
                            // 如果填写的默认数量大于可委托的最大值，取最大值
                            mTradeLayoutNumInput.setText((mMapCurrentWare
                                    .get("MAXNUM")));
                        } else {
                            mTradeLayoutNumInput.setText(UtilPreferences.getString(getActivity(), "DEFAULT_ORDER_NUM"));
                        }
                    } else {
                        mTradeLayoutNumInput.setText("");
                    }
                }
            } else if (mIntBuyOrSale == 1) {

                if (mStrOpeanflat.equals("B")) {
                    if (UtilPreferences.getString(getActivity(), "DEFAULT_CHANGE_NUM") != null) {
                        // 如果为0，表示交易中最大值
                        if ("0".equals(UtilPreferences.getString(getActivity(), "DEFAULT_CHANGE_NUM"))) {
                            mTradeLayoutNumInput.setText((mMapCurrentWare
                                    .get("BUYNUM")));
                        } else if (
                                UtilNumber.str2Double(mMapCurrentWare
                                        .get("BUYNUM")) < mDoubleDefaultChangeNum) {
                            // 如果填写的默认数量大于可委托的最大值，取最大值
                            mTradeLayoutNumInput.setText((mMapCurrentWare
                                    .get("BUYNUM")));
                        } else {
                            mTradeLayoutNumInput.setText(UtilPreferences.getString(getActivity(), "DEFAULT_CHANGE_NUM"));
                        }
                    } else {
                        mTradeLayoutNumInput.setText("");
                    }
                } else if (mStrOpeanflat.equals("E")) {
                    if (UtilPreferences.getString(getActivity(), "DEFAULT_CHANGE_NUM") != null) {
                        // 如果为0，表示交易中最大值
                        if ("0".equals(UtilPreferences.getString(getActivity(), "DEFAULT_CHANGE_NUM"))) {
                            mTradeLayoutNumInput.setText((mMapCurrentWare
                                    .get("CBUYNUM")));
                        } else if (
                                UtilNumber.str2Double(mMapCurrentWare
                                        .get("CBUYNUM")) < mDoubleDefaultChangeNum) {
                            // 如果填写的默认数量大于可委托的最大值，取最大值
                            mTradeLayoutNumInput.setText((mMapCurrentWare
                                    .get("CBUYNUM")));
                        } else {
                            mTradeLayoutNumInput.setText(UtilPreferences.getString(getActivity(), "DEFAULT_CHANGE_NUM"));
                        }
                    } else {
                        mTradeLayoutNumInput.setText("");
                    }
                } else {
                    if (UtilPreferences.getString(getActivity(), "DEFAULT_ORDER_NUM") != null) {
                        // 如果为0，表示交易中最大值
                        if ("0".equals(UtilPreferences.getString(getActivity(), "DEFAULT_ORDER_NUM"))) {
                            mTradeLayoutNumInput.setText((mMapCurrentWare
                                    .get("MAXNUM")));
                        } else if (
                                UtilNumber.str2Double(mMapCurrentWare
                                        .get("MAXNUM")) < mDoubleDefaultOrderNum) {
                            // 如果填写的默认数量大于可委托的最大值，取最大值
                            mTradeLayoutNumInput.setText((mMapCurrentWare
                                    .get("MAXNUM")));
                        } else {
                            mTradeLayoutNumInput.setText(UtilPreferences.getString(getActivity(), "DEFAULT_ORDER_NUM"));
                        }

                    } else {
                        mTradeLayoutNumInput.setText("");
                    }
                }
            }
        }
    }

    /**
     * Hides the system keyboard. On devices with a navigation bar, it pads the custom keyboard and
     * gives the root layout a bottom margin equal to that bar's height, so neither sits under the
     * bar. restoreLayoutFit sets both back to zero.
     */
    private void keepLayoutFit() {
        hideWindowSoftInput();
        if (UtilScreen.checkDeviceHasNavigationBar(getActivity())) {
            customKeyboardView.setPadding(0, 0, 0,
                    UtilScreen.getVirtualBarHeigh(getActivity()));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            int virtualBarHeight = UtilScreen.getVirtualBarHeigh(getActivity());
            params.setMargins(0, 0, 0, virtualBarHeight);
            rlayout_parent.setLayoutParams(params);
        }
    }

    private void restoreLayoutFit() {
        if (UtilScreen.checkDeviceHasNavigationBar(getActivity())) {
            customKeyboardView.setPadding(0, 0, 0, 0);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            params.setMargins(0, 0, 0, 0);
            rlayout_parent.setLayoutParams(params);
        }
    }

    @Override
    protected void childInit() {

    }

    @Override
    protected void lazyLoadData() {
        // Both flags must be set, since the view fields used below exist only after onCreateView
        // and the polling should run only while the page is shown.
        if (!isFragmentVisible || !isViewPrepared) {
            Log.e(TAG, mIntBuyOrSale + "###lazyLoadData body is not called .###");
            return;
        }
        Log.e(TAG, mIntBuyOrSale + "###lazyLoadData is called .###");

        // Cached as numbers for the comparisons in setDefaultOrderNum. A missing preference counts
        // as 0.
        if (UtilPreferences.getString(getActivity(), "DEFAULT_CHANGE_NUM") != null) {
            //获取默认平仓数量
            mDoubleDefaultChangeNum = UtilNumber.str2Double(UtilPreferences.getString(getActivity(), "DEFAULT_CHANGE_NUM"));
        } else {
            mDoubleDefaultChangeNum = Double.valueOf(0);
        }
        if (UtilPreferences.getString(getActivity(), "DEFAULT_ORDER_NUM") != null) {
            //获取默认委托数量
            mDoubleDefaultOrderNum = UtilNumber.str2Double(UtilPreferences.getString(getActivity(), "DEFAULT_ORDER_NUM"));
        } else {
            mDoubleDefaultOrderNum = Double.valueOf(0);
        }
        // Restores the checkbox from the global link flag. With linking off, focus goes to the
        // customer-number field, with the cursor at its start, instead of the price field.
        if ("true".equals(ATradeApp.isTradePriceLink)) {
            chkPriceLink.setChecked(true);
        } else {
            chkPriceLink.setChecked(false);
            //非对价联动时，光标放置在客户号右对齐
            mTradeCustomerNum.requestFocus();
            mTradeCustomerNum.setGravity(Gravity.RIGHT);
            mTradeCustomerNum.setSelection(0);
        }
        // Paired through mIsBound with the unbind and unregister calls in onFragmentInvisible.
        // Pushed quotes reach this screen only between the two.
        mLocalBroadcastManager.registerReceiver(mReciver, mIntentFilter);
        mContext.bindService(mServiceIntent, conn, Context.BIND_AUTO_CREATE);
        // Each activation resets the screen to buy and 订立, whatever direction the 'type' argument
        // gave.
        mRbtnBuy.setChecked(true);
        mIntBuyOrSale = 0;
        mTradeRbtnMake.setChecked(true);
        mStrOpeanflat = "A";
        mIsBound = true;

        mIntCurrentPage = 0;

        // 清理价格数据
        mTradeLayoutPriceInput.setText("");

        setDefaultOrderNum();

        //获取涨跌停价并查询各档即时信息
        if (mTradeSpWareList != null && mTradeSpWareList.getSelectedItem() != null && mListMapWare != null) {
            // With wares loaded and a saved ware, the spinner either moves to it, with the
            // listener refreshing, or is already there and is refreshed directly. The quote is
            // then requested for the selected item. With no saved ware, the selected item is
            // refreshed. With no wares yet, the full list is requested, and SEARCH_ALL_KINDS
            // selects the ware later.
            UserInfo mUserInfo = ATradeApp.TRADE_USER_INFO;
            if (mUserInfo.getCurrentWareId() != null) {
                for (int i = 0; i < mListMapWare.size(); i++) {
                    if (mUserInfo.getCurrentWareId().equals(mListMapWare.get(i).get("WAREID"))) {
                        if (mTradeSpWareList.getSelectedItemPosition() != i) {
                            mTradeSpWareList.setSelection(i, true);
                        } else {
                            refreshWareInfo();
                        }
                    }
                }
                if (mTradeSpWareList.getSelectedItem() != null) {
                    mMapCurrentWare = (Map<String, String>) mTradeSpWareList.getSelectedItem();
                    mTradeHelper.getWare3Speed(mMapCurrentWare.get("WAREID"));
                }
            } else {
                refreshWareInfo();
            }
        } else {
            mTradeHelper.getAllTradeWares();
        }

        isSelectedOrderSummary = false;

        // onFragmentInvisible cancels and drops the timer, so each activation creates a new one.
        // isShowToast is set then, so a failure in the first poll is reported.
        if (mTimer == null) {
            mTimer = new Timer();
            isShowToast = true;
        }
        // Runs on the Timer's thread, at once and then every five seconds. It forces page 1, so
        // each poll replaces the pending-order list rather than appending to it, and it starts the
        // funds query.
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // 定时查询持仓，资金信息
                mIntCurrentPage = 1;
                startGetFundsDetail();
                mTradeHelper.getOrderListInfo(
                        mIntCurrentPage, mIntBuyOrSale);

            }
        };
        if (mTimer != null) {
            mTimer.schedule(mTimerTask, 0, mTimeRefresh);
        }

        // The agreement chain starts only on the first full activation. Its tasks decide later
        // whether any popup is shown.
        if (!showContractOperator) {
            getExpireContract();
            showContractOperator = true;
        }
    }

    /**
     * 获取可提用款信息
     */
    private void startGetFundsDetail() {

        // One task object is reused. A pending task is started and a running one is left alone, so
        // polls never run two funds queries at once. A finished one is replaced, because an
        // AsyncTask executes only once.
        if (isNetworkAvailable(mContext)) {
            if (mGetFundsDetailTask == null) {
                mGetFundsDetailTask = new GetFundsDetailTask();
            }
            if (mGetFundsDetailTask.getStatus() == Status.PENDING) {
                mGetFundsDetailTask.execute();
            } else if (mGetFundsDetailTask.getStatus() == Status.RUNNING) {
                Log.d(TAG, "startGetFundsDetail() is running");
            } else if (mGetFundsDetailTask.getStatus() == Status.FINISHED) {
                mGetFundsDetailTask = new GetFundsDetailTask();
                mGetFundsDetailTask.execute();
            }
        } else {
            // Without a network, the poll shows the network toast instead of querying.
            showToast(R.string.network_except);
        }
    }

    /**
     * 切换品种 或 页面跳转带入品种ID后，update品种信息
     */
    private void refreshWareInfo() {
        // 获取选中品种信息
        if (mTradeSpWareList.getSelectedItem() != null) {

            // 清理价格数据
            mTradeLayoutPriceInput.setText("");
            // Nothing happens without a selected item. Otherwise the price is cleared, the
            // spinner's map becomes the current ware, the quantity default is recomputed, and the
            // quote and ware details are requested.
            mMapCurrentWare = (Map<String, String>) mTradeSpWareList
                    .getSelectedItem();

            //获取默认委托数量
            setDefaultOrderNum();

            // 设置品种选择
            UserInfo mUserInfo = ATradeApp.TRADE_USER_INFO;

            // Saved in the shared UserInfo, which TokenTask reads as the order's WAREID and which
            // the load paths use to reselect the ware later.
            mUserInfo.setCurrentWareId(mMapCurrentWare
                    .get("WAREID"));
            mUserInfo.setCurrentWareName(mMapCurrentWare
                    .get("WARENAME"));

            mTradeHelper.getWare3Speed(mMapCurrentWare
                    .get("WAREID"));
            mTradeHelper.getSingleWareInfo(mMapCurrentWare
                    .get("WAREID"));

            // 如果有变更需求
            TWAtyTrade aty = (TWAtyTrade) getActivity();
            // A non-empty change item from the activity turns this into a change order.
            // performClick runs onClick, which sets type B and recomputes the quantity, and then
            // the direction is set against the original. Change type 0 becomes a sale filled with
            // BUYNUM, and type 1 a buy filled with SALENUM.
            if (aty.getChangeMapItem().size() > 0) {
                // 跳转到变更委托
                mTradeRbtnMakeChange.performClick();

                if (aty.getChangeType() == 0) // 买入变更
                {
                    mRbtnSale.setChecked(true);
                    mIntBuyOrSale = 1;

                    // 设置数量
                    if (mMapCurrentWare != null) {
                        mTradeLayoutNumInput.setText(mMapCurrentWare.get("BUYNUM"));
                    }
                } else if (aty.getChangeType() == 1) // 卖出变更
                {
                    mRbtnBuy.setChecked(true);
                    mIntBuyOrSale = 0;

                    // 设置数量
                    if (mMapCurrentWare != null) {
                        mTradeLayoutNumInput.setText(mMapCurrentWare.get("SALENUM"));
                    }
                }
            }
        }
    }

    // 页面跳转过来，变更或委扎汇总跳转过来都选中品种
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // Fired by user selection and by the setSelection calls in the load and summary paths.
        // Each one hides the keyboard and reloads the selected ware.
        Log.e(TAG, "onItemSelected is called .");
        if (customKeyboardView != null) {
            restoreLayoutFit();
            customKeyboardView.hideKeyboard();
        }
        refreshWareInfo();
    }

    /**
     * iBackService is held only while the service is connected. It is cleared on disconnect.
     */
    private ServiceConnection conn = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            Log.e(TAG, "后台服务断开");
            iBackService = null;
        }

        // 服务连接
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e(TAG, "后台服务连接建立");
            // Right after connecting, it sends a message through the service interface. A
            // RemoteException is only logged.
            iBackService = IBackService.Stub.asInterface(service);
            try {
                iBackService.sendMessage("");
            } catch (RemoteException e) {
                Log.i(TAG, "2、行情订阅品种异常========>");
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onFragmentInvisible() {
        // Clears any pending change order in the activity and hides the keyboard. The timer and
        // its task are cancelled and dropped, so lazyLoadData creates fresh ones. The service is
        // unbound and the receiver unregistered only if lazyLoadData set them up.
        Log.e(TAG, mIntBuyOrSale + "onFragmentInvisible is called .");
        if (getActivity() != null) {
            // 清理发起操作初始数据
            ((TWAtyTrade) getActivity()).clearChangeOrder();
        }
        super.onFragmentInvisible();
        if (customKeyboardView != null) {
            restoreLayoutFit();
            customKeyboardView.hideKeyboard();
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (conn != null && mReciver != null && mLocalBroadcastManager != null && mIsBound) {
            mContext.unbindService(conn);
            Log.e(TAG, mIntBuyOrSale + "unbindService is called .");
            mLocalBroadcastManager.unregisterReceiver(mReciver);
            mIsBound = false;
        }
    }

    // 点击事件
    @Override
    public void onClick(View v) {
        // Every click routed here first hides the custom keyboard and restores the layout margins.
        if (customKeyboardView != null) {
            restoreLayoutFit();
            customKeyboardView.hideKeyboard();
        }
        switch (v.getId()) {
            // With linking on, the price is refilled from the cached quote only if that quote
            // belongs to the current ware. With linking off, only an empty field is filled. In
            // both cases the quantity default is recomputed for the new direction.
            case R.id.trade_rbtn_buy: // 买入
                // 置选中买入标记
                mIntBuyOrSale = 0;

                if ("true".equals(ATradeApp.isTradePriceLink)) { // 选中后，一直对价
                    if (mMapCurrentWare != null
                            && mMapCurrentWare.get("WAREID").equals(mMapWareBuySalPrice.get("WAREID"))) {
                        setEditPriceViewValue(mMapWareBuySalPrice);
                    }
                } else {
                    // 未选中只在第一次填
                    if (mTradeLayoutPriceInput.getText().toString() != null &&
                            mTradeLayoutPriceInput.getText().toString().trim().length() == 0) {
                        setEditPriceViewValue(mMapWareBuySalPrice);
                    }
                }
                // 此时获取焦点把光标放到最后一个数字后面
                if (mTradeLayoutPriceInput.getText().toString() != null &&
                        mTradeLayoutPriceInput.getText().toString().length() > 0) {
                    mTradeLayoutPriceInput.setSelection(mTradeLayoutPriceInput.getText().toString().length());
                }
                // 默认数量
                setDefaultOrderNum();
                break;
            case R.id.trade_rbtn_sale: // 卖出

                // 置选中卖出标记
                mIntBuyOrSale = 1;

                if ("true".equals(ATradeApp.isTradePriceLink)) { // 选中后，一直对价
                    if (mMapCurrentWare != null
                            && mMapCurrentWare.get("WAREID").equals(mMapWareBuySalPrice.get("WAREID"))) {
                        setEditPriceViewValue(mMapWareBuySalPrice);
                    }
                } else {
                    // 未选中只在第一次填
                    if (mTradeLayoutPriceInput.getText().toString() != null &&
                            mTradeLayoutPriceInput.getText().toString().trim().length() == 0) {
                        setEditPriceViewValue(mMapWareBuySalPrice);
                    }
                }
                // 此时获取焦点把光标放到最后一个数字后面
                if (mTradeLayoutPriceInput.getText().toString() != null &&
                        mTradeLayoutPriceInput.getText().toString().length() > 0) {
                    mTradeLayoutPriceInput.setSelection(mTradeLayoutPriceInput.getText().toString().length());
                }
                // 默认数量
                setDefaultOrderNum();
                break;
            // Each order-type radio sets A, B or E and recomputes the quantity, since the quantity
            // fields and saved defaults differ by type.
            case R.id.trade_rbtn_make:
                mStrOpeanflat = "A";

                //如果为0，表示交易中最大值
                setDefaultOrderNum();
                break;
            case R.id.trade_rbtn_make_change: // 点击变更需要调整变更/可委托数量显示
                mStrOpeanflat = "B";

                //如果为0，表示交易中最大值
                setDefaultOrderNum();
                break;
            case R.id.trade_rbtn_make_change_today:
                mStrOpeanflat = "E";

                //如果为0，表示交易中最大值
                setDefaultOrderNum();
                break;
            // An empty field is seeded from mStrWareNewPrice if it is a positive number, else from
            // mStrWareYSetPrice, with two decimals. Otherwise the price drops by 1, kept exact
            // with BigDecimal, unless it is already at or below the limit-down, which disables the
            // button instead. Example: 10.50 with limit-down 9.50 becomes 9.50, and the next tap
            // disables the button.
            case R.id.trade_btn_price_reduce:
                String strReducePrice = mTradeLayoutPriceInput.getText().toString()
                        .trim();
                if ("".equals(strReducePrice)) {
                    if (mStrWareNewPrice != null) {
                        if (UtilNumber.isNumeric(mStrWareNewPrice) &&
                                UtilNumber.str2Double(mStrWareNewPrice) > 0) {
                            mTradeLayoutPriceInput.setText(UtilNumber
                                    .parseStrHasZero(mStrWareNewPrice, 2));
                        } else {
                            mTradeLayoutPriceInput.setText(UtilNumber
                                    .parseStrHasZero(mStrWareYSetPrice, 2));
                        }
                    }
                } else {
                    // 不能超过跌停价
                    if (mLimitDown != null
                            && UtilNumber.str2Double(strReducePrice) <= UtilNumber
                            .str2Double(mLimitDown)) {
                        mTradeBtnPriceReduce.setEnabled(false);
                    } else {
                        mTradeLayoutPriceInput.setText(new BigDecimal(strReducePrice)
                                .subtract(BigDecimal.ONE).toPlainString());
                        mTradeBtnPriceReduce.setEnabled(true);
                    }
                    mTradeBtnPriceRaise.setEnabled(true);
                }
                break;
            // Mirrors the reduce button. Example: 9.50 with limit-up 10.50 becomes 10.50, and the
            // next tap, finding the price at or above the limit, disables the raise button. Any
            // step re-enables the reduce button.
            case R.id.trade_btn_price_raise:
                String strPrice = mTradeLayoutPriceInput.getText().toString().trim();
                if ("".equals(strPrice)) {
                    if (mStrWareNewPrice != null) {
                        if (UtilNumber.isNumeric(mStrWareNewPrice)
                                && UtilNumber.str2Double(mStrWareNewPrice) > 0) {
                            mTradeLayoutPriceInput.setText(UtilNumber
                                    .parseStrHasZero(mStrWareNewPrice, 2));
                        } else {
                            mTradeLayoutPriceInput.setText(UtilNumber
                                    .parseStrHasZero(mStrWareYSetPrice, 2));
                        }
                    }
                } else {
                    // 不能超过涨停价
                    if (mLimitUp != null
                            && UtilNumber.str2Double(strPrice) >= UtilNumber
                            .str2Double(mLimitUp)) {
                        mTradeBtnPriceRaise.setEnabled(false);
                    } else {
                        mTradeLayoutPriceInput.setText(new BigDecimal(strPrice)
                                .add(BigDecimal.ONE).toPlainString());
                        mTradeBtnPriceRaise.setEnabled(true);
                    }
                    mTradeBtnPriceReduce.setEnabled(true);
                }
                break;
            // An empty field or a value of 1 or less becomes "1" and disables the reduce button.
            // Otherwise 1 is subtracted, for example "3" becomes "2".
            case R.id.trade_btn_num_reduce:
                String strReduceNum = mTradeLayoutNumInput.getText().toString()
                        .trim();
                if ("".equals(strReduceNum) || Integer.parseInt(strReduceNum) <= 1) {
                    mTradeLayoutNumInput.setText("1");
                    mTradeBtnNumReduce.setEnabled(false);
                } else {
                    mTradeLayoutNumInput.setText(""
                            + (Integer.parseInt(strReduceNum) - 1));
                }

                break;
            // An empty field starts at "1". Otherwise 1 is added and the reduce button is
            // re-enabled, since the quantity is now above 1.
            case R.id.trade_btn_num_raise:

                String strNum = mTradeLayoutNumInput.getText().toString().trim();
                if ("".equals(strNum)) {
                    mTradeLayoutNumInput.setText("1");
                } else {
                    mTradeLayoutNumInput.setText(""
                            + (Integer.parseInt(strNum) + 1));
                    mTradeBtnNumReduce.setEnabled(true);
                }
                break;
            case R.id.trade_lview_buy_three_speed:
            case R.id.trade_lview_sale_three_speed:
                break;
            // The order button is disabled while the entry is checked. Each exit turns it back on:
            // the two failed checks here and both buttons of the confirmation dialog.
            case R.id.trade_btn_order:
                if (customKeyboardView != null) {
                    restoreLayoutFit();
                    customKeyboardView.hideKeyboard();
                }
                mTradeBtnOrder.setEnabled(false);

                // Both the price and the quantity must pass UtilView.isNumberNotZero before the
                // range check.
                if (mTradeLayoutPriceInput.getText() == null
                        || !UtilView.isNumberNotZero(mTradeLayoutPriceInput)
                        || !UtilView.isNumberNotZero(mTradeLayoutNumInput)) {
                    showToast("价格或数量填写不完整，请确认后再提交！");
                    mTradeBtnOrder.setEnabled(true);
                    return;
                }

                // The range is inclusive: with limits 9.50 and 10.50, a price of 10.50 passes and
                // 10.51 is rejected with the field cleared. Before the ware's limits have come
                // back, every price is rejected that way.
                if (mLimitDown == null || !(UtilNumber.DoubleValueOf(mTradeLayoutPriceInput.getText().toString().trim()) >=
                        UtilNumber.DoubleValueOf(mLimitDown.toString().trim()) &&
                        UtilNumber.DoubleValueOf(mTradeLayoutPriceInput.getText().toString().trim()) <=
                                UtilNumber.DoubleValueOf(mLimitUp.toString().trim()))
                        ) {
                    showToast("当前输入的价格需要在价格范围之间");
                    mTradeLayoutPriceInput.setText("");
                    mTradeBtnOrder.setEnabled(true);
                    return;
                }

                // Passing both checks only shows the confirmation. The order itself is sent after
                // the token arrives.
                popupOrderDialog();
                break;
            case R.id.trade_layout_price_input:
                mTradeBtnPriceRaise.setEnabled(true);
                mTradeBtnPriceReduce.setEnabled(true);
                break;
        }
    }

    /**
     * Shows the ware, direction, type and the entered price and quantity for confirmation.
     * Confirming shows mDialogPro and starts the token request, whose result places the order. The
     * PLACE_AN_ORDER reply then dismisses mDialogPro.
     */
    private void popupOrderDialog() {
        WidgetCustomDialogStandard.Builder builder = new WidgetCustomDialogStandard.Builder(
                mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.confirm_order_dialog, null);

        ((TextView) view.findViewById(R.id.kind_id)).setText(mMapCurrentWare.get("WAREID"));
        ((TextView) view.findViewById(R.id.order_direction))
                .setText(mIntBuyOrSale == 0 ? "买" : "卖");

        TextView txtOrderType = (TextView) view.findViewById(R.id.order_type);
        // Any type other than A or B, meaning E, is shown as 变今更.
        if (mStrOpeanflat.equals("A")) {
            txtOrderType.setText("订立");
        } else if (mStrOpeanflat.equals("B")) {
            txtOrderType.setText("变更");
        } else {
            txtOrderType.setText("变今更");
        }

        ((TextView) view.findViewById(R.id.kind_price))
                .setText(mTradeLayoutPriceInput.getText().toString());
        ((TextView) view.findViewById(R.id.kind_num))
                .setText(mTradeLayoutNumInput.getText().toString());

        builder.setContentView(view);
        builder.setTitle("下单信息确认");
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mTradeBtnOrder.setEnabled(true);
                        dialog.dismiss();

                        mDialogPro.setTitle("操作已经提交");
                        mDialogPro.setMessage("请稍候……");
                        mDialogPro.show();

                        // 调用获取Token接口
                        loadTokenData();
                    }
                });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mTradeBtnOrder.setEnabled(true);
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Same reuse rule as the other tasks. While a token request is running, a second confirmation
     * does not start another one.
     */
    private void loadTokenData() {
        if (isNetworkAvailable(mContext)) {
            if (mTokenTask.getStatus() == Status.PENDING) {
                mTokenTask.execute();
            } else if (mTokenTask.getStatus() == Status.RUNNING) {

            } else if (mTokenTask.getStatus() == Status.FINISHED) {
                mTokenTask = new TokenTask();
                mTokenTask.execute();
            }
        } else {
            showToast(R.string.network_except);
        }
    }

    /**
     * Resets both quote lists to "--" rows in the same shape refreshStock3records builds: one sell
     * row, and one buy row plus a middle-price row. The row click handlers ignore "--" prices.
     */
    private void set3SpeedNotNull() {

        mListMapSale.clear();
        // The loop bounds give exactly one pass, for level 1.
        for (int i = 1; i >= 1; i--) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("NAME", "销售");
            map.put("PRICE", "--");
            map.put("QTY", "--");
            mListMapSale.add(map);
        }
        synchronized (mAdapterSaleThreeSpeed) {
            mAdapterSaleThreeSpeed.notifyDataSetChanged();
        }

        mListMapBuy.clear();
        for (int i = 1; i <= 1; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("NAME", "采购");
            map.put("PRICE", "--");
            map.put("QTY", "--");
            mListMapBuy.add(map);
        }

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("NAME", "中间价");
        map.put("PRICE", "--");
        map.put("QTY", "--");
        mListMapBuy.add(map);

        synchronized (mAdapterBuyThreeSpeed) {
            mAdapterBuyThreeSpeed.notifyDataSetChanged();
        }
    }

    /**
     * 刷新三档和品种信息的显示
     *
     * @param oneMapWare
     * @param yesSetPrice
     */
    private void refreshStock3records(Map<String, String> oneMapWare,
                                      String yesSetPrice) {
        // 初始化三档信息显示
        mListMapBuy.clear();
        // Builds one buy row from BUYPRICE1 and BUYQTY1, adds a NEWPRICE row with "--" as its
        // quantity when the quote has one, and builds one sell row from SALPRICE1 and SALQTY1.
        // Each loop runs once, for level 1. Both adapters get the settlement price through
        // setmYsetprice before being notified.
        for (int i = 1; i <= 1; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("NAME", "采购");
            map.put("PRICE",
                    oneMapWare.get("BUYPRICE" + i));
            map.put("QTY",
                    oneMapWare.get("BUYQTY" + i));
            mListMapBuy.add(map);
        }

        // 如果有中间价显示中间价，中间价没有数量
        if (oneMapWare.containsKey("NEWPRICE")) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("NAME", "中间价");
            map.put("PRICE",
                    oneMapWare.get("NEWPRICE"));
            map.put("QTY", "--");
            mListMapBuy.add(map);
        }

        synchronized (mAdapterBuyThreeSpeed) {
            mAdapterBuyThreeSpeed.setmYsetprice(yesSetPrice);
            mAdapterBuyThreeSpeed.notifyDataSetChanged();
        }

        // 初始化三档信息显示
        mListMapSale.clear();
        for (int i = 1; i >= 1; i--) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("NAME", "销售");
            map.put("PRICE",
                    oneMapWare.get("SALPRICE" + i));
            map.put("QTY",
                    oneMapWare.get("SALQTY" + i));
            mListMapSale.add(map);
        }

        // 卖出里面不需要中间价
        synchronized (mAdapterSaleThreeSpeed) {
            mAdapterSaleThreeSpeed.setmYsetprice(yesSetPrice);
            mAdapterSaleThreeSpeed.notifyDataSetChanged();
        }
    }

    /**
     * Revoke callback from a pending-order row. After confirmation it shows mDialogPro and, on a
     * new thread, sends the revoke for the row at the view's Integer tag. The result, or the empty
     * map left by an exception, is always posted as HANDLE_REVOKE, so the progress dialog is
     * dismissed either way.
     */
    @Override
    public void click(View v) {
        WidgetCustomDialogStandard.Builder builder = new WidgetCustomDialogStandard.Builder(
                mContext);
        builder.setMessage("确认撤销选中的委托单？");
        builder.setTitle("信息提示");
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        mDialogPro.setTitle("操作已经提交");
                        mDialogPro.setMessage("请稍候……");
                        mDialogPro.show();

                        new Thread() {
                            @Override
                            public void run() {
                                Message msg = mHandler
                                        .obtainMessage(HANDLE_REVOKE);
                                // 发送撤销委托请求
                                Map<String, Object> mapRevokeResult = new HashMap<String, Object>();
                                TwTradeAdapter tradeAdapter = new TwTradeAdapter();
                                Map<String, String> mapRevokeItem = new HashMap<String, String>();
                                // The order is identified by the row's WAREID and ORDERNO,
                                // together with the trader id, password index, session and
                                // signature from the shared user info.
                                mapRevokeItem.put(
                                        "WAREID",
                                        mListMapNotOrder.get((Integer) v.getTag()).get(
                                                "WAREID"));
                                mapRevokeItem.put(
                                        "ORDERNO",
                                        mListMapNotOrder.get((Integer) v.getTag()).get(
                                                "ORDERNO"));
                                mapRevokeItem
                                        .put("TRADERID",
                                                ATradeApp.TRADE_USER_INFO
                                                        .getTraderId());
                                mapRevokeItem.put("TRADEPWD",
                                        ATradeApp.TRADE_USER_INFO.getPwdIndex());
                                mapRevokeItem
                                        .put("SESSIONID",
                                                ATradeApp.TRADE_USER_INFO
                                                        .getSessionID());
                                mapRevokeItem.put("SIGNATURE",
                                        ATradeApp.SIGNATURE);
                                try {
                                    mapRevokeResult = tradeAdapter
                                            .getRevokeResult(mapRevokeItem);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                msg.obj = mapRevokeResult;
                                msg.sendToTarget();
                            }
                        }.start();
                    }
                });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();

    }

    /**
     * Acts only on the message action. Each pushed quote map for the current ware updates the
     * cached quote and SETPRICE, the quote rows, the holding counts and possibly the price field.
     * Pushes for other wares are skipped.
     */
    private class MessageBackReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.quarilia.message_ACTION")) {
                @SuppressWarnings("unchecked")
                List<SerializableMap> listMap = (List<SerializableMap>) intent
                        .getSerializableExtra("message");
                if (!UtilList.isEmpty(listMap)) {
                    for (int i = 0; i < listMap.size(); i++) {
                        @SuppressWarnings("unchecked")
                        Map<String, String> map = listMap.get(i).getMap();
                        Log.e(TAG, "收到行情推送：" + map.toString());
                        if (mMapCurrentWare != null
                                && mMapCurrentWare.get("WAREID").equals(map.get("WAREID"))) {
                            // The pushed map becomes the cached quote, so a later buy or sell tap
                            // copies its price.
                            mMapWareBuySalPrice = map;
                            mMapWareBuySalPrice.put("WAREID", map.get("WAREID"));

                            mStrWareYSetPrice = map.get("SETPRICE").toString();

                            // 刷新三档
                            refreshStock3records(map, map.get("SETPRICE").toString());

                            // 更新持仓信息
                            if (map.containsKey("HODENUM") &&
                                    !map.get("HODENUM").toString().startsWith("0")) {
                                mTvHodeNum.setText(map.get("HODENUM").toString());
                            } else {
                                mTvHodeNum.setText("--");
                            }

                            // 持单信息
                            if (map.containsKey("CONTNUM") &&
                                    !map.get("CONTNUM").toString().startsWith("0")) {
                                mTvContNum.setText(map.get("CONTNUM").toString());
                            } else {
                                mTvContNum.setText("--");
                            }
                            // Unlike the quote reply, a push with linking on overwrites the price
                            // even when the user has entered one. With linking off, only an empty
                            // field is filled.
                            if ("true".equals(ATradeApp.isTradePriceLink)) { // 选中后，一直对价
                                setEditPriceViewValue(map);
                            } else {
                                // 未选中只在第一次填
                                if (mTradeLayoutPriceInput.getText().toString() != null &&
                                        mTradeLayoutPriceInput.getText().toString().trim().length() == 0) {
                                    setEditPriceViewValue(mMapWareBuySalPrice);
                                }
                            }
                            // 此时获取焦点把光标放到最后一个数字后面

                            if (mTradeLayoutPriceInput.getText().toString() != null &&
                                    mTradeLayoutPriceInput.getText().toString().length() > 0) {
                                mTradeLayoutPriceInput.setSelection(mTradeLayoutPriceInput.getText().toString().length());
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Takes the first usable price in an order set by direction. Buying tries SALPRICE1, NEWPRICE,
     * BUYPRICE1, then SETPRICE; selling tries BUYPRICE1, NEWPRICE, SALPRICE1, then SETPRICE. A
     * price is usable if present, not starting with "0" and without "-". If none is usable, the
     * field is left as it was.
     */
    private void setEditPriceViewValue(Map<String, String> map) {
        // Example: buying with SALPRICE1 "0.00" and NEWPRICE "10.20" fills 10.20, since the ask
        // starts with "0". A price such as "0.80" is skipped by the same rule.
        if (mIntBuyOrSale == 0) {
            // 对买卖三档进行单价判空和负值，否则依次用中间价、买价、昨结算价填充到单价中
            if (map.containsKey("SALPRICE1") &&
                    !map.get("SALPRICE1").toString().startsWith("0") &&
                    !map.get("SALPRICE1").toString().contains("-")) {
                // 填入单价
                mTradeLayoutPriceInput.setText(map.get("SALPRICE1").toString());

            } else if (map.containsKey("NEWPRICE") &&
                    !map.get("NEWPRICE").toString().startsWith("0") &&
                    !map.get("NEWPRICE").toString().contains("-")) {
                // 填入单价
                mTradeLayoutPriceInput.setText(map.get("NEWPRICE").toString());
            } else {
                if (map.containsKey("BUYPRICE1") &&
                        !map.get("BUYPRICE1").toString().startsWith("0") &&
                        !map.get("BUYPRICE1").toString().contains("-")) {
                    // 填入单价
                    mTradeLayoutPriceInput.setText(map.get("BUYPRICE1").toString());
                } else {
                    if (map.containsKey("SETPRICE") &&
                            !map.get("SETPRICE").toString().startsWith("0") &&
                            !map.get("SETPRICE").toString().contains("-")) {
                        // 填入单价
                        mTradeLayoutPriceInput.setText(map.get("SETPRICE").toString());
                    }
                }
            }

        } else if (1 == mIntBuyOrSale) {
            if (map.containsKey("BUYPRICE1") &&
                    !map.get("BUYPRICE1").toString().startsWith("0") &&
                    !map.get("BUYPRICE1").toString().contains("-")) {
                // 填入单价
                mTradeLayoutPriceInput.setText(map.get("BUYPRICE1").toString());
            } else if (map.containsKey("NEWPRICE") &&
                    !map.get("NEWPRICE").toString().startsWith("0") &&
                    !map.get("NEWPRICE").toString().contains("-")) {
                // 填入单价
                mTradeLayoutPriceInput.setText(map.get("NEWPRICE").toString());
            } else {
                if (map.containsKey("SALPRICE1") &&
                        !map.get("SALPRICE1").toString().startsWith("0") &&
                        !map.get("SALPRICE1").toString().contains("-")) {
                    // 填入单价
                    mTradeLayoutPriceInput.setText(map.get("SALPRICE1").toString());
                } else {
                    if (map.containsKey("SETPRICE") &&
                            !map.get("SETPRICE").toString().startsWith("0") &&
                            !map.get("SETPRICE").toString().contains("-")) {
                        // 填入单价
                        mTradeLayoutPriceInput.setText(map.get("SETPRICE").toString());
                    }
                }
            }
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * 处理所有协议书条待解除或签署
     */
    public void getExpireContract() {
        // First step of the agreement chain. It queries agreements awaiting release: if any exist,
        // popupExpireContract lists them, otherwise getValidContract runs next. The task follows
        // the same reuse rule as the funds query.
        if (mGetExpireContractAsyncTask == null) {
            mGetExpireContractAsyncTask = new GetExpireContractAsyncTask();
        }
        if (isNetworkAvailable(mContext)) {
            if (mGetExpireContractAsyncTask.getStatus() == Status.PENDING) {
                mGetExpireContractAsyncTask.execute();
            } else if (mGetExpireContractAsyncTask.getStatus() ==
                    Status.RUNNING) {
                Log.e(TAG, "请稍后，正在请求...");
            } else if (mGetExpireContractAsyncTask.getStatus() ==
                    Status.FINISHED) {
                mGetExpireContractAsyncTask = new GetExpireContractAsyncTask();
                mGetExpireContractAsyncTask.execute();
            }
        } else {
            showToast(R.string.network_except);
        }
    }

    /**
     * Shows a full-screen, focusable popup over the price field listing the agreements awaiting
     * release. Tapping a row opens the agreement reader, and 确定 fetches a token, signs the release
     * and closes the popup.
     */
    private void popupExpireContract() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.tw_popup_contract_list, null);
        // Drawable alpha runs from 0 to 255, so 100 leaves the popup background partly transparent
        // over the trade screen.
        view.getBackground().setAlpha(100);
        final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, false);

        SimpleAdapter mAdapterProblem = new SimpleAdapter(getActivity(), mListExpireContract, R.layout.tw_trade_expire_contract_list_item,
                new String[]{"AGREEMENTID"},
                new int[]{R.id.tw_agreement_id, R.id.tw_problem_title});

        TextView title = (TextView) view.findViewById(R.id.tw_popup_contract_list_title);
        title.setText("解除协议书");

        ListView mLviewProblem = (ListView) view.findViewById(R.id.lview_problem_list);
        mLviewProblem.setAdapter(mAdapterProblem);
        mLviewProblem.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
                // The agreement's AGREEMENTID goes in the 'wareid' extra, with type "1" for this
                // list. The signing list sends a ware id with type "0".
                Intent intent = new Intent();
                intent.setClass(getActivity(), TWAtyReadAgreement.class);
                intent.putExtra("wareid", mListExpireContract.get(position).get("AGREEMENTID"));
                intent.putExtra("type", "1");
                getActivity().startActivity(intent);
            }
        });

        Button btnOkSubmit = (Button) view.findViewById(R.id.btn_ok_submit);
        btnOkSubmit.setText("确定");
        btnOkSubmit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes as soon as the token task starts. mProgressDialog covers the
                // request from there.
                new AddTokenSignExpireAgreementTask().execute();
                pop.dismiss();
            }
        });

        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(false);
        pop.setFocusable(true);
        pop.showAtLocation(mTradeLayoutPriceInput, Gravity.BOTTOM, 0, 0);
        pop.update();
    }

    /**
     * 处理所有未签订协议条
     */
    public void getValidContract() {
        // Second step of the chain. It queries agreements awaiting signature, and the task shows
        // the popup when any come back. It runs again after each signing attempt.
        if (mGetValidContractAsyncTask == null) {
            mGetValidContractAsyncTask = new GetValidContractAsyncTask();
        }
        if (isNetworkAvailable(mContext)) {
            if (mGetValidContractAsyncTask.getStatus() == Status.PENDING) {
                mGetValidContractAsyncTask.execute();
            } else if (mGetValidContractAsyncTask.getStatus() ==
                    Status.RUNNING) {
                Log.e(TAG, "请稍后，正在请求...");
            } else if (mGetValidContractAsyncTask.getStatus() ==
                    Status.FINISHED) {
                mGetValidContractAsyncTask = new GetValidContractAsyncTask();
                mGetValidContractAsyncTask.execute();
            }
        } else {
            showToast(R.string.network_except);
        }
    }

    /**
     * Works like the release popup but lists WAREID rows and signs through
     * AddTokenSignValidAgreementTask.
     */
    private void popupValidContract() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.tw_popup_contract_list, null);
        view.getBackground().setAlpha(100);
        final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, false);

        SimpleAdapter mAdapterProblem = new SimpleAdapter(getActivity(), mListValidContract,
                R.layout.tw_trade_expire_contract_list_item,
                new String[]{"WAREID"},
                new int[]{R.id.tw_agreement_id, R.id.tw_problem_title});

        TextView title = (TextView) view.findViewById(R.id.tw_popup_contract_list_title);
        title.setText("签订协议书");

        ListView mLviewProblem = (ListView) view.findViewById(R.id.lview_problem_list);
        mLviewProblem.setAdapter(mAdapterProblem);
        mLviewProblem.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), TWAtyReadAgreement.class);
                intent.putExtra("wareid", mListValidContract.get(position).get("WAREID"));
                intent.putExtra("type", "0");
                getActivity().startActivity(intent);
            }
        });

        Button btnOkSubmit = (Button) view.findViewById(R.id.btn_ok_submit);
        btnOkSubmit.setText("确定");
        btnOkSubmit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new AddTokenSignValidAgreementTask().execute();
                pop.dismiss();
            }
        });

        // This popup also resizes for the soft input. The release popup does not set this.
        pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(false);
        pop.setFocusable(true);
        pop.showAtLocation(mTradeLayoutPriceInput, Gravity.BOTTOM, 0, 0);
        pop.update();
    }

    /**
     * Progress dialog for the agreement signing tasks. show and hide check isShowing first, so
     * repeated calls from the token and sign steps do not stack or fail.
     */
    private WidgetCommonProgressDialog mProgressDialog; // 进度对话框

    private void initProgressDialog() {

        mProgressDialog = WidgetCommonProgressDialog.createDialog(mContext);
        mProgressDialog.setTitle("下在提交操作");
        mProgressDialog.setMessage("请稍候……");
        mProgressDialog.setCancelable(false);
    }

    private void showProgressDialog() {
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    private void hideProgressDialog() {
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 未签署协议查询异步任务
     */
    private class GetValidContractAsyncTask extends
            AsyncTask<Void, Void, Map<String, Object>> {

        /**
         * Queries agreements awaiting signature using the trader id, password index, signature,
         * session and ATradeApp.ATRADE_FDATE, with SUBNO, WAREID, BUYORSAL and QUERYNO left blank.
         * An exception leaves an empty result map.
         */
        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            Map<String, Object> resultMap = new HashMap<String, Object>();
            Map<String, String> map = new HashMap<String, String>();
            try {
                TwTradeAdapter tTradeAdapter = new TwTradeAdapter();
                map.put("TRADERID", ATradeApp.TRADE_USER_INFO
                        .getTraderId());
                map.put("TRADEPWD", ATradeApp.TRADE_USER_INFO
                        .getPwdIndex());
                map.put("SIGNATURE", ATradeApp.SIGNATURE);
                map.put("SESSIONID", ATradeApp.TRADE_USER_INFO
                        .getSessionID());
                map.put("SUBNO", "");
                map.put("WAREID", "");
                map.put("BUYORSAL", "");
                map.put("FDATE", ATradeApp.ATRADE_FDATE);
                map.put("QUERYNO", "");
                resultMap = tTradeAdapter.getValidContract(map);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultMap;
        }

        @Override
        protected void onPostExecute(Map<String, Object> map) {
            super.onPostExecute(map);
            Log.e(TAG, "未签订协议查询响应：" + map.toString());
            if (map != null) {
                if (UtilCommon.isSuccessful(map)) {
                    // Only the first row's WAREIDS value is used. It is split on commas into one
                    // WAREID row per id, so two ids separated by a comma give two rows.
                    List<Map<String, String>> listDatas =
                            (ArrayList<Map<String, String>>) map
                                    .get("DATAS");
                    if (listDatas.size() > 0) {
                        Log.e(TAG, "未签订协议数量：" + listDatas.size());
                        // 以逗号分隔的品种列表
                        String warids = listDatas.get(0).get("WAREIDS");
                        String[] warId = warids.toString().split(",");
                        if (warId.length > 0) {
                            mListValidContract.clear();
                            for (int i = 0; i < warId.length; i++) {
                                Map<String, String> item = new HashMap<String, String>();
                                item.put("WAREID", warId[i]);
                                mListValidContract.add(item);
                            }
                        }
                        // The popup is shown whenever the reply has at least one row.
                        popupValidContract();

                    } else {
                        Log.e(TAG, "未解除协议书数量为空");
                    }
                } else {
                    Log.e(TAG, "获取未签订协议查询失败" + map.toString());
                }
            } else {
                Log.e(TAG, "获取未签订协议查询响应异常" + map);
            }
        }
    }

    /**
     * 签订协议异步任务
     */
    private class SignValidContractAsyncTask extends
            AsyncTask<String, Void, Map<String, Object>> {

        /**
         * Sends the sign request with the token passed as the first execute argument by
         * AddTokenSignValidAgreementTask.
         */
        @Override
        protected Map<String, Object> doInBackground(String... params) {
            Map<String, Object> resultMap = new HashMap<String, Object>();
            Map<String, String> map = new HashMap<String, String>();
            try {
                TwTradeAdapter tTradeAdapter = new TwTradeAdapter();
                map.put("TRADERID", ATradeApp.TRADE_USER_INFO
                        .getTraderId());
                map.put("TRADEPWD", ATradeApp.TRADE_USER_INFO
                        .getPwdIndex());
                map.put("SIGNATURE", ATradeApp.SIGNATURE);
                map.put("SESSIONID", ATradeApp.TRADE_USER_INFO
                        .getSessionID());
                map.put("TOKEN", params[0]);
                resultMap = tTradeAdapter.signValidContract(map);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultMap;
        }

        @Override
        protected void onPostExecute(Map<String, Object> map) {
            super.onPostExecute(map);
            hideProgressDialog();
            Log.e(TAG, "签订协议响应：" + map.toString());
            if (map != null) {
                if (UtilCommon.isSuccessful(map)) {
                    List<Map<String, String>> listDatas =
                            (ArrayList<Map<String, String>>) map.get("DATAS");
                } else {
                    showToast("签订协议失败：" + map.toString());
                }
                // After any reply, success or failure, the signing query runs again, so the popup
                // returns while agreements remain unsigned.
                getValidContract();
            } else {
                Log.e(TAG, "签订协议异常" + map);
            }
        }
    }

    /**
     * 获取签订协议的 Token
     */
    private class AddTokenSignValidAgreementTask extends
            AsyncTask<Void, Void, Map<String, Object>> {

        /**
         * Shows mProgressDialog, then requests a token through CommonAdapter. With a TOKEN in a
         * successful reply, SignValidContractAsyncTask takes over and hides the dialog when done.
         * Otherwise the reply goes to the error handler and the dialog is hidden here.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("SIGNATURE", ATradeApp.SIGNATURE);
            return new CommonAdapter(GlobalConfig.REQUEST_ADDRESS)
                    .getToken(map);
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            if (UtilCommon.isSuccessful(result) &&
                    result.containsKey("TOKEN")) {
                new SignValidContractAsyncTask().execute(result.get(
                        "TOKEN").toString());
            } else {
                mUtilHandleErrorMsg.setCallback(null, mContext,
                        result, true);
                hideProgressDialog();
            }
        }
    }


    /**
     * 未解除协议查询异步任务
     */
    private class GetExpireContractAsyncTask extends
            AsyncTask<Void, Void, Map<String, Object>> {

        /**
         * Queries agreements awaiting release with the same fields and blanks as the signing
         * query.
         */
        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            Map<String, Object> resultMap = new HashMap<String, Object>();
            Map<String, String> map = new HashMap<String, String>();
            try {
                TwTradeAdapter tTradeAdapter = new TwTradeAdapter();
                map.put("TRADERID", ATradeApp.TRADE_USER_INFO
                        .getTraderId());
                map.put("TRADEPWD", ATradeApp.TRADE_USER_INFO
                        .getPwdIndex());
                map.put("SIGNATURE", ATradeApp.SIGNATURE);
                map.put("SESSIONID", ATradeApp.TRADE_USER_INFO
                        .getSessionID());
                map.put("SUBNO", "");
                map.put("WAREID", "");
                map.put("BUYORSAL", "");
                map.put("FDATE", ATradeApp.ATRADE_FDATE);
                map.put("QUERYNO", "");
                resultMap = tTradeAdapter.getExpireContract(map);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultMap;
        }

        @Override
        protected void onPostExecute(Map<String, Object> map) {
            super.onPostExecute(map);
            Log.e(TAG, "未解除协议查询响应：" + map.toString());
            if (map != null) {
                if (UtilCommon.isSuccessful(map)) {
                    List<Map<String, String>> listDatas =
                            (ArrayList<Map<String, String>>) map
                                    .get("DATAS");
                    if (listDatas.size() > 0) {
                        Log.e(TAG, "未解除协议书数量：" + listDatas.size());
                        // The reply's list replaces mListExpireContract before the popup's adapter
                        // is built over it.
                        mListExpireContract = listDatas;
                        popupExpireContract();
                    } else {
                        // With nothing awaiting release, the chain moves on to the signing check.
                        getValidContract();
                        Log.e(TAG, "未解除协议书数量为空");
                    }
                } else {
                    Log.e(TAG, "获取未解除协议书失败");
                }
            } else {
                Log.e(TAG, "获取未解除协议查询响应异常" + map);
            }
        }
    }

    /**
     * 签订解除协议异步任务
     */
    private class SignExpireContractAsyncTask extends
            AsyncTask<String, Void, Map<String, Object>> {

        /**
         * Sends the release request with the token passed as the first execute argument.
         */
        @Override
        protected Map<String, Object> doInBackground(String... params) {
            Map<String, Object> resultMap = new HashMap<String, Object>();
            Map<String, String> map = new HashMap<String, String>();
            try {
                TwTradeAdapter tTradeAdapter = new TwTradeAdapter();
                map.put("TRADERID", ATradeApp.TRADE_USER_INFO
                        .getTraderId());
                map.put("TRADEPWD", ATradeApp.TRADE_USER_INFO
                        .getPwdIndex());
                map.put("SIGNATURE", ATradeApp.SIGNATURE);
                map.put("SESSIONID", ATradeApp.TRADE_USER_INFO
                        .getSessionID());
                map.put("TOKEN", params[0]);
                resultMap = tTradeAdapter.signExpireContract(map);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultMap;
        }

        /**
         * Hides mProgressDialog and shows the reply on failure. Unlike the signing task, it does
         * not query again, so the chain ends here after a release.
         */
        @Override
        protected void onPostExecute(Map<String, Object> map) {
            super.onPostExecute(map);
            hideProgressDialog();
            Log.e(TAG, "签订解除协议响应：" + map.toString());
            if (map != null) {
                if (UtilCommon.isSuccessful(map)) {
                    List<Map<String, String>> listDatas =
                            (ArrayList<Map<String, String>>) map.get("DATAS");
                } else {
                    showToast("签订解除协议失败：" + map.toString());
                }
            } else {
                Log.e(TAG, "签订解除协议异常" + map);
            }
        }
    }

    /**
     * 获取签订解除协议的 Token
     */
    private class AddTokenSignExpireAgreementTask extends
            AsyncTask<Void, Void, Map<String, Object>> {

        /**
         * Same token step as for signing, but hands the token to SignExpireContractAsyncTask.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("SIGNATURE", ATradeApp.SIGNATURE);
            return new CommonAdapter(GlobalConfig.REQUEST_ADDRESS)
                    .getToken(map);
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            if (UtilCommon.isSuccessful(result) &&
                    result.containsKey("TOKEN")) {
                new SignExpireContractAsyncTask().execute(result.get(
                        "TOKEN").toString());
            } else {
                mUtilHandleErrorMsg.setCallback(null, mContext,
                        result, true);
                hideProgressDialog();
            }
        }
    }

    /**
     * Funds query run by the five-second poll through startGetFundsDetail. Its result fills the
     * AKY and DHYK labels.
     */
    private class GetFundsDetailTask extends
            AsyncTask<String, Void, Map<String, Object>> {
        @Override
        protected Map<String, Object> doInBackground(String... params) {
            Map<String, Object> resultMap = new HashMap<String, Object>();
            TwTradeAdapter tTradeAdapter = new TwTradeAdapter();
            Map<String, String> map = new HashMap<String, String>();
            // 填入用户信息
            if (ATradeApp.TRADE_USER_INFO != null) {
                // Trader fields are sent only when the shared user info exists. The signature is
                // always sent.
                map.put("TRADERID",
                        ATradeApp.TRADE_USER_INFO.getTraderId());
                map.put("TRADEPWD",
                        ATradeApp.TRADE_USER_INFO.getPwdIndex());
                map.put("SESSIONID",
                        ATradeApp.TRADE_USER_INFO.getSessionID());
            }
            map.put("SIGNATURE", ATradeApp.SIGNATURE);
            try {
                resultMap = tTradeAdapter.getFundsDetails(map);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A failed call or null result becomes an empty map, so onPostExecute always receives
            // a map.
            if (resultMap == null) {
                resultMap = new HashMap<String, Object>();
            }
            return resultMap;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            try {
                if (UtilCommon.isSuccessful(result)) {
                    // 获取list
                    List<Map<String, String>> listMaps = (List<Map<String, String>>) result.get("DATAS");
                    if (listMaps != null && listMaps.size() > 0) {
                        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
                        // 只有一组数据
                        Map<String, String> map = listMaps.get(0);
                        // Example: an AKY of "12345.6" formats as "12,345.60", the comma is
                        // removed to give "12345.60", and that string goes through
                        // UtilNumber.numBigDecimaStr with 1.
                        DecimalFormat df = new DecimalFormat("#,##0.00");

                        if (map.containsKey("AKY")) {
                            mTvAKY.setText(UtilNumber.numBigDecimaStr(df.format(Double.valueOf(map.get("AKY").toString())).replace(",", ""), 1));
                        }
                        if (map.containsKey("DHYK")) {
                            mTvAbleOutMoney.setText(UtilNumber.numBigDecimaStr(df.format(Double.valueOf(map.get("DHYK").toString())).replace(",", ""), 1));
                        }

                    }
                } else {
                    // 错误信息
                    mUtilHandleErrorMsg.setCallback(null,
                            getActivity(), result, true);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 下单异步任务，获取Token
     */
    private class TokenTask extends
            AsyncTask<Void, Void, Map<String, Object>> {
        /**
         * Requests a token with only the signature. An exception leaves an empty map, which
         * onPostExecute treats as a network error.
         */
        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            Map<String, Object> result = new HashMap<String, Object>();
            Map<String, String> map = new HashMap<String, String>();
            map.put("SIGNATURE", ATradeApp.SIGNATURE);
            CommonAdapter commonAdapter = new CommonAdapter(
                    GlobalConfig.REQUEST_ADDRESS);
            try {
                result = commonAdapter.getToken(map);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Map<String, Object> map) {

            // The order is built from the screen when the token arrives, not when it was
            // confirmed: the price and quantity fields, mStrOpeanflat, direction as B or S, and
            // the ware from UserInfo's current ware id.
            if (map != null && map.size() > 0
                    && map.containsKey("TOKEN")) {
                // 下单
                UserInfo mUserInfo = ATradeApp.TRADE_USER_INFO;
                Map<String, String> mapOrder = new HashMap<String, String>();
                mapOrder.put("TRADERID",
                        mUserInfo.getTraderId());
                mapOrder.put("TRADEPWD",
                        mUserInfo.getPwdIndex());
                mapOrder.put("WAREID",
                        mUserInfo.getCurrentWareId());
                mapOrder.put("PRICE", mTradeLayoutPriceInput
                        .getText().toString().trim());
                mapOrder.put("NUM", mTradeLayoutNumInput
                        .getText().toString().trim());
                mapOrder.put("OPENFLAT", mStrOpeanflat);
                mapOrder.put("BUYORSAL", mIntBuyOrSale == 0 ? "B"
                        : "S");
                mapOrder.put("DBTYPE", "0");
                mapOrder.put("SIGNATURE", ATradeApp.SIGNATURE);
                // For trader level "1", SUBNO is the trader id plus the customer number, with a
                // one-character number padded by a leading "0". Example: trader id T with "7"
                // gives T07, with "12" gives T12, and with an empty field just T. Other levels
                // always send the trader id.
                if ("1".equals(TWFragTradeOrder.this.mUserInfo.getTraderLevel())) {
                    if ("".equals(mTradeCustomerNum.getText().toString().trim())) {
                        mapOrder.put("SUBNO", TWFragTradeOrder.this.mUserInfo.getTraderId());
                    } else if (mTradeCustomerNum.getText().toString().length() == 1) {
                        mapOrder.put("SUBNO", TWFragTradeOrder.this.mUserInfo.getTraderId() + "0"
                                + mTradeCustomerNum.getText().toString().trim());

                    } else {
                        mapOrder.put("SUBNO", TWFragTradeOrder.this.mUserInfo.getTraderId()
                                + mTradeCustomerNum.getText().toString().trim());
                    }
                } else {
                    mapOrder.put("SUBNO", TWFragTradeOrder.this.mUserInfo.getTraderId());
                }

                mapOrder.put("TOKEN", map.get(
                        "TOKEN").toString());
                mapOrder.put("SESSIONID",
                        mUserInfo.getSessionID());
                // The reply returns to handleMsg as PLACE_AN_ORDER, where mDialogPro is dismissed
                // and the screen is refreshed.
                mTradeHelper.placeAnOrder(mapOrder);
            } else {
                showToast("网络错误！");
            }
            super.onPostExecute(map);
        }
    }

}
