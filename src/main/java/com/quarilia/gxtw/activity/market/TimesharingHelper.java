/*
 * Fetches market data for one ware on a static pool of five threads shared by every instance. Each
 * public request method queues one Runnable. The Runnable calls a market or trade adapter and
 * posts the resulting map as Message.obj to the Handler given to the constructor, tagged with a
 * what code such as TIMETREND_MSG, KLINE_MSG or SEARCH_5Speed_LIST. Adapter exceptions are logged
 * and the message is usually still sent, with an empty map or a null obj. The time-line task first
 * needs the ware's trading-time sections, which are kept in ATradeApp.mMAapWareTradeTimes under
 * the key ATRADE_PATTERN + "-" + wareId. The getNull methods build zero-filled order-book rows
 * with no network call.
 */
package com.quarilia.gxtw.activity.market;

import android.os.Handler;
import android.os.Message;

import com.quarilia.commons.GlobalConfig;
import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.list.UtilList;
import com.quarilia.data.CommonAdapter;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.activity.market.constants.Constants;
import com.quarilia.gxtw.activity.trade.TwTradeAdapter;
import com.quarilia.gxtw.commons.constants.ConstantsJqTrade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TimesharingHelper implements ConstantsJqTrade, Constants {
	private static final String TAG = "TimesharingHelper";
	private Handler mHandler;
	private MarketsAdapter mAdapter;
    /**
     * Callers pass an index into this array, not the code itself; for example,
     * getKLine2SendMsg(id, 6, page) requests "C". An index outside 0..8 throws inside
     * TaskKLIne.run, which is caught, so KLINE_MSG goes out with a null obj.
     */
    public static String[] mKType = new String[]{"EE","E","F","H","A","B","C","D","G"};//EE分时图 E1分钟 F5分钟 H10分钟 A30分钟 B60分钟 C日线 D周线 G月线
	/**
	 * Sent to the server as the string "150" through the rows argument of TaskKLIne.
	 */
	public final static int mNum = 150;// K线请求行数
	public static int miDetailCount = 12;
	/**
	 * Static, so requests from all helpers share these five threads and extra tasks wait in the
	 * queue; replies can reach the Handler in a different order from the requests.
	 */
	public static ExecutorService execTimeHelperPool = Executors.newFixedThreadPool(5);

	/**
	 * The handler must be non-null, because every task calls obtainMessage on it from a pool
	 * thread.
	 */
	public TimesharingHelper(Handler handler){
		this.mHandler = handler;
		mAdapter = new MarketsAdapter();
	}

	public void getTimeShar(String wareId){
		execTimeHelperPool.execute(new TaskTimeLine(wareId));//分时图接口
	}
	
	public void getWare5SpeedSingleWareDetail(String wareId){
		execTimeHelperPool.execute(new TaskGet5SpeedAndSingleWareDetail(wareId));//五档和品种信息接口
	}
	public void getSingleWareInfo(String wareId){
		execTimeHelperPool.execute(new TaskGetSingleWareInfo(wareId));
	}
	public void getKLine2SendMsg(String wareId,int kType,String klinePage){
		execTimeHelperPool.execute(new TaskKLIne(wareId,kType,mNum+"",klinePage));
	}


	/**
	 * 空的买五档行情
	 */
	public ArrayList<Map<String, Object>> getNullBuyFiveSpeed(){
		// Builds five placeholder rows named 购1 to 购5, in that order, with PRICE and QTY both set
		// to the string "0".
		ArrayList<Map<String, Object>> listBuyFiveSpeed = new ArrayList<Map<String,Object>>();
		Map<String, Object> mapSub;
		int iMaxPageCount = 5;
		for(int i=1; i<=iMaxPageCount; i++){
			mapSub = new HashMap<String, Object>();
			mapSub.put("NAME", "购"+i);
			mapSub.put("PRICE", "0");
			mapSub.put("QTY", "0");
			listBuyFiveSpeed.add(mapSub);
		}
		return listBuyFiveSpeed;
    }

    /**
     * Counts down, so the list runs 售5, 售4, …, 售1, the reverse of the buy-side placeholder order.
     */
    public ArrayList<Map<String, Object>> getNullSaleFiveSpeed(){
        ArrayList<Map<String, Object>> listSaleFiveSpeed = new ArrayList<Map<String,Object>>();
        Map<String, Object> mapSub;
        int iMaxPageCount = 5;
        for(int i=iMaxPageCount; i>=1; i--){
            mapSub = new HashMap<String, Object>();
            mapSub.put("NAME", "售"+i);
            mapSub.put("PRICE", "0");
            mapSub.put("QTY", "0");
            listSaleFiveSpeed.add(mapSub);
        }
		return listSaleFiveSpeed;
    }

	/**
	 * 获取五档和品种详情接口任务类
	 *
	 */
	private class TaskGet5SpeedAndSingleWareDetail implements Runnable{
		private String wareId;

		public TaskGet5SpeedAndSingleWareDetail(String wareId){
			this.wareId = wareId;
		}
		
		@Override
		public void run() {
			// Two messages are sent one after the other: the order book first, then the ware
			// detail. The detail request starts only after the first message has been posted.
			Message msg = mHandler.obtainMessage(SEARCH_5Speed_LIST);
			Map<String, Object> mapStock5Records = new HashMap<String, Object>();
			Map<String, String> mapParameter = new HashMap<String, String>();
			mapParameter.put("WAREID", wareId);
			try {
				mapStock5Records = mAdapter.getStock5Records(mapParameter);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "4.1、获取品种五档行情发生异常====>"+e.getMessage());
			}
			// Holds an empty map if the call threw, or null if the adapter returned null.
			msg.obj = mapStock5Records;
			msg.sendToTarget();
			
			Message msgDetail = mHandler.obtainMessage(SEARCH_SINGLE_WARE_INFO);
			Map<String, Object> mapDetail = new HashMap<String, Object>();
			Map<String, String> mapPara = new HashMap<String, String>();
			mapPara.put("WAREID", wareId);
			try {
				mapDetail = mAdapter.getSingleKindDetail(mapPara);
			} catch (Exception e) {
				e.printStackTrace();
			}
			msgDetail.obj = mapDetail;
			msgDetail.sendToTarget();
		}
	}
	
	/**
	 * 获取分时主行情，品种交易时间节接口任务类
	 *
	 */
	private class TaskTimeLine implements Runnable{
		private String wareId;

		public TaskTimeLine(String wareId){
			this.wareId = wareId;
		}
		
		@Override
		public void run() {
			List<Map<String, String>> wareTradeTimeList = null;
			// A fetch is needed when the cache map is absent, the key is missing, or the stored
			// value is null; a stored null therefore causes a retry on the next call.
			if(ATradeApp.mMAapWareTradeTimes == null || 
					!ATradeApp.mMAapWareTradeTimes.containsKey(ATradeApp.ATRADE_PATTERN+"-"+wareId)
					|| ATradeApp.mMAapWareTradeTimes.get(ATradeApp.ATRADE_PATTERN+"-"+wareId) == null){
				CommonAdapter adapter = new CommonAdapter(GlobalConfig.REQUEST_ADDRESS);
				try {
					// With no signature the list stays null and null is cached under the key, so
					// the else branch at the end then sends an empty TIMETREND_MSG.
					if(ATradeApp.mAppMode.getSIGNATURE() != null)
					wareTradeTimeList = adapter.getTradingDayList(wareId, ATradeApp.mAppMode.getSIGNATURE());
					// Several pool threads can reach this point at once, so the lazy creation and
					// the put share the class lock.
					synchronized (TimesharingHelper.class) {
						if(ATradeApp.mMAapWareTradeTimes == null)
							ATradeApp.mMAapWareTradeTimes = new HashMap<>();
						ATradeApp.mMAapWareTradeTimes.put(ATradeApp.ATRADE_PATTERN+"-"+wareId, wareTradeTimeList);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.i(TAG, "获取交易时间节发生错误"+e.getMessage());
				}
			}else
				try {
					// Unchecked cast: the cache stores values as plain objects, and a wrong type
					// throws here and is logged.
					wareTradeTimeList = (List<Map<String, String>>)ATradeApp.mMAapWareTradeTimes.get(ATradeApp.ATRADE_PATTERN+"-"+wareId);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "获取缓存交易时间节发生错误"+e.getMessage());
				}
				
			// The time-line is requested only when at least one trading section exists. The
			// sections are stored on mAppMode before the time-line message is posted.
			if(!UtilList.isEmpty(wareTradeTimeList)){
				try {
					// The cast requires an ArrayList. Any other List type throws, the outer catch
					// logs it, and no TIMETREND_MSG is sent.
					ATradeApp.mAppMode.setmTimeTradeingDay((ArrayList) wareTradeTimeList);//设置交易时间节
					Message msg = mHandler.obtainMessage(TIMETREND_MSG);
					Map<String, Object> mapTimeLineList = new HashMap<String, Object>();
					Map<String, String> mapParameter = new HashMap<String, String>();
					mapParameter.put("WAREID", wareId);
					try {
						mapTimeLineList = mAdapter.getTimeLineList(mapParameter);
					} catch (Exception e) {
						e.printStackTrace();
						Log.e(TAG, "获取分时主行情发生异常："+e.getMessage());
					}
					msg.obj = mapTimeLineList;
					msg.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "解析品种交易时间节发生错误："+e.getMessage());
				}
			}else{
				// A message with null obj tells the receiver that no trading sections were
				// available.
				mHandler.obtainMessage(TIMETREND_MSG).sendToTarget();
				Log.e(TAG, "获取品种交易时间节发生错误："+wareTradeTimeList);
			}
		}
	}
	
	
	/**
	 * 获取主行情，K线接口
	 * 	
	 *
	 */
	private class TaskKLIne implements Runnable{
		private String wareId;//品种ID
		private int ktype;//K线类型，mKType的下标
		private String rows;//K线行数
		private String klinePage;//K线页数
		public TaskKLIne(String wareId, int ktype, String rows,String klinePage){
			this.wareId = wareId;
			this.ktype = ktype;
			this.rows = rows;
			this.klinePage = klinePage;
		}
		@Override
		public void run() {
			Message msg = mHandler.obtainMessage(KLINE_MSG);
			Map<String, Object> mapSubAddKLineWareDetail = new HashMap<String, Object>();
			try {
				
				// Both logged durations are measured from this timestamp: one up to the network
				// reply, one up to just before sending.
				long beforeTimme = System.currentTimeMillis();
				Map<String, Object> rtnKline = mAdapter.getKLineList(wareId, mKType[ktype],
						rows, klinePage);
				Log.i(TAG, "3、K线==================>请求网络所需时间："+(System.currentTimeMillis()-beforeTimme));
				mapSubAddKLineWareDetail=rtnKline;
				msg.obj = mapSubAddKLineWareDetail;
				// arg1 carries the mKType index so the receiver can tell which period the data
				// belongs to. It is set only on success; after a failure it stays 0.
				msg.arg1 = ktype;
				Log.i(TAG, "3、K线==================>请求网络到发送UI所需时间："+(System.currentTimeMillis()-beforeTimme));
			} catch (Exception e2) {
				e2.printStackTrace();
				Log.i(TAG, "3、获取K线发生异常");
			}
			msg.sendToTarget();
		}
	}
	
	/**
	 * 获取品种详情接口任务类
	 *
	 */
	private class TaskGetSingleWareInfo implements Runnable{
		private String wareId;
		
		public TaskGetSingleWareInfo(String wareId){
			this.wareId = wareId;
		}
		
		@Override
		public void run() {
			Message msg = mHandler.obtainMessage();
			msg.what = SEARCH_SINGLE_TRADE_WARE_INFO;

			Map<String, Object> map = new HashMap<String, Object>();
			TwTradeAdapter tradeAdapter = new TwTradeAdapter();
			Map<String, String> mapParameters = new HashMap<String, String>();
			// Credentials and session come from the logged-in trader held in
			// ATradeApp.TRADE_USER_INFO.
			mapParameters.put("TRADERID", ATradeApp.TRADE_USER_INFO.getTraderId());
			mapParameters.put("TRADEPWD", ATradeApp.TRADE_USER_INFO.getPwdIndex());
			mapParameters.put("WAREID", wareId);
			mapParameters.put("SIGNATURE", ATradeApp.SIGNATURE);
			mapParameters.put("SESSIONID", ATradeApp.TRADE_USER_INFO.getSessionID());
			try {
				map = tradeAdapter.getSpecialProduct(mapParameters);
				// A null reply is replaced with an empty map so the receiver gets a non-null obj;
				// after an exception the initial empty map is sent instead.
				if(map == null){
					map = new HashMap<String, Object>();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			msg.obj = map;
			msg.sendToTarget();
		}
	}
}
