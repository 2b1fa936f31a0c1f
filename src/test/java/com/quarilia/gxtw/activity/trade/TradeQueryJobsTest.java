/*
 * Robolectric tests that log in as trade user T1001 and drive the trade screens the way a user
 * would, checking each screen against data the test server is expected to hold (order 100008
 * pending, two positions, four service contacts, two sub-user quotas). A test opens a tab or an
 * entry of the 更多 page, waits for a list or field that loads in the background, asserts its texts,
 * then acts and checks what follows: a dialog, a toast, a started activity or a raw server reply.
 * The shared steps (login, tab, page, order, confirm) come from TradeJobsTest, and so does the
 * teardown run after each test. The qualifiers give every test a screen 360dp wide and 1000dp
 * tall.
 */
package com.quarilia.gxtw.activity.trade;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.AppTestBase;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.news.TWAtyNews;
import com.quarilia.gxtw.activity.service.ServiceJobsTest;
import com.quarilia.third.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static com.quarilia.gxtw.activity.trade.TradeJobsTest.confirm;
import static com.quarilia.gxtw.activity.trade.TradeJobsTest.login;
import static com.quarilia.gxtw.activity.trade.TradeJobsTest.order;
import static com.quarilia.gxtw.activity.trade.TradeJobsTest.page;
import static com.quarilia.gxtw.activity.trade.TradeJobsTest.post;
import static com.quarilia.gxtw.activity.trade.TradeJobsTest.row;
import static com.quarilia.gxtw.activity.trade.TradeJobsTest.rows;
import static com.quarilia.gxtw.activity.trade.TradeJobsTest.tab;
import static com.quarilia.gxtw.activity.trade.TradeJobsTest.waitDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 24-25 and 33-38: deals, positions, agreed orders, cancels, service list, quotas, defaults, logout. */
@Config(qualifiers = "w360dp-h1000dp")
public class TradeQueryJobsTest extends AppTestBase {

	@After
	public void settle() {
		// Runs TradeJobsTest's teardown on a fresh instance, so instance fields of that class are
		// new here and only static or server-side state carries over.
		new TradeJobsTest().settle();
	}

	/** The 更多 page's entry opened: the screen it starts. */
	static <T extends android.app.Activity> ActivityController<T> more(TWAtyTrade trade, int entry, Class<T> cls) {
		// Tab 5 is the 更多 page, so the entry views are only found once that page is shown.
		tab(trade, 5);
		// performClick returns true only when a click listener is set, so a dead entry fails here
		// rather than at the later lookup.
		assertTrue(page(trade, TWFragMore.class).getView().findViewById(entry).performClick());
		// The controller is for the activity the click started; callers take get(), or keep the
		// controller to pause and resume it, as the quota test does.
		return build(cls, nextStarted(cls));
	}

	// ---- job 24: today's deals

	@Test
	public void todaysDealsShowTheOrdersFills() {
		TWAtyTrade trade = login("T1001", "111111");
		order(page(trade, TWFragTradeOrder.class), R.id.trade_rbtn_buy, R.id.trade_rbtn_make, "5235", "12");
		confirm();
		tab(trade, 1);
		final TWFragDealSummary sum = page(trade, TWFragDealSummary.class);
		// The summary fills in the background, so the test waits for exactly one row before
		// reading it.
		waitFor("the summary", () -> rows(sum.getView().findViewById(R.id.tw_trade_deal_list)).getCount() == 1);
		View s = row(sum.getView().findViewById(R.id.tw_trade_deal_list), 0);
		assertEquals("SR701", text(s, R.id.tv_tw_trade_deal_sum_ware));
		assertEquals("12", text(s, R.id.tv_tw_deal_sum_buy_num));
		// If the average is weighted by quantity, then with the first fill 3 at 5235 the other 9
		// lots came in at 5232: (3×5235 + 9×5232) / 12 = 62793 / 12 = 5232.75.
		assertEquals("5232.75", text(s, R.id.tv_tw_deal_sum_buy_num_avg));
		assertTrue(page(trade, TWFragDeal.class).getView().findViewById(R.id.tw_own_buy).performClick());
		advance(10);
		final TWFragDealBuy buy = page(trade, TWFragDealBuy.class);
		waitFor("the bought deals", () -> rows(buy.getView().findViewById(R.id.tw_trade_deal_list)).getCount() == 2);
		View first = row(buy.getView().findViewById(R.id.tw_trade_deal_list), 0);
		assertEquals("5235", text(first, R.id.tv_tw_trade_deal_buy_price));
		assertEquals("3", text(first, R.id.tv_tw_trade_deal_buy_number));
		assertEquals("订立", text(first, R.id.tv_tw_trade_deal_buy_type));
		assertTrue(page(trade, TWFragDeal.class).getView().findViewById(R.id.tw_own_sales).performClick());
		advance(10);
		final TWFragDealSale sale = page(trade, TWFragDealSale.class);
		// An empty list gives no row count to wait for, so the clock runs a fixed span and the
		// test then checks that no rows arrived.
		advance(1000);
		assertEquals(0, rows(sale.getView().findViewById(R.id.tw_trade_deal_list)).getCount());
	}

