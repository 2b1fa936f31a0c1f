/*
 * Runs trade-server queries and order placement on worker threads and hands each result back
 * through the Handler given to the constructor. Each public request method queues a Runnable on
 * one shared static pool. The Runnable builds a string parameter map, mostly from the logged-in
 * user held in ATradeApp, and calls a TwTradeAdapter or MarketsAdapter method. It then sends a
 * Message whose what field names the request and whose obj carries the result, so the receiver
 * tells requests apart only by what. Two methods build placeholder depth rows locally without any
 * request.
 */
package com.quarilia.gxtw.activity;

import android.os.Handler;
import android.os.Message;

import com.quarilia.commons.base.log.Log;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.activity.market.MarketsAdapter;
import com.quarilia.gxtw.activity.trade.TwTradeAdapter;
import com.quarilia.gxtw.commons.constants.ConstantsJqTrade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 交易业务助手类
 */
public class TwTradeHelper implements ConstantsJqTrade {
    private static final String TAG = "TradeHelper";

    // 线程池
    public static ExecutorService execTradeHelperPool = Executors.newFixedThreadPool(4);

    /**
     * HANDLER
     */
    private Handler mHandler;


    /**
     * The handler decides where results arrive: messages are delivered on the thread of its
     * Looper, so a handler made on the UI thread receives them there.
     */
    public TwTradeHelper(Handler mHandler) {
        this.mHandler = mHandler;
    }


    /**
     * 获取交易商品列表
     */
    public void getAllTradeWares() {
        execTradeHelperPool.execute(new Runnable() {

            @Override
            public void run() {
                // Obtaining the message from this handler already sets it as the target, which is
                // why sendToTarget below needs no handler argument.
                Message msg = mHandler.obtainMessage();
                msg.what = SEARCH_ALL_KINDS;

                // Starts as an empty map so that a failed request still delivers a non-null, empty
                // obj instead of no message at all.
                Map<String, Object> map = new HashMap<String, Object>();
                TwTradeAdapter adapter = new TwTradeAdapter();

                // ---组装post信息
                Map<String, String> params = new HashMap<String, String>();
                params.put("TRADERID", ATradeApp.TRADE_USER_INFO.getTraderId());
                params.put("TRADEPWD", ATradeApp.TRADE_USER_INFO.getPwdIndex());
                params.put("SIGNATURE", ATradeApp.SIGNATURE);

                try {
                    // ---发送交易商品查询请求，并获取返回结果
                    map = adapter.getAllProducts(params);

                } catch (Exception e) {
                    // The exception is swallowed and the message is still sent, so the receiver
                    // has to treat an empty map under SEARCH_ALL_KINDS as the failure case.
                    e.printStackTrace();
                }
                msg.obj = map;
                msg.sendToTarget();
            }

        });
    }

    /**
     * 获取交易商品实时信息
     */
    public void getSingleWareInfo(String wareId) {
        // submit is used here instead of execute; the returned Future is discarded, and the task
        // catches its own exceptions.
        execTradeHelperPool.submit(new TaskGetSingleWareInfo(wareId));

    }

    /**
     * 获取委托信息列表
     *
     * @param pageNum
     * @param buyOrSale
     */
    public void getOrderListInfo(int pageNum, int buyOrSale) {
        // Both values are captured in the task when it is queued, so later calls with another page
        // cannot change a request that is already waiting.
        execTradeHelperPool.execute(new TaskGetOrderListInfo(pageNum, buyOrSale));
    }

    /**
     * 下单
     *
     * @param params
     */
    public void placeAnOrder(Map<String, String> params) {
        execTradeHelperPool.execute(new TaskPlaceAnOrder(params));
    }

    /**
     * 得到空买单3档信息
     *
     * @return
     */
    public ArrayList<Map<String, Object>> getNullBuyThreeSpeed() {
        // The loop runs only for i = 1, so the list holds one row named 采购, with price and
        // quantity stored as the strings "0".
        ArrayList<Map<String, Object>> arrayList = new ArrayList<Map<String, Object>>();
        for (int i = 1; i <= 1; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("NAME", "采购");
            map.put("PRICE", "0");
            map.put("QTY", "0");
            arrayList.add(map);
        }
        return arrayList;
    }

