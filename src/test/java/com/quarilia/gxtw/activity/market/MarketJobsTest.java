package com.quarilia.gxtw.activity.market;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quarilia.commons.socket.service.BackService;
import com.quarilia.commons.widget.pricelistview.WigPriceListViewBase;
import com.quarilia.commons.widget.pricelistview.entity.EntyMarket;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.AppTestBase;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.trade.TWAtyTradeLogin;
import com.quarilia.third.achartengine.MyGraphicalView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import stubserver.MarketCodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 16-18: the quote boards, the live quotes pushed over the socket, and the time-sharing / K-line chart. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp")
public class MarketJobsTest extends AppTestBase {

	/** The quotes screen's page of that class (the pager keeps all its pages). */
	static <T extends Fragment> T page(TWAtyQuotation q, Class<T> cls) {
		for (Fragment f : q.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return cls.cast(f);
			}
		}
		return null;
	}

	/** The tab titles of a sliding tab strip. */
	static String tabs(Activity a, int id) {
		ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(id)).getChildAt(0);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < strip.getChildCount(); i++) {
			sb.append(i == 0 ? "" : ",").append(((TextView) strip.getChildAt(i)).getText());
		}
		return sb.toString();
	}

	static void tab(Activity a, int id, int index) {
		((ViewGroup) ((ViewGroup) a.findViewById(id)).getChildAt(0)).getChildAt(index).performClick();
	}

	/** The board rows the visible list shows: "code price change" each. */
	static String rows(ListView list) {
		ListAdapter ad = board(list);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ad.getCount(); i++) {
			View row = ad.getView(i, null, list);
			sb.append(i == 0 ? "" : "|").append(text(row, R.id.tv_tw_code)).append(' ').append(text(row, R.id.tv_tw_price))
					.append(' ').append(text(row, R.id.tv_tw_zd));
		}
		return sb.toString();
	}

	/** The board's own adapter (the pull-to-refresh list wraps it with its indicators). */
	static ListAdapter board(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Lets bindService reach the real quote service, as the system binds it. */
	static void bindQuoteService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent i = new Intent(app, BackService.class).putExtra("HOST", ATradeApp.PUSH_SERVER);
		BackService s = Robolectric.buildService(BackService.class, i).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackService.class), s.onBind(i));
	}

	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** Taps row k of the live price list (rows and header sized as the list sizes them: 15dp text). */
	static void tapRow(View list, int k) {
		float dp = list.getResources().getDisplayMetrics().density;
		Paint p = new Paint();
		p.setTextSize((int) (15 * dp));
		int rowHeight = (int) ((int) (p.descent() - p.ascent()) * 1.5);
		int header = rowHeight + 1 + (int) (4 * dp), row = rowHeight + 1 + (int) (15 * dp);
		touch(list, MotionEvent.ACTION_DOWN, 20 * dp, header + row * k + row / 2);
		touch(list, MotionEvent.ACTION_UP, 20 * dp, header + row * k + row / 2);
	}

	/** Draws the chart as its surface shows it (a chart takes drags once it has been drawn). */
	static void show(MyGraphicalView v) {
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** From the start: member login (a bound trade id shows the live tab), 行情, the live list; returns its page. */
	static TWFragmentLiuMarket liveList() {
		Activity news = startApp();
		bindQuoteService();
		Activity mine = loginMember(news, "zhangsan", "abc123");
		menu(mine, 1);
		TWAtyQuotation q = follow(TWAtyQuotation.class);
		assertEquals("现货,交货合同,期货,产区,国际", tabs(q, R.id.indicator));
		final TWFragmentLiuMarket live = page(q, TWFragmentLiuMarket.class);
		waitFor("live list", () -> live.mEntyMarketList != null);
		return live;
	}

	/** The live list's row k tapped: the chart of that ware, its quote and time line loaded. */
	static AtyTimesharingKLine chart(TWFragmentLiuMarket live, int k) {
		tapRow(live.getView().findViewById(R.id.pricelistview), k);
		final AtyTimesharingKLine chart = follow(AtyTimesharingKLine.class);
		final MyGraphicalView price = (MyGraphicalView) chart.findViewById(R.id.chart);
		waitFor("quote and time line", () -> !text(chart.getWindow().getDecorView(), R.id.txt_high_price).isEmpty()
				&& price.mListMap != null && !price.mListMap.isEmpty());
		return chart;
	}

	@Test
	public void quoteBoards() {
		Activity news = startApp();
		menu(news, 1);
		TWAtyQuotation q = follow(TWAtyQuotation.class);
		// no trade id bound: no live tab
		assertEquals("交货合同,期货,产区,国际", tabs(q, R.id.indicator));
		final ListView list = (ListView) page(q, TWFragmentMarketsList.class).getView().findViewById(android.R.id.list);
		waitFor("board", () -> board(list).getCount() == 4);
		assertEquals("交货合同 价格（元/吨） 涨跌|白糖1701 5230 +30|白糖1703 5280 -20|白糖1705 5400 --", rows(list));
		// rises red, falls green, no change plain
		int[] colours = new int[3];
		for (int i = 0; i < 3; i++) {
			colours[i] = ((TextView) board(list).getView(i + 1, null, list).findViewById(R.id.tv_tw_zd)).getCurrentTextColor();
		}
		assertEquals(q.getResources().getColor(R.color.tw_red), colours[0]);
		assertEquals(q.getResources().getColor(R.color.tw_green), colours[1]);
		assertEquals(q.getResources().getColor(R.color.tw_content), colours[2]);
		// a trade moves the contract's price: the next poll shows it, highlighted
		MarketCodes.trade("SR703", "5310", 3);
		waitFor("moved price", () -> rows(list).contains("白糖1703 5310 +10"));
		assertEquals("true", ((Map<?, ?>) board(list).getItem(2)).get("IS_HIGH_LIGHT"));
	}

	@Test
	public void worldBoardGroupsRowsUnderRegionHeaders() {
		Activity news = startApp();
		menu(news, 1);
		TWAtyQuotation q = follow(TWAtyQuotation.class);
		tab(q, R.id.indicator, 3);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		TWFragmentMarketsList world = null;
		for (Fragment f : q.getSupportFragmentManager().getFragments()) {
			if (f instanceof TWFragmentMarketsList && f.getUserVisibleHint()) {
				world = (TWFragmentMarketsList) f;
			}
		}
		final ListView list = (ListView) world.getView().findViewById(android.R.id.list);
		waitFor("world board", () -> board(list).getCount() > 0);
		assertEquals("纽约 价格（美分/磅） 涨跌|原糖1703 19.52 -0.12|原糖1705 19.31 -0.08|伦敦 价格（美元/吨） 涨跌"
				+ "|白糖1703 533.40 +4.10|白糖1705 529.80 +2.60|东京 价格（美分/磅） 涨跌|原糖1701 18.90 --", rows(list));
		assertEquals("伦敦", ((Map<?, ?>) board(list).getItem(4)).get("HEADER"));
	}

	@Test
	public void liveQuotesUpdateFromThePushedFrames() {
		TWFragmentLiuMarket live = liveList();
		List<EntyMarket> rows = live.mEntyMarketList.getmMarketList();
		assertEquals(3, rows.size());
		assertEquals("SR701 白糖1701 5230 5200", rows.get(0).getWareID() + " " + rows.get(0).getWareName() + " "
				+ rows.get(0).getMarketMap().get("NEWPRICE") + " " + rows.get(0).getMarketMap().get("SETPRICE"));
		// rises red, falls green against the settle price
		int red = live.getResources().getColor(R.color.red), green = live.getResources().getColor(R.color.green);
		assertEquals(red, (int) rows.get(0).getFontColorMap().get("NEWPRICE"));
		assertEquals(green, (int) rows.get(1).getFontColorMap().get("NEWPRICE"));
		// a trade is pushed in a frame: the row takes the new quote, its changed price on red
		MarketCodes.trade("SR703", "5320", 4);
		waitFor("pushed price", () -> "5320".equals(live.mEntyMarketList.getmMarketList().get(1).getMarketMap().get("NEWPRICE")));
		EntyMarket sr703 = live.mEntyMarketList.getmMarketList().get(1);
		assertEquals("20 644 白糖1703", sr703.getMarketMap().get("RAISELOSE") + " " + sr703.getMarketMap().get("CONTNUM") + " "
				+ sr703.getMarketMap().get("WARENAME"));
		assertEquals(red, (int) sr703.getBgColorMap().get("NEWPRICE"));
	}

	@Test
	public void aShorterListArrivingWhileScrolledDownShowsItsRows() {
		TWFragmentLiuMarket live = liveList();
		View list = live.mWigPListView;
		List<EntyMarket> rows = live.mEntyMarketList.getmMarketList();
		for (int i = 3; i < 30; i++) {
			rows.add(rows.get(i % 3));
		}
		live.mWigPListView.setDatasRefreshUI(live.mEntyMarketList, live.mOrder);
		// a long drag up scrolls the 30 rows to their end
		touch(list, MotionEvent.ACTION_DOWN, 100, 500);
		for (int y = 480; y > 0; y -= 20) {
			touch(list, MotionEvent.ACTION_MOVE, 100, y);
		}
		touch(list, MotionEvent.ACTION_UP, 100, 20);
		// the next data has the 3 rows again: the top row is the first ware's
		rows.subList(3, rows.size()).clear();
		live.mWigPListView.setDatasRefreshUI(live.mEntyMarketList, live.mOrder);
		assertEquals("SR701", text(chart(live, 0).getWindow().getDecorView(), R.id.txtName));
	}

	@Test
	public void closingTheQuotesScreenEndsItsListsDrawThread() throws Exception {
		bindQuoteService();
		menu(loginMember(startApp(), "zhangsan", "abc123"), 1);
		ActivityController<TWAtyQuotation> quotes = build(TWAtyQuotation.class, nextStarted(TWAtyQuotation.class));
		Field f = WigPriceListViewBase.class.getDeclaredField("mRefreshListThread");
		f.setAccessible(true);
		Thread draw = (Thread) f.get(quotes.get().findViewById(R.id.pricelistview));
		quotes.pause().stop().destroy();
		draw.join(5000);
		assertFalse(draw.isAlive());
	}

	@Test
	public void chartShowsTheTimeLineThenKLines() {
		AtyTimesharingKLine chart = chart(liveList(), 0);
		View d = chart.getWindow().getDecorView();
		assertEquals("白糖1701 SR701 5230.0 5250.0 5190.0 5232 5228", text(d, R.id.txtTitle) + " " + text(d, R.id.txtName) + " "
				+ text(d, R.id.newpriceTxtView) + " " + text(d, R.id.txt_high_price) + " " + text(d, R.id.txt_low_price) + " "
				+ text(d, R.id.txt_mi_sal_price1) + " " + text(d, R.id.txt_mi_buy_price1));
		final MyGraphicalView price = (MyGraphicalView) chart.findViewById(R.id.chart);
		List<Map<String, String>> minutes = price.mListMap;
		assertEquals("09:01 5210", minutes.get(0).get("HQTIME") + " " + minutes.get(0).get("NEWPRICE"));
		assertEquals("5230", minutes.get(minutes.size() - 1).get("NEWPRICE"));
		// 日线: the newest 150 day bars, today's last
		tab(chart, R.id.tab, 6);
		waitFor("day bars", () -> price.mListMap.size() == 150);
		Map<String, String> today = price.mListMap.get(149);
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()) + " 5210 5230 5250 5190",
				today.get("HQTIME") + " " + today.get("OPENPRICE") + " " + today.get("CLOSEPRICE") + " " + today.get("HIGHPRICE") + " "
						+ today.get("LOWPRICE"));
		assertEquals(150, ((MyGraphicalView) chart.findViewById(R.id.chartNum)).mListMap.size());
		// the next ware of the list, its day bars
		click(chart, R.id.imgViewRight);
		waitFor("next ware", () -> "白糖1703".equals(text(d, R.id.txtTitle)) && price.mListMap.size() > 149
				&& "5280".equals(price.mListMap.get(149).get("CLOSEPRICE")));
		assertEquals("5280.0", text(d, R.id.newpriceTxtView));
	}

	@Test
	public void draggingKLinesBackLoadsOlderPagesUntilAnEmptyPageStartsOver() {
		AtyTimesharingKLine chart = chart(liveList(), 0);
		tab(chart, R.id.tab, 6);
		final MyGraphicalView price = (MyGraphicalView) chart.findViewById(R.id.chart);
		waitFor("day bars", () -> price.mListMap.size() == 150);
		String newest = price.mListMap.get(149).get("HQTIME");
		// 301 day bars: pages 2 and 3 hold the older ones, page 4 is empty
		int[] sizes = { 200, 200, 0 };
		for (final int size : sizes) {
			final String first = price.mListMap.isEmpty() ? "" : price.mListMap.get(0).get("HQTIME");
			show(price);
			advance(1100);
			touch(price, MotionEvent.ACTION_DOWN, 60, 100);
			for (int x = 60; x < 60 + 40 * 30; x += 40) {
				touch(price, MotionEvent.ACTION_MOVE, x, 100);
			}
			touch(price, MotionEvent.ACTION_UP, 60 + 40 * 30, 100);
			waitFor("page " + size, () -> price.mListMap.size() == size && (size == 0 || !first.equals(price.mListMap.get(0).get("HQTIME"))));
		}
		// the empty page went back to page 1: the next refresh shows the newest bars again
		waitFor("newest bars", () -> price.mListMap.size() == 150);
		assertEquals(newest, price.mListMap.get(149).get("HQTIME"));
	}

	@Test
	public void placeOrderWithoutTradeLoginOpensTradeLogin() {
		AtyTimesharingKLine chart = chart(liveList(), 2);
		assertEquals("SR705", text(chart.getWindow().getDecorView(), R.id.txtName));
		click(chart, R.id.tv_place_order);
		nextStarted(TWAtyTradeLogin.class);
		assertTrue(chart.isFinishing());
	}
}
