package com.quarilia.gxtw.activity.trade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.AppTestBase;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.TwTradeHelper;
import com.quarilia.gxtw.activity.market.AtyTimesharingKLine;
import com.quarilia.gxtw.activity.market.TWAtyQuotation;
import com.quarilia.gxtw.activity.market.TWFragmentLiuMarket;
import com.quarilia.gxtw.activity.mine.patternlock.TWConfirmPatternActivity;
import com.quarilia.gxtw.activity.mine.patternlock.util.PatternLockUtils;
import com.quarilia.third.patternlock.PatternView;
import com.quarilia.third.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 19-23 and 39: trade login, re-verification, orders, cancels, agreements, forced re-login. */
@Config(qualifiers = "w360dp-h1000dp", shadows = TradeJobsTest.PostedWebView.class)
public class TradeJobsTest extends AppTestBase {

	/** Records what a WebView posts (Robolectric's WebView loads nothing). */
	@Implements(WebView.class)
	public static class PostedWebView extends ShadowWebView {
		static String url;
		static byte[] body;

		@Implementation
		protected void postUrl(String u, byte[] b) {
			url = u;
			body = b;
		}
	}

	/** Lets the order screen's requests still running come back before the screens go (a late reply finds no activity). */
	@After
	public void settle() {
		settled();
	}

	/** Waits until the order screen's requests (ware, book, orders) have come back and been shown. */
	static void settled() {
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) TwTradeHelper.execTradeHelperPool;
		waitFor("the trade requests", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		advance(10);
	}

	// ---- helpers shared with TradeQueryJobsTest

	/** The member zhangsan and the trader logged in from the start; the order page ready with its ware. */
	static TWAtyTrade login(String trader, String password) {
		TWAtyTrade trade = tradeLogin(loginMember(startApp(), "zhangsan", "abc123"), trader, password);
		final TWFragTradeOrder order = page(trade, TWFragTradeOrder.class);
		waitFor("the ware's limits and book", () -> text(order, R.id.trade_price_limit).contains("--")
				&& text(order, R.id.trade_layout_price_input).length() > 0);
		return trade;
	}