	// ---- job 25: positions, and changing one

	@Test
	public void positionsAndChangingOne() {
		TWAtyTrade trade = login("T1001", "111111");
		tab(trade, 2);
		final TWFragOwnSummary sum = page(trade, TWFragOwnSummary.class);
		final View list = sum.getView().findViewById(R.id.tw_trade_own_buy_list);
		waitFor("the positions", () -> rows(list).getCount() == 2);
		View sr701 = row(list, 0);
		assertEquals("10", text(sr701, R.id.tv_tw_b_hold_num));
		assertEquals("5180.00", text(sr701, R.id.tv_b_avg_price));
		assertEquals("5180.00", text(sr701, R.id.tv_b_bail_money));
		assertEquals("500.00", text(sr701, R.id.tv_tw_b_hold_lose));
		// 变更 on the bought SR701: the order page for a sale change of what is held
		sr701.findViewById(R.id.btn_buy_change_order).performClick();
		advance(1000);
		final TWFragTradeOrder order = page(trade, TWFragTradeOrder.class);
		// The quantity field turning 10, the whole held amount, shows that the order page was
		// filled from this position.
		waitFor("the change order", () -> "10".equals(text(order, R.id.trade_layout_num_input)));
		assertTrue(((android.widget.RadioButton) order.getView().findViewById(R.id.trade_rbtn_sale)).isChecked());
		assertTrue(((android.widget.RadioButton) order.getView().findViewById(R.id.trade_rbtn_make_change)).isChecked());
		String reply = order(order, R.id.trade_rbtn_sale, R.id.trade_rbtn_make_change, "5228", "4");
		assertTrue(reply, reply.endsWith("已成交4"));
		confirm();
		tab(trade, 2);
		assertTrue(page(trade, TWFragOwn.class).getView().findViewById(R.id.tw_own_buy).performClick());
		advance(10);
		final TWFragOwnBuy bought = page(trade, TWFragOwnBuy.class);
		// Waiting on the quantity as well as the row count matters: the one row stays on screen
		// before the list reloads, and it should drop from 10 to 6 after the 4 lots are sold.
		waitFor("the bought positions", () -> rows(bought.getView().findViewById(R.id.tw_trade_own_buy_list)).getCount() == 1
				&& "6".equals(text(row(bought.getView().findViewById(R.id.tw_trade_own_buy_list), 0), R.id.tv_tw_trade_deal_buy_number)));
	}

	// ---- job 33: agreed orders, cancelled there

	@Test
	public void agreedOrdersQueryAndCancel() {
		TWAtyTrade trade = login("T1001", "111111");
		TWAtyOrderQuery query = more(trade, R.id.ll_order_query, TWAtyOrderQuery.class).get();
		final View list = query.findViewById(R.id.tw_trade_revoke_list);
		waitFor("the agreed orders", () -> rows(list).getCount() == 1);
		View pending = row(list, 0);
		assertEquals("100008", text(pending, R.id.tv_order_number));
		assertEquals("5270", text(pending, R.id.tv_order_price));
		pending.findViewById(R.id.tv_order_cancal).performClick();
		confirm();
		// The success text must carry the order number that was cancelled.
		waitDialog("撤单成功，委托单号100008");
		waitFor("the list without it", () -> rows(list).getCount() == 0);
		// the sales side has none
		click(query, R.id.tw_radio_right);
		// As with the empty sale list above, there is nothing to wait for, so time runs a fixed
		// 2000 before the count is checked.
		advance(2000);
		assertEquals(0, rows(list).getCount());
	}

