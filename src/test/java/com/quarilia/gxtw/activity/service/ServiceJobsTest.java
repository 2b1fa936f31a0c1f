package com.quarilia.gxtw.activity.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.AppTestBase;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.mine.TWAtySugarCalculator;
import com.quarilia.gxtw.activity.mine.patternlock.TWConfirmPatternActivity;
import com.quarilia.gxtw.activity.mine.patternlock.util.PatternLockUtils;
import com.quarilia.gxtw.activity.mine.TWAtySugarIndex;
import com.quarilia.gxtw.activity.news.TWAtyKangChen;
import com.quarilia.gxtw.activity.news.TWAtyNews;
import com.quarilia.gxtw.activity.service.funds.TWAtyCompanyFunds;
import com.quarilia.gxtw.activity.service.funds.TWAtyFlatFunds;
import com.quarilia.gxtw.activity.service.funds.TWAtyFunds;
import com.quarilia.gxtw.activity.service.funds.TWAtyGoodFaith;
import com.quarilia.gxtw.activity.service.trade.TWAtyHisDeal;
import com.quarilia.gxtw.activity.service.trade.TWAtyHisDealDetails;
import com.quarilia.gxtw.activity.service.trade.TWAtyOrderDetails;
import com.quarilia.gxtw.activity.service.trade.TWAtyOrderSummary;
import com.quarilia.gxtw.activity.service.trade.TWAtyTrade;
import com.quarilia.third.patternlock.PatternView;
import com.quarilia.third.patternlock.PatternView.Cell;
import com.quarilia.third.pulltorefresh.PullToRefreshListView;
import com.quarilia.third.wheelview.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 59-65: the services hub, its hotline, history deals, order summary and the three kinds of funds. */
public class ServiceJobsTest extends AppTestBase {

	@Before
	public void forgetServiceState() {
		ATradeApp.isActive = false;
		ATradeApp.mListSubType = null;
	}

	/** The member logs in from the app's start and opens the services by their Intent. */
	static TWAtyServices services(String user, String password) {
		TWAtyNews news = startApp();
		loginMember(news, user, password);
		return open(TWAtyServices.class);
	}

	/** Taps the services grid's entry (0 购销, 1 资金, 2 运输, 3 咨询). */
	static void grid(TWAtyServices s, int position) {
		GridView g = (GridView) s.findViewById(R.id.gv_menu_list);
		g.performItemClick(null, position, position);
		idle();
	}

	/** Taps the row of a pull list (data rows start at 1, after the pull header; the pull footer ends the list). */
	static void item(Activity a, int listId, int position) {
		ListView lv = ((PullToRefreshListView) a.findViewById(listId)).getRefreshableView();
		waitFor("row " + position, () -> lv.getAdapter() != null && lv.getCount() - lv.getFooterViewsCount() > position);
		lv.performItemClick(lv.getChildAt(position), position, position);
		idle();
	}

	/** Taps the button of the list's row (data rows start at 1; before they come, child 1 is the pull footer). */
	static void rowButton(Activity a, int listId, int position, int buttonId) {
		ListView lv = ((PullToRefreshListView) a.findViewById(listId)).getRefreshableView();
		waitFor("row " + position, () -> lv.getChildCount() > position && lv.getChildAt(position).findViewById(buttonId) != null);
		click(lv.getChildAt(position), buttonId);
	}

	static void click(View parent, int id) {
		assertTrue(parent.findViewById(id).performClick());
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the screen shows the texts; returns what it shows. */
	static String waitShows(Activity a, String... texts) {
		try {
			waitFor(String.join(", ", texts), () -> {
				String s = screen(a);
				for (String t : texts) {
					if (!s.contains(t)) {
						return false;
					}
				}
				return true;
			});
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + " on:\n" + screen(a));
		}
		return screen(a);
	}