	static <T extends Fragment> T page(TWAtyTrade trade, Class<T> cls) {
		for (Fragment f : trade.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return cls.cast(f);
			}
		}
		return null;
	}

	/** Taps the trade screen's tab. */
	static void tab(TWAtyTrade trade, int index) {
		((ViewGroup) ((ViewGroup) trade.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(index).performClick();
		advance(1000);
	}

	static void setText(Fragment f, int id, String s) {
		((TextView) f.getView().findViewById(id)).setText(s);
	}

	static void tap(Fragment f, int id) {
		assertTrue(f.getView().findViewById(id).performClick());
		advance(10);
	}

	/** The message of the dialog shown last (null when none shows). */
	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView message = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.common_dialog_message);
		return message == null ? null : message.getText().toString();
	}

	/** Taps 确定 on the dialog shown last. */
	static void confirm() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.findViewById(R.id.common_dialog_positiveButton).performClick());
		advance(10);
	}

	/** Waits until the dialog shown last has a message containing the text. */
	static void waitDialog(final String part) {
		waitFor("a dialog with " + part, () -> dialogText() != null && dialogText().contains(part));
	}

	/** The list's rows (without its refresh header). */
	static BaseAdapter rows(View pullList) {
		ListView lv = ((PullToRefreshListView) pullList).getRefreshableView();
		return (BaseAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	static View row(View pullList, int i) {
		return rows(pullList).getView(i, null, ((PullToRefreshListView) pullList).getRefreshableView());
	}

	/** Places an order on the order page as the user does: side, kind, price, quantity, 下单, 确定; returns the reply. */
	static String order(TWFragTradeOrder order, int side, int kind, String price, String num) {
		settled();
		tap(order, side);
		tap(order, kind);
		// typing into the price field turns the price link off, so quotes pushed meanwhile don't replace it
		tap(order, R.id.trade_layout_price_input);
		setText(order, R.id.trade_layout_price_input, price);
		tap(order, R.id.trade_layout_num_input);
		setText(order, R.id.trade_layout_num_input, num);
		tap(order, R.id.trade_btn_order);
		return confirmAndAnswer();
	}

	/** Taps 确定 on the dialog shown last; returns the next dialog's message or toast. */
	static String confirmAndAnswer() {
		final Dialog asked = ShadowDialog.getLatestDialog();
		final int toasts = ShadowToast.shownToastCount();
		confirm();
		waitFor("the answer", () -> ShadowToast.shownToastCount() > toasts || ShadowDialog.getLatestDialog() != asked && dialogText() != null);
		return ShadowToast.shownToastCount() > toasts ? toast() : dialogText();
	}

	/** From a screen with the bottom menu to the trade screen again: 行情, a live row, 下单; returns what it starts. */
	static Intent enterTrade(Activity from) {
		menu(from, 1);
		TWAtyQuotation quotes = follow(TWAtyQuotation.class);
		final View list = quotes.findViewById(R.id.pricelistview);
		for (final Fragment f : quotes.getSupportFragmentManager().getFragments()) {
			if (f instanceof TWFragmentLiuMarket) {
				waitFor("the live quotes", () -> {
					((TWFragmentLiuMarket) f).onItemClick(list, 0);
					return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
				});
			}
		}
		click(follow(AtyTimesharingKLine.class), R.id.tv_place_order);
		return nextStarted(TWAtyTrade.class);
	}

	/** Posts an adapter call to the stand-in server as another client would; returns the reply's text. */
	static String post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServer.HTTP_PORT + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	// ---- job 19: trade login

	@Test
	public void tradeLoginOpensTrading() {
		TWAtyTrade trade = login("T1001", "111111");
		assertEquals("购销(T1001)", ((TextView) trade.findViewById(R.id.tv_tw_title)).getText().toString());
		assertEquals(6, ((ViewPager) trade.findViewById(R.id.market_fragment_viewpager)).getAdapter().getCount());
		TWFragTradeOrder order = page(trade, TWFragTradeOrder.class);
		assertEquals("4680--5720", text(order, R.id.trade_price_limit));
		assertEquals("5232", text(order, R.id.trade_layout_price_input));
	}

	@Test
	public void buyAndOrderTappedBeforeTheWareArrives() {
		// the order screen's requests wait (each of the pool's threads held): no ware, limits or quotes yet
		final CountDownLatch hold = new CountDownLatch(1);
		for (int i = 0; i < ((ThreadPoolExecutor) TwTradeHelper.execTradeHelperPool).getMaximumPoolSize(); i++) {
			TwTradeHelper.execTradeHelperPool.execute(() -> {
				try {
					hold.await();
				} catch (InterruptedException ignored) {
				}
			});
		}
		try {
			TWAtyTrade trade = tradeLogin(loginMember(startApp(), "zhangsan", "abc123"), "T1001", "111111");
			TWFragTradeOrder order = page(trade, TWFragTradeOrder.class);
			tap(order, R.id.trade_rbtn_buy);
			setText(order, R.id.trade_layout_price_input, "5230");
			setText(order, R.id.trade_layout_num_input, "1");
			tap(order, R.id.trade_btn_order);
			assertEquals("当前输入的价格需要在价格范围之间", toast());
		} finally {
			hold.countDown();
		}
	}

	@Test
	public void tradeLoginChecksCaptchaFieldsAndPassword() {
		startApp();
		TWAtyTradeLogin login = launch(TWAtyTradeLogin.class, new Intent(RuntimeEnvironment.getApplication(), TWAtyTradeLogin.class));
		final TextView captcha = (TextView) login.findViewById(R.id.trade_btn_check_code);
		waitFor("the captcha", () -> captcha.getText().length() == 4);
		type(login, R.id.edit_user_name, "T1001");
		type(login, R.id.edit_pswd, "111111");
		click(login, R.id.btn_tw_login);
		assertEquals("请输入验证码", toast());
		type(login, R.id.edit_verification_code, "x" + captcha.getText());
		click(login, R.id.btn_tw_login);
		assertEquals("验证码错误", toast());
		type(login, R.id.edit_verification_code, captcha.getText().toString());
		type(login, R.id.edit_pswd, "");
		click(login, R.id.btn_tw_login);
		assertEquals("账号或密码输入不完整！", toast());
		type(login, R.id.edit_pswd, "123456");
		click(login, R.id.btn_tw_login);
		waitFor("the server's answer", () -> "您输入的密码不正确，请重新输入".equals(toast()));
		waitFor("a new captcha", () -> captcha.getText().length() == 4);
		assertEquals("", ((TextView) login.findViewById(R.id.edit_pswd)).getText().toString());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	// ---- job 20: re-verification on entry

	@Test
	public void reenteringTradingAsksPasswordOrPattern() {
		TWAtyTrade trade = login("T1001", "111111");
		// the user presses Home (the system's close-dialogs broadcast) and comes back to trading
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		advance(10);
		TWAtyTrade again = build(TWAtyTrade.class, enterTrade(trade)).get();
		Intent ask = shadowOf(again).peekNextStartedActivity();
		TWAtyTradeVerifyPswd check = follow(TWAtyTradeVerifyPswd.class);
		assertTrue(text(check.getWindow().getDecorView(), R.id.tv_tip).contains("(T1001)"));
		click(check, R.id.btn_tw_login);
		assertEquals("密码输入不完整，请检查后重试！", toast());
		type(check, R.id.edit_pswd, "654321");
		click(check, R.id.btn_tw_login);
		assertEquals("密码输入不正确，请修改后重试！", toast());
		type(check, R.id.edit_pswd, "111111");
		click(check, R.id.btn_tw_login);
		assertTrue(check.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
		shadowOf(again).receiveResult(ask, Activity.RESULT_OK, null);
		assertEquals(6, ((ViewPager) again.findViewById(R.id.market_fragment_viewpager)).getAdapter().getCount());

		// with a pattern set (as the pattern screen saves it) the pattern is asked instead, and drawing it opens trading
		PatternLockUtils.setPattern(Arrays.asList(PatternView.Cell.of(0, 0), PatternView.Cell.of(1, 1), PatternView.Cell.of(2, 2)), RuntimeEnvironment.getApplication());
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		advance(10);
		TWAtyTrade third = build(TWAtyTrade.class, enterTrade(again)).get();
		ask = shadowOf(third).peekNextStartedActivity();
		TWConfirmPatternActivity draw = follow(TWConfirmPatternActivity.class);
		assertEquals("购销", ((TextView) draw.findViewById(R.id.tv_tw_title)).getText().toString());
		View pattern = draw.findViewById(R.id.pl_pattern);
		float w = pattern.getWidth() / 3f, h = pattern.getHeight() / 3f;
		long t = SystemClock.uptimeMillis();
		pattern.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w / 2, h / 2, 0));
		pattern.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, w * 1.5f, h * 1.5f, 0));
		pattern.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, w * 2.5f, h * 2.5f, 0));
		pattern.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, w * 2.5f, h * 2.5f, 0));
		assertTrue(draw.isFinishing());
		shadowOf(third).receiveResult(ask, shadowOf(draw).getResultCode(), null);
		assertEquals(6, ((ViewPager) third.findViewById(R.id.market_fragment_viewpager)).getAdapter().getCount());
	}

	// ---- job 21: placing an order

	@Test
	public void orderFillsAgainstTheBookAndMovesTheQuote() {
		TWAtyTrade trade = login("T1001", "111111");
		final TWFragTradeOrder order = page(trade, TWFragTradeOrder.class);
		// buy 订立 5 at the ask (price link filled 5232): T3001's sell of 9 at 5232 fills it
		String reply = order(order, R.id.trade_rbtn_buy, R.id.trade_rbtn_make, "5232", "5");
		assertTrue(reply, reply.matches("委托成功，委托单号\\d+，已成交5"));
		confirm();
		// the order screen asks the book again: 4 left at 5232, the latest price is the deal's
		final View sale = order.getView().findViewById(R.id.trade_lview_sale_three_speed);
		waitFor("the book after the deal", () -> ((ListView) sale).getAdapter().getCount() > 0
				&& "4".equals(String.valueOf(((java.util.Map<?, ?>) ((ListView) sale).getAdapter().getItem(0)).get("QTY"))));
		advance(100);
		// a buy through two price levels: 4 at 5232 and 3 at 5235
		reply = order(order, R.id.trade_rbtn_buy, R.id.trade_rbtn_make, "5235", "7");
		assertTrue(reply, reply.endsWith("已成交7"));
	}

	@Test
	public void orderRulesOnScreenAndOnServer() {
		TWAtyTrade trade = login("T1001", "111111");
		TWFragTradeOrder order = page(trade, TWFragTradeOrder.class);
		tap(order, R.id.trade_layout_price_input);
		// the keyboard takes one dot per number: 1 . 5 . 3 + gives 2.53
		setText(order, R.id.trade_layout_price_input, "");
		KeyboardView.OnKeyboardActionListener keys = ReflectionHelpers.callInstanceMethod(
				order.getView().findViewById(R.id.keyboard), "getOnKeyboardActionListener");
		for (int key : new int[] { 1, 13, 5, 13, 3, 11 }) {
			keys.onPress(key);
		}
		assertEquals("2.53", text(order, R.id.trade_layout_price_input));
		// steppers: the price stops at the limits, the quantity at 1
		setText(order, R.id.trade_layout_price_input, "5719");
		tap(order, R.id.trade_btn_price_raise);
		assertEquals("5720", text(order, R.id.trade_layout_price_input));
		tap(order, R.id.trade_btn_price_raise);
		assertEquals("5720", text(order, R.id.trade_layout_price_input));
		assertFalse(order.getView().findViewById(R.id.trade_btn_price_raise).isEnabled());
		setText(order, R.id.trade_layout_price_input, "4680");
		tap(order, R.id.trade_btn_price_reduce);
		assertEquals("4680", text(order, R.id.trade_layout_price_input));
		// an empty price takes the quote, with two decimals, and steps from there
		setText(order, R.id.trade_layout_price_input, "");
		tap(order, R.id.trade_btn_price_raise);
		assertEquals("5200.00", text(order, R.id.trade_layout_price_input));
		tap(order, R.id.trade_btn_price_raise);
		assertEquals("5201.00", text(order, R.id.trade_layout_price_input));
		tap(order, R.id.trade_btn_price_reduce);
		tap(order, R.id.trade_btn_price_reduce);
		assertEquals("5199.00", text(order, R.id.trade_layout_price_input));
		setText(order, R.id.trade_layout_num_input, "2");
		tap(order, R.id.trade_btn_num_reduce);
		tap(order, R.id.trade_btn_num_reduce);
		assertEquals("1", text(order, R.id.trade_layout_num_input));
		assertFalse(order.getView().findViewById(R.id.trade_btn_num_reduce).isEnabled());
		tap(order, R.id.trade_btn_num_raise);
		assertEquals("2", text(order, R.id.trade_layout_num_input));
		// the screen's own checks: an empty price, a price outside the limits
		setText(order, R.id.trade_layout_price_input, "");
		tap(order, R.id.trade_btn_order);
		assertEquals("价格或数量填写不完整，请确认后再提交！", toast());
		setText(order, R.id.trade_layout_price_input, "5800");
		tap(order, R.id.trade_btn_order);
		assertEquals("当前输入的价格需要在价格范围之间", toast());
		assertEquals("", text(order, R.id.trade_layout_price_input));
		// a quantity of 00 is zero too
		setText(order, R.id.trade_layout_price_input, "5230");
		setText(order, R.id.trade_layout_num_input, "00");
		tap(order, R.id.trade_btn_order);
		assertEquals("价格或数量填写不完整，请确认后再提交！", toast());
		// the server's: above the single-order maximum, a change without positions, a customer above its quota
		assertEquals("委托数量须在1至100之间", order(order, R.id.trade_rbtn_buy, R.id.trade_rbtn_make, "5230", "101"));
		assertEquals("可变更数量不足", order(order, R.id.trade_rbtn_buy, R.id.trade_rbtn_make_change, "5230", "1"));
		setText(order, R.id.trade_customer_num, "2");
		assertEquals("超出客户T100102的定制额度，可用50", order(order, R.id.trade_rbtn_buy, R.id.trade_rbtn_make, "5230", "51"));
	}

	// ---- job 22: cancelling from the order screen

	@Test
	public void cancelPendingOrderFromTheOrderScreen() {
		TWAtyTrade trade = login("T1001", "111111");
		TWFragTradeOrder order = page(trade, TWFragTradeOrder.class);
		final View list = order.getView().findViewById(R.id.trade_lv_order_summary);
		waitFor("the pending orders", () -> rows(list).getCount() == 1);
		View pending = row(list, 0);
		assertEquals("100008", text(pending, R.id.tv_order_number));
		pending.findViewById(R.id.tv_order_cancal).performClick();
		assertEquals("确认撤销选中的委托单？", dialogText());
		confirm();
		waitDialog("撤单成功，委托单号100008");
		confirm();
		waitFor("the list without it", () -> rows(list).getCount() == 0);
	}

	// ---- job 23: agreements

	@Test
	public void agreementsAreReadAndSignedOnce() throws Exception {
		TWAtyTrade trade = login("T2001", "222222");
		// a level-2 trader: five tabs, no 可用余额 and no customer number, no quota management
		assertEquals(5, ((ViewPager) trade.findViewById(R.id.market_fragment_viewpager)).getAdapter().getCount());
		TWFragTradeOrder first = page(trade, TWFragTradeOrder.class);
		assertEquals(View.GONE, first.getView().findViewById(R.id.tv_aky).getVisibility());
		assertFalse(first.getView().findViewById(R.id.trade_customer_num).isEnabled());
		assertEquals(View.GONE, page(trade, TWFragMore.class).getView().findViewById(R.id.ll_quota_manager).getVisibility());
		// first the termination to sign: its text, then 确定
		waitFor("the termination popup", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View content = pop.getContentView();
		assertEquals("解除协议书", text(content, R.id.tw_popup_contract_list_title));
		ListView items = (ListView) content.findViewById(R.id.lview_problem_list);
		assertEquals("XY20160318", ((java.util.Map<?, ?>) items.getAdapter().getItem(0)).get("AGREEMENTID"));
		items.performItemClick(null, 0, 0);
		TWAtyReadAgreement read = follow(TWAtyReadAgreement.class);
		assertTrue(PostedWebView.url.endsWith("/MIS-Adapter/agreementAction.action"));
		String page = post("/MIS-Adapter/agreementAction.action", new String(PostedWebView.body, StandardCharsets.UTF_8));
		assertTrue(page, page.contains("解除协议书（XY20160318）") && page.contains("白糖1701"));
		read.finish();
		content.findViewById(R.id.btn_ok_submit).performClick();
		waitFor("the termination signed", () -> post("/MIS-Adapter/jqAdapter.action", "ADAPTER=MTJQ1029&SESSIONID="
				+ ATradeApp.TRADE_USER_INFO.getSessionID()).contains("\"DATAS\":[]"));
		// an order on a ware whose agreement is unsigned is refused
		TWFragTradeOrder order = page(trade, TWFragTradeOrder.class);
		((Spinner) order.getView().findViewById(R.id.trade_sp_ware_list)).setSelection(1);
		advance(10);
		assertEquals("请先签订SR703的协议书", order(order, R.id.trade_rbtn_buy, R.id.trade_rbtn_make, "5280", "1"));
		// the next entry into trading asks for the unsigned agreements; signed, they are asked no more
		TWAtyTrade again = build(TWAtyTrade.class, enterTrade(trade)).get();
		waitFor("the agreements popup", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != pop);
		final PopupWindow sign = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("签订协议书", text(sign.getContentView(), R.id.tw_popup_contract_list_title));
		ListView wares = (ListView) sign.getContentView().findViewById(R.id.lview_problem_list);
		assertEquals(2, wares.getAdapter().getCount());
		assertEquals("SR705", ((java.util.Map<?, ?>) wares.getAdapter().getItem(1)).get("WAREID"));
		sign.getContentView().findViewById(R.id.btn_ok_submit).performClick();
		waitFor("the agreements signed", () -> post("/MIS-Adapter/jqAdapter.action", "ADAPTER=MTJQ1028&SESSIONID="
				+ ATradeApp.TRADE_USER_INFO.getSessionID()).contains("\"DATAS\":[]"));
		advance(500);
		assertFalse(sign.isShowing());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() == sign);
	}

	// ---- job 39: forced re-login

	@Test
	public void loginElsewhereLeadsBackToTradeLogin() throws Exception {
		TWAtyTrade trade = login("T1001", "111111");
		// the same trader logs in on another device
		String code = post("/MIS-Adapter/commonAdapter.action", "ADAPTER=MT1005&SIGNATURE=other").replaceAll(".*\"CONTENT\":\"(\\d+)\".*", "$1");
		post("/MIS-Adapter/commonAdapter.action", "ADAPTER=MT1003&SIGNATURE=other&TRADERID=T1001&TRADEPWD=111111&RANDOMNO=" + code);
		// the next order gets 108: the app says so and goes back to the trade login
		TWFragTradeOrder order = page(trade, TWFragTradeOrder.class);
		setText(order, R.id.trade_layout_num_input, "1");
		tap(order, R.id.trade_btn_order);
		confirm();
		waitDialog("当前用户在其他终端登录");
		confirm();
		assertNull(ATradeApp.TRADE_USER_INFO.getSessionID());
		TWAtyTradeLogin login = follow(TWAtyTradeLogin.class);
	}

	@Test
	public void idleTradeSessionTimesOut() {
		login("T1001", "111111");
		// nothing sent to the trade server for longer than R.string.timeout minutes (kept so until the timer acts: a late
		// request of the order screen's start marks a visit too)
		long idle = (ATradeApp.mAppMode.getTimeOut() * 60 + 1) * 1000L;
		waitFor("the timeout", () -> {
			ATradeApp.mAppMode.setLastVisit(System.currentTimeMillis() - idle);
			return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
		});
		follow(TWAtyTradeLogin.class);
		assertEquals("登录超时，请重新登录", ShadowToast.getTextOfLatestToast());
		assertNull(ATradeApp.TRADE_USER_INFO.getUserName());
	}
}