	// ---- job 34: the cancel list

	@Test
	public void cancelListShowsTheCancels() {
		// Job 33 also cancels order 100008, so this test passes only if each test starts from the
		// same server data.
		TWAtyTrade trade = login("T1001", "111111");
		final View pending = page(trade, TWFragTradeOrder.class).getView().findViewById(R.id.trade_lv_order_summary);
		waitFor("the pending order", () -> rows(pending).getCount() == 1);
		row(pending, 0).findViewById(R.id.tv_order_cancal).performClick();
		confirm();
		waitDialog("撤单成功");
		// The second confirm closes the 撤单成功 dialog before the 更多 page is used.
		confirm();
		TWAtyRevokeQuery revoke = more(trade, R.id.ll_revoke_query, TWAtyRevokeQuery.class).get();
		final View list = revoke.findViewById(R.id.tw_trade_revoke_list);
		waitFor("the cancelled purchases", () -> rows(list).getCount() == 1);
		assertEquals("100008", text(row(list, 0), R.id.trade_query_revoke_order_no));
		assertEquals("SR703", text(row(list, 0), R.id.trade_query_revoke_warename));
		// page 2 is empty: the rows stay, and the other side is asked from page 1
		ServiceJobsTest.pullUp(revoke, R.id.tw_trade_revoke_list);
		// The list shows its refreshing state while page 2 loads; once that ends, the row count is
		// final.
		waitFor("page 2", () -> !((PullToRefreshListView) list).isRefreshing());
		assertEquals(1, rows(list).getCount());
		click(revoke, R.id.tw_radio_right);
		// The list already holds one row, the purchase, so the test must also match 100009 before
		// it accepts the switch to the sales side.
		waitFor("the cancelled sales", () -> rows(list).getCount() == 1
				&& "100009".equals(text(row(list, 0), R.id.trade_query_revoke_order_no)));
	}

	// ---- job 35: customer service

	@Test
	public void serviceContactsAndCall() {
		TWAtyTrade trade = login("T1001", "111111");
		TWAtyCusServiceList service = more(trade, R.id.ll_customer_service, TWAtyCusServiceList.class).get();
		final View list = service.findViewById(R.id.tw_trade_cus_serv_list);
		waitFor("the contacts", () -> rows(list).getCount() == 4);
		View first = row(list, 0);
		assertEquals("交易部", text(first, R.id.tv_cus_department));
		assertEquals("王晓丽", text(first, R.id.tv_cus_name));
		assertNotNull(((ImageView) first.findViewById(R.id.iv_photo)).getDrawable());
		advance(100);
		first.findViewById(R.id.tw_btn_tel).performClick();
		advance(10);
		Dialog ask = ShadowDialog.getLatestDialog();
		// The number in the question must be the same one the call intent dials below.
		assertEquals("是否拨打客服电话:0771-5561201", ((TextView) ask.findViewById(R.id.tv_tip_content)).getText().toString());
		confirm();
		// Robolectric removes the intent from its queue here, so a second read would not see this
		// call.
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0771-5561201", call.getDataString());
	}

	// ---- job 36: sub-user quotas