	/** The texts of every row of the pull list, as its adapter draws them. */
	static String rows(Activity a, int listId) {
		ListView lv = ((PullToRefreshListView) a.findViewById(listId)).getRefreshableView();
		StringBuilder sb = new StringBuilder();
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
			collect(lv.getAdapter().getView(i, null, lv), sb);
		}
		return sb.toString();
	}

	/** Waits until the rows of the pull list show the texts; returns them. */
	static String waitRows(Activity a, int listId, String... texts) {
		try {
			waitFor(String.join(", ", texts), () -> {
				String s = rows(a, listId);
				for (String t : texts) {
					if (!s.contains(t)) {
						return false;
					}
				}
				return true;
			});
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + " on:\n" + rows(a, listId));
		}
		return rows(a, listId);
	}

	/** Scrolls the pull list to its end and drags it up past the indicator: the next page is asked for. */
	public static void pullUp(Activity a, int listId) {
		PullToRefreshListView p = (PullToRefreshListView) a.findViewById(listId);
		ListView lv = p.getRefreshableView();
		for (int i = 0; i < 20 && lv.getLastVisiblePosition() < lv.getCount() - 1; i++) {
			lv.scrollListBy(lv.getHeight() / 2);
		}
		float x = p.getWidth() / 2f, y = p.getHeight() - 5, pull = 200 * a.getResources().getDisplayMetrics().density;
		float[] ys = { y, y - 20, y - pull, y - pull };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			p.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, actions[i], x, ys[i], 0));
		}
		idle();
	}

	/** Flips the toggle button (it has no click listener of its own). */
	static void toggle(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/** The popup the screen shows last. */
	static View popup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(p.isShowing());
		return p.getContentView();
	}

	/** In the date popup, turns the wheels of one date (suffix 0 start, 1 end) to yyyyMMdd. */
	static void wheels(View pop, int suffix, String date) {
		int[][] ids = { { R.id.year0, R.id.month0, R.id.day0 }, { R.id.year1, R.id.month1, R.id.day1 } };
		int[] values = { Integer.parseInt(date.substring(0, 4)) - ATradeApp.BEGIN_YEAR,
				Integer.parseInt(date.substring(4, 6)) - 1, Integer.parseInt(date.substring(6)) - 1 };
		for (int i = 0; i < 3; i++) {
			((WheelView) pop.findViewById(ids[suffix][i])).setCurrentItem(values[i]);
		}
	}

	/** Opens the date popup by the view, sets its dates (end null for a one-date popup) and confirms it. */
	static void pickDates(Activity a, int dateView, String begin, String end) {
		click(a, dateView);
		View pop = popup();
		wheels(pop, 0, begin);
		if (end != null) {
			wheels(pop, 1, end);
		}
		pop.findViewById(R.id.btn_ok).performClick();
		idle();
	}

	// ---- job 59 ----------------------------------------------------------------------------------

	@Test
	public void job59_enterServices() {
		TWAtyServices s = enterServices();
		waitShows(s, "T1001(交易账号)", "774,383.00", "26手", "20手");
		assertTrue(ATradeApp.isActive);
		click(s, R.id.image_calculator);
		nextStarted(TWAtySugarCalculator.class);
		click(s, R.id.image_trend);
		nextStarted(TWAtySugarIndex.class);
		waitShows(s, "风险提示:近期白糖现货价格波动加大，请合理控制订货量，留足诚意金。");
		click(s, R.id.tv_risk_informed);
		TWAtyKangChen notices = follow(TWAtyKangChen.class);
		assertEquals("风险提示", text(notices, R.id.tv_tw_title));
		waitRows(notices, R.id.tw_info_hot_list, "关于近期白糖价格波动加大的风险提示", "关于SR505临近交收月的风险提示", "关于防范冒名荐单诈骗的风险提示");
	}

	/** A member bound to two trade accounts switches to the second: its own summary is fetched. */
	@Test
	public void job59_switchTradeAccount() {
		Map<String, Object> m = Db.find("member", "members", "CODE", "zhangsan");
		m.put("TRADERID", "T1001,T2001");
		TWAtyServices s = enterServices();
		waitShows(s, "T1001(交易账号)", "774,383.00");
		click(s, R.id.tw_tv_trade_id);
		View pop = popup();
		assertEquals("切换交易账号", ((TextView) pop.findViewById(R.id.tw_problem_select_title)).getText().toString());
		ListView accounts = (ListView) pop.findViewById(R.id.lview_problem_list);
		assertEquals(2, accounts.getAdapter().getCount());
		accounts.performItemClick(null, 1, 1);
		waitShows(s, "T2001 (交易账号)", "291,638.00");
		assertEquals("T2001", ATradeApp.USER_INFO.getCurrentTradeId());
	}

	/** With a gesture set, the services ask for it: a wrong one is refused, the right one lets the member in. */
	@Test
	public void job59_patternCheck() {
		Cell[] pattern = { Cell.of(0, 0), Cell.of(1, 0), Cell.of(2, 0), Cell.of(2, 1) };
		PatternLockUtils.setPattern(Arrays.asList(pattern), RuntimeEnvironment.getApplication());
		TWAtyServices s = services("zhangsan", "abc123");
		Intent check = nextStarted(TWConfirmPatternActivity.class);
		TWConfirmPatternActivity confirm = Robolectric.buildActivity(TWConfirmPatternActivity.class, check).setup().get();
		draw(confirm, Cell.of(0, 0), Cell.of(1, 1), Cell.of(2, 2));
		assertFalse(confirm.isFinishing());
		draw(confirm, pattern);
		assertTrue(confirm.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
		shadowOf(s).receiveResult(check, Activity.RESULT_OK, null);
		assertTrue(ATradeApp.isActive);
		waitShows(s, "774,383.00");
	}

	/** Lays the gesture screen out and drags a finger over the cells of its pattern view. */
	static void draw(Activity a, Cell... cells) {
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		PatternView v = (PatternView) a.findViewById(R.id.pl_pattern);
		float w = (v.getWidth() - v.getPaddingLeft() - v.getPaddingRight()) / 3f;
		float h = (v.getHeight() - v.getPaddingTop() - v.getPaddingBottom()) / 3f;
		for (int i = 0; i <= cells.length; i++) {
			Cell c = cells[Math.min(i, cells.length - 1)];
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(0, i, action, v.getPaddingLeft() + (c.getColumn() + 0.5f) * w,
					v.getPaddingTop() + (c.getRow() + 0.5f) * h, 0));
		}
		idle();
	}

	/** Without a bound trade account the services send the member to the notice instead of the check. */
	@Test
	public void job59_noTradeAccount() {
		services("lisi", "lisi456");
		TWAtyNonBindAccount notice = follow(TWAtyNonBindAccount.class);
		assertTrue(screen(notice).contains("尚未绑定交易账号"));
		click(notice, R.id.btn_tw_redirect);
		assertTrue(notice.isFinishing());
	}

	/** The check takes only the member's own password; an empty or wrong one keeps the screen open. */
	@Test
	public void job59_passwordCheckRejectsWrongPassword() {
		services("zhangsan", "abc123");
		TWAtyVerifyPswd verify = follow(TWAtyVerifyPswd.class);
		click(verify, R.id.btn_tw_login);
		assertEquals("密码输入不完整，请检查后重试！", toast());
		type(verify, R.id.edit_pswd, "abc124");
		click(verify, R.id.btn_tw_login);
		assertEquals("密码输入不正确，请修改后重试！", toast());
		assertFalse(verify.isFinishing());
		verify.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(verify).getResultCode());
	}

	// ---- job 60 ----------------------------------------------------------------------------------

	@Test
	public void job60_hotline() {
		TWAtyServices s = enterServices();
		grid(s, 3);
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:4000000000"), call.getData());
	}

	// ---- jobs 61 and 62 --------------------------------------------------------------------------

	/** The services' 购销 menu entry at the position (1 history deals, 2 order summary). */
	static Activity tradeQuery(int position, Class<? extends Activity> screen) {
		TWAtyServices s = enterServices();
		grid(s, 0);
		TWAtyTrade menu = follow(TWAtyTrade.class);
		item(menu, R.id.tw_trade_list, position);
		return follow(screen);
	}

	@Test
	public void job61_historyDeals() {
		TWAtyHisDeal deals = (TWAtyHisDeal) tradeQuery(1, TWAtyHisDeal.class);
		waitShows(deals, "2016/12/23~2016/12/30", "2016-12-30");
		waitRows(deals, R.id.tw_history_deal_list, "2016-12-30", "2016-12-26");
		assertEquals("71", text(deals, R.id.tw_tv_total_set_num));
		assertEquals("13", text(deals, R.id.tw_tv_total_trans_num));
		assertEquals("84", text(deals, R.id.tw_tv_total_cont_sum));
		rowButton(deals, R.id.tw_history_deal_list, 1, R.id.tw_btn_details);
		TWAtyHisDealDetails details = follow(TWAtyHisDealDetails.class);
		waitShows(details, "类型:采购", "09:33:56", "订采购", "D1230001", "5,222.00", "D1230002");
		assertFalse(screen(details).contains("D1230003"));
		toggle(deals, R.id.tw_buy_or_sale);
		waitFor("sales", () -> "10".equals(text(deals, R.id.tw_tv_total_trans_num)));
		assertEquals("27", text(deals, R.id.tw_tv_total_set_num));
	}

	/** A day of many deals comes in pages of 20, MSG telling the total; pulling up brings the rest. */
	@Test
	public void job61_pagingByTotal() throws Exception {
		List<Map<String, Object>> deals = Db.table("service", "deals");
		for (int i = 0; i < 25; i++) {
			Map<String, Object> d = new LinkedHashMap<String, Object>(deals.get(11));
			d.put("FTIME", String.format("1400%02d", i));
			d.put("SUBNO", String.format("D12309%02d", i));
			deals.add(d);
		}
		TWAtyHisDeal list = (TWAtyHisDeal) tradeQuery(1, TWAtyHisDeal.class);
		rowButton(list, R.id.tw_history_deal_list, 1, R.id.tw_btn_details);
		TWAtyHisDealDetails details = follow(TWAtyHisDealDetails.class);
		waitFor("page 1", () -> count(details, R.id.tw_history_deal_list) == 20);
		Field total = TWAtyHisDealDetails.class.getDeclaredField("mDataSize");
		total.setAccessible(true);
		assertEquals(27, total.get(null));
		assertFalse(rows(details, R.id.tw_history_deal_list).contains("D1230924"));
		pullUp(details, R.id.tw_history_deal_list);
		waitFor("page 2", () -> count(details, R.id.tw_history_deal_list) == 27);
		assertTrue(rows(details, R.id.tw_history_deal_list).contains("D1230924"));
	}

	/** The range must end by the settlement day and not before it starts; a wider range brings older days. */
	@Test
	public void job61_dateRangeRules() {
		TWAtyHisDeal deals = (TWAtyHisDeal) tradeQuery(1, TWAtyHisDeal.class);
		waitRows(deals, R.id.tw_history_deal_list, "2016-12-26");
		pickDates(deals, R.id.tw_tv_select_date, "20161231", "20161230");
		assertEquals("开始日期晚于结算日期20161230？请重新选择！", toast());
		pickDates(deals, R.id.tw_tv_select_date, "20161228", "20161226");
		assertEquals("结束日期早于开始日期，请重新选择！", toast());
		assertEquals("2016/12/23~2016/12/30", text(deals, R.id.tw_tv_select_date));
		pickDates(deals, R.id.tw_tv_select_date, "20161201", "20161227");
		waitShows(deals, "2016/12/01~2016/12/27");
		waitRows(deals, R.id.tw_history_deal_list, "2016-12-20");
		assertEquals("40", text(deals, R.id.tw_tv_total_set_num));
		assertFalse(rows(deals, R.id.tw_history_deal_list).contains("2016-12-28"));
	}

	@Test
	public void job62_orderSummary() {
		TWAtyOrderSummary summary = (TWAtyOrderSummary) tradeQuery(2, TWAtyOrderSummary.class);
		waitShows(summary, "2016/12/30");
		waitRows(summary, R.id.tw_history_deal_list, "SR701", "5,222.00", "-22.00", "-0.4213%", "SR705", "5,395.00");
		rowButton(summary, R.id.tw_history_deal_list, 1, R.id.tw_btn_details);
		TWAtyOrderDetails details = follow(TWAtyOrderDetails.class);
		waitShows(details, "D1230001", "SR701", "12");
		assertFalse(screen(details).contains("D1230002"));
	}

	/** Another day by the date popup (not after the settlement day) and the sale side. */
	@Test
	public void job62_otherDayAndSide() {
		TWAtyOrderSummary summary = (TWAtyOrderSummary) tradeQuery(2, TWAtyOrderSummary.class);
		waitShows(summary, "SR705");
		pickDates(summary, R.id.tw_tv_select_date, "20161231", null);
		assertEquals("结束日期晚于结算日期20161230？请重新选择！", toast());
		pickDates(summary, R.id.tw_tv_select_date, "20161229", null);
		waitShows(summary, "2016/12/29");
		waitRows(summary, R.id.tw_history_deal_list, "SR703", "5,290.00", "10.00");
		assertFalse(rows(summary, R.id.tw_history_deal_list).contains("SR705"));
		toggle(summary, R.id.tw_buy_or_sale);
		waitRows(summary, R.id.tw_history_deal_list, "SR705", "5,372.00", "SR701", "5,230.00");
		pickDates(summary, R.id.tw_tv_select_date, "20161228", null);
		waitFor("no sales", () -> "暂无数据".equals(toast()));
		assertEquals("", rows(summary, R.id.tw_history_deal_list));
	}

	// ---- jobs 63 to 65 ---------------------------------------------------------------------------

	/** The services' 资金 entry, on the tab (null: the first, good-faith money). */
	static TWAtyFunds funds(Integer tab) {
		TWAtyServices s = enterServices();
		grid(s, 1);
		TWAtyFunds funds = follow(TWAtyFunds.class);
		if (tab != null) {
			click(funds, tab);
		}
		return funds;
	}

	@Test
	public void job63_goodFaith() {
		TWAtyFunds funds = funds(null);
		waitRows(funds, R.id.tw_funds_list, "上日诚意金余额", "879,318.00", "可用诚意金", "774,383.00");
		click(funds, R.id.btn_tw_funds_query);
		TWAtyGoodFaith gf = follow(TWAtyGoodFaith.class);
		waitShows(gf, "2016/12/30");
		waitRows(gf, R.id.tw_funds_list, "预计当日补偿金总额", "900.00", "实收交易服务费", "235.00", "774,383.00");
		click(gf, R.id.tw_radio_right);
		waitShows(gf, "2016/12/23~2016/12/30");
		waitRows(gf, R.id.tw_funds_list, "期初诚意金余额", "800,000.00", "总计转入诚意金", "130,000.00",
				"预计补偿金", "1,100.00", "交易服务费", "1,117.00", "774,383.00");
	}

	/** Another day, another range, and no day after the settlement day. */
	@Test
	public void job63_datesOfGoodFaith() {
		TWAtyFunds funds = funds(null);
		click(funds, R.id.btn_tw_funds_query);
		TWAtyGoodFaith gf = follow(TWAtyGoodFaith.class);
		waitRows(gf, R.id.tw_funds_list, "774,383.00");
		pickDates(gf, R.id.tw_tv_select_date, "20161231", null);
		assertEquals("结束日期晚于结算日期20161230？请重新选择！", toast());
		pickDates(gf, R.id.tw_tv_select_date, "20161227", null);
		waitRows(gf, R.id.tw_funds_list, "898,520.00", "739,415.00");
		click(gf, R.id.tw_radio_right);
		waitRows(gf, R.id.tw_funds_list, "1,117.00");
		pickDates(gf, R.id.tw_tv_select_date, "20161228", "20161229");
		waitRows(gf, R.id.tw_funds_list, "848,815.00", "30,000.00", "778,718.00");
	}

	@Test
	public void job64_platformPayments() {
		TWAtyFunds funds = funds(R.id.tw_flat_funds);
		waitRows(funds, R.id.tw_funds_list, "期初货款", "295,480.00", "货款转出", "30,000.00",
				"冻结货款", "50,000.00", "可用货款", "215,480.00");
		click(funds, R.id.btn_tw_funds_query);
		TWAtyFlatFunds flat = follow(TWAtyFlatFunds.class);
		waitShows(flat, "250,000.00", "134,520.00");
		waitRows(flat, R.id.tw_funds_list, "2016-12-30", "265480.00", "2016-12-26");
		click(flat, R.id.tw_radio_right);
		waitRows(flat, R.id.tw_funds_list, "银行转入", "提前交收货款", "转出至银行");
		click(flat, R.id.tw_tv_sub_type);
		ListView types = (ListView) popup().findViewById(R.id.lview_problem_list);
		assertEquals(5, types.getCount());
		types.performItemClick(null, 1, 1);
		waitShows(flat, "货款转入", "0.00");
		waitFor("only transfers in", () -> !rows(flat, R.id.tw_funds_list).contains("转出至银行"));
	}

	@Test
	public void job65_companyPayments() {
		TWAtyFunds funds = funds(R.id.tw_company_funds);
		waitRows(funds, R.id.tw_funds_list, "期初货款", "107,137.00", "货款转入", "20,000.00",
				"可用货款", "117,137.00");
		click(funds, R.id.btn_tw_funds_query);
		TWAtyCompanyFunds company = follow(TWAtyCompanyFunds.class);
		waitShows(company, "120,000.00", "52,863.00");
		waitRows(company, R.id.tw_funds_list, "2016-12-28", "107137.00");
		click(company, R.id.tw_radio_right);
		waitRows(company, R.id.tw_funds_list, "到期交收货款", "交收服务费");
		pickDates(company, R.id.tw_tv_select_date, "20161229", "20161230");
		waitShows(company, "20,000.00");
		waitFor("one line", () -> !rows(company, R.id.tw_funds_list).contains("到期交收货款"));
	}
}