    /**
     * 得到空卖单3档信息
     *
     * @return
     */
    public ArrayList<Map<String, Object>> getNullSaleThreeSpeed() {
        ArrayList<Map<String, Object>> arrayList = new ArrayList<Map<String, Object>>();
        // Counting down from 1 while i > 0 also runs once, giving a single 销售 row with string
        // zeros.
        for (int i = 1; i > 0; i--) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("NAME", "销售");
            map.put("PRICE", "0");
            map.put("QTY", "0");
            arrayList.add(map);
        }
        return arrayList;
    }


    public void getWare3Speed(String wareId) {
        execTradeHelperPool.execute(new TaskGetWare3Speed(wareId));
    }

    /**
     * 获取五档买卖盘信息
     */

    private class TaskGetWare3Speed implements Runnable {
        private String wareId;

        public TaskGetWare3Speed(String wareId) {
            this.wareId = wareId;
        }

        @Override
        public void run() {
            Message msg = mHandler.obtainMessage();
            msg.what = SEARCH_5Speed_LIST;

            MarketsAdapter adapter = new MarketsAdapter();
            // ---组装post信息
            Map<String, String> params = new HashMap<String, String>();
            // Only the ware id is sent; unlike the trade queries, no trader id, session or
            // signature goes with this market request.
            params.put("WAREID", wareId);
            try {
                // No empty-map default exists in this task: if getStock5Records throws, obj stays
                // null and the message is still sent, so the receiver must accept a null obj under
                // SEARCH_5Speed_LIST.
                msg.obj = adapter.getStock5Records(params);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "获取品种三档行情发生异常" + e.getMessage());
            }
            msg.sendToTarget();
        }
    }

    /**
     * 下单
     */
    private class TaskPlaceAnOrder implements Runnable {

        /**
         * The caller's map is kept by reference and read later on a worker thread, so changing it
         * after placeAnOrder returns can change the order that is sent.
         */
        private Map<String, String> params;

        public TaskPlaceAnOrder(Map<String, String> params) {
            this.params = params;
        }


        @Override
        public void run() {
            Message msg = mHandler.obtainMessage();
            msg.what = PLACE_AN_ORDER;

            Map<String, Object> map = new HashMap<String, Object>();
            TwTradeAdapter adapter = new TwTradeAdapter();
            try {
                map = adapter.placeAnOrder(params);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "下单发生异常" + e.getMessage());

            }
            msg.obj = map;
            msg.sendToTarget();
        }
    }

    /**
     * 获取单一商品详细信息
     */
    private class TaskGetSingleWareInfo implements Runnable {
        private String wareId;

        public TaskGetSingleWareInfo(String wareId) {
            this.wareId = wareId;
        }

        @Override
        public void run() {
            Message msg = mHandler.obtainMessage();
            msg.what = SEARCH_SINGLE_WARE_INFO;

            Map<String, Object> map = new HashMap<String, Object>();
            TwTradeAdapter adapter = new TwTradeAdapter();

            // ---组装post信息
            Map<String, String> params = new HashMap<String, String>();
            params.put("TRADERID", ATradeApp.TRADE_USER_INFO.getTraderId());
            params.put("TRADEPWD", ATradeApp.TRADE_USER_INFO.getPwdIndex());
            params.put("WAREID", wareId);
            params.put("SIGNATURE", ATradeApp.SIGNATURE);
            // Beyond the credentials sent for the product list, this query also carries the
            // session id and the ware id.
            params.put("SESSIONID", ATradeApp.TRADE_USER_INFO.getSessionID());

            // ---发送单一商品查询请求，并获取返回结果
            try {
                map = adapter.getSpecialProduct(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 未发生异常时返回结果也可能为空
            if (map == null) {
                map = new HashMap<String, Object>();
            }

            msg.obj = map;
            msg.sendToTarget();
        }
    }

    /**
     * 获取委托列表
     */
    private class TaskGetOrderListInfo implements Runnable {
        private int page; // 页号（用以分页）
        private int mIntBuyOrSale; // 委托买卖标记（买or卖or全部）

        public TaskGetOrderListInfo(int pageNum, int intBuyOrSale) {
            this.page = pageNum;
            this.mIntBuyOrSale = intBuyOrSale;
        }

        @Override
        public void run() {

            Message msg = mHandler.obtainMessage();
            msg.what = GET_NOT_YET_ORDERS;

            TwTradeAdapter adapter = new TwTradeAdapter();
            Map<String, Object> map = new HashMap<String, Object>();
            // ---组装post信息
            Map<String, String> params = new HashMap<String, String>();
            params.put("TRADERID", ATradeApp.TRADE_USER_INFO.getTraderId());
            params.put("TRADEPWD", ATradeApp.TRADE_USER_INFO.getPwdIndex());
            params.put("PAGE", page + "");
            // The row count per page is fixed at 3000, while the page index comes from the caller.
            params.put("ROWS", "3000");
            params.put("BUYORSAL", "");
            params.put("SESSIONID", ATradeApp.TRADE_USER_INFO.getSessionID());
            params.put("SIGNATURE", ATradeApp.SIGNATURE);
            // ---发送委托列表查询请求，并获取返回结果
            try {
                map = adapter.getOrderListInfo(params);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "未成交信息查询异常");
            }
            // If the query throws, obj is the empty map created above and the message still goes
            // out under GET_NOT_YET_ORDERS.
            msg.obj = map;
            msg.sendToTarget();
        }
    }

}