	@Test
	public void quotasListAndChange() {
		TWAtyTrade trade = login("T1001", "111111");
		ActivityController<TWAtyQuotaManager> manager = more(trade, R.id.ll_quota_manager, TWAtyQuotaManager.class);
		final TWAtyQuotaManager m = manager.get();
		// The figures load in the background, so the test waits for the available 350 before
		// reading the rest.
		waitFor("the quotas", () -> "350".equals(((TextView) m.findViewById(R.id.txtViewAvailable)).getText().toString()));
		assertEquals("150", ((TextView) m.findViewById(R.id.txtViewAlready)).getText().toString());
		ListView list = (ListView) m.findViewById(R.id.bottom_listview);
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 is the second sub-user, T100102, as the next screen shows.
		list.performItemClick(null, 1, 1);
		// The manager is paused while the change screen runs; the resume further down is when the
		// test expects the figures to refresh.
		manager.pause();
		TWAtyModifiQuota change = follow(TWAtyModifiQuota.class);
		assertEquals("T100102", ((TextView) change.findViewById(R.id.tv_trade_id)).getText().toString());
		assertEquals("参考范围：350", ((TextView) change.findViewById(R.id.tv_range)).getText().toString());
		click(change, R.id.btn_confirm);
		// Empty input and input above the range are rejected on the screen itself, so their toasts
		// can be read at once.
		assertEquals("请输入数量", toast());
		type(change, R.id.et_allocation_quota, "400");
		click(change, R.id.btn_confirm);
		assertEquals("数量不能大于参考范围", toast());
		type(change, R.id.et_allocation_quota, "80");
		click(change, R.id.btn_confirm);
		waitFor("the change", change::isFinishing);
		assertEquals("修改成功", toast());
		manager.resume();
		// Available drops from 350 to 320, so T100102's quota rose by 30; if available is what
		// remains unallotted, T100102 held 50 before the change.
		waitFor("the changed list", () -> "320".equals(((TextView) m.findViewById(R.id.txtViewAvailable)).getText().toString()));
		// Adapter items are maps keyed by the server's field names, and TOTALNUM holds the new
		// quota as a string.
		assertEquals("80", ((java.util.Map<?, ?>) list.getAdapter().getItem(1)).get("TOTALNUM"));
		// the server keeps a customer's quota above what it uses (T100101 holds 5)
		list.performItemClick(null, 0, 0);
		TWAtyModifiQuota lower = follow(TWAtyModifiQuota.class);
		type(lower, R.id.et_allocation_quota, "3");
		click(lower, R.id.btn_confirm);
		// This refusal comes from the server after a round trip, so the toast is waited for rather
		// than read straight after the click.
		waitFor("the refusal", () -> "额度不能小于已用额度5".equals(toast()));
	}

	// ---- job 37: trade defaults

	@Test
	public void tradeDefaultsFillTheOrderScreen() {
		TWAtyTrade trade = login("T1001", "111111");
		tab(trade, 5);
		click(trade, R.id.ibtn_set);
		TWAtyTradeSet set = follow(TWAtyTradeSet.class);
		assertEquals("1", ((TextView) set.findViewById(R.id.edit_default_num)).getText().toString());
		click(set, R.id.btn_empty_default_num_input);
		// The clear button must leave the field truly empty, so that typing 3 replaces the value
		// rather than adding to the 1.
		assertEquals("", ((TextView) set.findViewById(R.id.edit_default_num)).getText().toString());
		type(set, R.id.edit_default_num, "3");
		type(set, R.id.edit_default_change_num, "2");
		// Saving finishes the settings screen; the order page then reads the new defaults when its
		// tab is shown.
		click(set, R.id.btn_right);
		assertTrue(set.isFinishing());
		tab(trade, 0);
		TWFragTradeOrder order = page(trade, TWFragTradeOrder.class);
		// A new order takes the first default, 3, and switching to a sale that changes a position
		// takes the change default, 2.
		assertEquals("3", text(order, R.id.trade_layout_num_input));
		order.getView().findViewById(R.id.trade_rbtn_sale).performClick();
		order.getView().findViewById(R.id.trade_rbtn_make_change).performClick();
		assertEquals("2", text(order, R.id.trade_layout_num_input));
	}

	// ---- job 38: trade logout

	@Test
	public void logoutEndsTheTradeSession() throws Exception {
		TWAtyTrade trade = login("T1001", "111111");
		// The session id is read before logout, since afterwards the shared user info is cleared
		// and the id is needed for the server check.
		String sid = ATradeApp.TRADE_USER_INFO.getSessionID();
		tab(trade, 5);
		page(trade, TWFragMore.class).getView().findViewById(R.id.ll_logout).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.logout_bt_cancle).performClick();
		// Cancel must close the popup and leave the session in place.
		assertTrue(!pop.isShowing() && ATradeApp.TRADE_USER_INFO.getSessionID() != null);
		page(trade, TWFragMore.class).getView().findViewById(R.id.ll_logout).performClick();
		// A new popup is shown for the second tap, so it is fetched again rather than reusing the
		// closed one.
		pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.logout_bt_sure).performClick();
		follow(TWAtyNews.class);
		assertNull(ATradeApp.TRADE_USER_INFO.getUserName());
		// A raw request with the old session must get STATE 108 back, so the test checks the
		// server as well as the cleared local user info.
		assertTrue(post("/MIS-Adapter/jqAdapter.action", "ADAPTER=MTJQ1006&SESSIONID=" + sid).contains("\"STATE\":\"108\""));
	}
}
