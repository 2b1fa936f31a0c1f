/*
 * Drives the settlement-side query screens end to end under Robolectric against the stub server.
 * Every test first enters the services as a logged-in member, opens a query screen by its Intent,
 * waits for the text it draws, and checks that text line by line, along with row counts and the
 * detail screens reached through a row's button. Waits, taps and date picking come from the base
 * class and FeeAndPointsJobsTest. The private helpers here count pledges, drag a list up by hand
 * and pick a status. Some tests change server state mid-test, with a second login or a reset, to
 * see how screens react to a refusal.
 */
package com.quarilia.gxtw.activity.service;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.quarilia.gxtw.AppTestBase;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.service.advancebook.TWAtyAdvanceBookQuery;
import com.quarilia.gxtw.activity.service.advancebook.TWAtyOutInfo;
import com.quarilia.gxtw.activity.service.buysale.TWAtyBuySale;
import com.quarilia.gxtw.activity.service.goodfaith.TWAtyAllotDetails;
import com.quarilia.gxtw.activity.service.goodfaith.TWAtyGoodFaithList;
import com.quarilia.gxtw.activity.service.invoice.TWAtyInvoiceDetails;
import com.quarilia.gxtw.activity.service.invoice.TWAtyInvoiceList;
import com.quarilia.gxtw.activity.service.pledge.TWAtyPledge;
import com.quarilia.gxtw.activity.service.pledge.TWAtyPledgeHouse;
import com.quarilia.gxtw.activity.service.settle.TWAtyExtraFee;
import com.quarilia.gxtw.activity.service.settle.TWAtySettleList;
import com.quarilia.gxtw.activity.service.warehouse.TWAtyOutHouseDetails;
import com.quarilia.third.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import stubserver.Sessions;
import stubserver.StubServer;

import static com.quarilia.gxtw.activity.service.FeeAndPointsJobsTest.loginLost;
import static com.quarilia.gxtw.activity.service.FeeAndPointsJobsTest.pickDates;
import static com.quarilia.gxtw.activity.service.FeeAndPointsJobsTest.rowButton;
import static com.quarilia.gxtw.activity.service.FeeAndPointsJobsTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 75-80: settlements, invoice mailings, the buy-sale sheet, good-faith orders, advance bookings, pledges. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettleJobsTest extends AppTestBase {

	/** The number of pledges the list holds. */
	private static int count(TWAtyPledge a) {
		// Pledge rows live in the list with id tw_history_deal_list, unlike the settlement and
		// invoice screens, which use tw_funds_list.
		return count(a, R.id.tw_history_deal_list);
	}

	/** Drags the list up past its end, as a finger pulling to load more. */
	private static void pullUp(PullToRefreshListView p) {
		ListView lv = p.getRefreshableView();
		// Moves the list to its last row before the drag, and advance(100) lets 100 ms pass so the
		// drag starts from the list's end.
		lv.setSelection(lv.getCount() - 1);
		advance(100);
		float x = p.getWidth() / 2f, y = p.getHeight() - 10;
		// All events share the down time t, and their event times run t, t+20, t+40, t+60 with the
		// up at t+100, so they form one gesture.
		long t = SystemClock.uptimeMillis();
		// The finger starts 10 px above the bottom and moves up by 40, 120 and 400 px. On an 800
		// px high list, y goes 790, 750, 670, 390.
		float[] ys = { y, y - 40, y - 120, y - 400 };
		for (int i = 0; i < ys.length; i++) {
			// Only the first event is DOWN and the other three are MOVE; the UP is sent after the
			// loop.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			p.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, x, ys[i], 0));
		}
		// Releases at the last y, 400 px above where the finger went down.
		p.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, ys[3], 0));
	}

	/** Picks the status (0 未完成, 1 已完成, 2 全部) in the screen's status popup. */
	private static void status(TWAtyPledge a, int index) {
		click(a, R.id.tw_tv_sub_type);
		// The status popup is the one the tap just showed, so the latest popup window is taken.
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView lv = (ListView) pop.findViewById(R.id.lview_problem_list);
		// No row view is passed; the index serves as both position and id.
		lv.performItemClick(null, index, index);
	}

	@Test
	public void job75_settlementsAndExtraFees() {
		enterServices();
		TWAtySettleList list = open(TWAtySettleList.class);
		// shows waits for the text and returns what the screen shows, which is matched as label
		// and value lines joined by newlines.
		String s = shows(list, "2016-12-27");
		assertTrue(s, s.contains("2016-12-29\n方向\n采购\n商品\nSR701\n数量\n60\n合同金额\n312,600.00\n结算金额\n313,560.00\n"
				+ "结算方式\n到期\n付款账户\n平台货款户\n"));
		// The default range holds two settlements. The wider range in dateRangesAndEmptyResults
		// holds three.
		assertEquals(2, count(list, R.id.tw_funds_list));
		rowButton(list, R.id.tw_funds_list, 0, R.id.tw_btn_details);
		s = shows(follow(TWAtyExtraFee.class), "仓单过户费");
		// Extra fees of the 2016-12-29 settlement are two, and no advance-settlement fee appears.
		assertTrue(s, s.contains("2016-12-29\n") && s.contains("交收手续费\n360.00\n仓单过户费\n600.00\n") && !s.contains("提前交收费"));
	}

	@Test
	public void job76_invoiceMailing() {
		enterServices();
		TWAtyInvoiceList list = open(TWAtyInvoiceList.class);
		String s = shows(list, "SF1022883346");
		assertTrue(s, s.contains("2016-12-28\nSF1022883346\n315,360.00\n5\n") && s.contains("EA123456789CN\n158,400.00\n2\n"));
		assertFalse(s, s.contains("SF1022001876"));
		rowButton(list, R.id.tw_funds_list, 0, R.id.tw_btn_details);
		s = shows(follow(TWAtyInvoiceDetails.class), "04483322");
		assertTrue(s, s.contains("邮寄日期：2016-12-28\n") && s.contains("1,800.00\n开票日期：\n2016-12-26\n发票号：\n04483322\n")
				&& s.contains("发票类型：\n仓租费发票\n开票单位：\n南宁储运库") && !s.contains("04481907"));
	}

	@Test
	public void job77_buySaleSheet() throws Exception {
		enterServices();
		TWAtyBuySale sheet = open(TWAtyBuySale.class);
		String s = shows(sheet, "2016-12-23");
		assertTrue(s, s.contains("2016-12-29\n下载\n日期：\n2016-12-27\n") && !s.contains("2016-12-28") && !s.contains("2016-12-16"));
		rowButton(sheet, R.id.tw_funds_list, 0, R.id.tw_btn_download);
		// A one-slot array lets the lambda store the Intent, since a lambda can only capture
		// effectively final locals.
		Intent[] view = new Intent[1];
		// getNextStartedActivity removes the start it returns, so the found Intent is kept here
		// rather than fetched again.
		waitFor("browser", () -> (view[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, view[0].getAction());
		assertEquals("http://127.0.0.1:18080/MIS-Adapter/buysale/T1001_20161229.html", view[0].getDataString());
		// Reads the page the Intent points to from the stub server; the "\\A" delimiter makes
		// next() return the whole stream as one token.
		try (InputStream in = new URL(view[0].getDataString()).openStream()) {
			String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			assertTrue(page, page.contains("<td>SR701</td><td>采购</td><td>20</td><td>5230</td><td>104600.00</td>")
					&& page.contains("<td>SR703</td><td>销售</td>") && !page.contains("5215"));
		}
		// after a login elsewhere the list of days is refused and emptied
		Sessions.loginMember("zhangsan");
		pickDates(sheet, null, null);
		waitToast("暂无数据");
		// After the refusal the list holds no rows, not the days shown before.
		assertEquals(0, count(sheet, R.id.tw_funds_list));
	}

	@Test
	public void job78_goodFaithOrders() {
		enterServices();
		TWAtyGoodFaithList list = open(TWAtyGoodFaithList.class);
		String s = shows(list, "HT2016120088");
		// The default range reaches one year back from the settlement day 2016/12/30.
		assertTrue(s, s.contains("2015/12/30~2016/12/30\n状态：\n未完成\n") && s.contains("状态：\n未完成\n价格：\n5260\n数量：\n100\n"));
		assertEquals(1, count(list, R.id.tw_history_deal_list));
		rowButton(list, R.id.tw_history_deal_list, 0, R.id.tw_btn_details);
		s = shows(follow(TWAtyAllotDetails.class), "青山");
		// The allocation details show one warehouse line, and the other warehouse's name 丹峰 is
		// absent.
		assertTrue(s, s.contains("南宁储运库\n品牌：\n金蔗,银滩\n数量：\n40\n运输方式：\n铁路\n在途数量：\n40\n") && !s.contains("丹峰"));
	}

	@Test
	public void job79_advanceBookingsAndPickUp() {
		enterServices();
		TWAtyAdvanceBookQuery list = open(TWAtyAdvanceBookQuery.class);
		String s = shows(list, "2016-12-22");
		assertTrue(s, s.contains("预购金额：\n523,000.00\n预购数量：\n100\n") && !s.contains("275,000.00"));
		rowButton(list, R.id.tw_history_deal_list, 0, R.id.tw_btn_details);
		TWAtyOutInfo info = follow(TWAtyOutInfo.class);
		s = shows(info, "TH1612260001");
		assertTrue(s, s.contains("单号：YG1612220001\n") && s.contains("到站：\n郑州北\n数量：\n60\n地区差：\n50.00\n"));
		// A pick-up row of the booking opens the warehouse out details.
		rowButton(info, R.id.tw_history_deal_list, 0, R.id.tw_btn_details);
		TWAtyOutHouseDetails d = follow(TWAtyOutHouseDetails.class);
		s = shows(d, "王建国");
		assertTrue(s, s.contains("TH1612260001") && s.contains("CK20161226007"));
		// The right tab shows the second kind of data for the same pick-up.
		click(d, R.id.tw_radio_right);
		shows(d, "313800");
	}

	@Test
	public void job80_pledgesAndFees() {
		enterServices();
		TWAtyPledge list = open(TWAtyPledge.class);
		String s = shows(list, "2016-12-29");
		assertTrue(s, s.contains("2016-12-29\n状态：\n未完成\n类型：\n正常质押\n数量：\n80\n已还数量：\n10\n未还数量：\n70\n"
				+ "价格：\n5,230.00\n结算价：\n4,184.00\n"));
		rowButton(list, R.id.tw_history_deal_list, 0, R.id.tw_btn_details);
		TWAtyPledgeHouse house = follow(TWAtyPledgeHouse.class);
		s = shows(house, "青山");
		assertTrue(s, s.contains("商品：\n白砂糖\n仓库：\n南宁储运库\n") && !s.contains("丹峰"));
		click(house, R.id.tw_radio_right);
		s = shows(house, "0.65%");
		assertTrue(s, s.contains("买断价：\n5230.00\n手续费单价：\n8.00\n手续费：\n640.00\n"));
	}

	/** The pledge's screen re-created by the system (a setting changed, the process restored) on either tab. */
	@Test
	public void job80_pledgeHouseRecreated() {
		enterServices();
		TWAtyPledge list = open(TWAtyPledge.class);
		shows(list, "2016-12-29");
		rowButton(list, R.id.tw_history_deal_list, 0, R.id.tw_btn_details);
		// The screen is built from the recorded Intent through an ActivityController, because
		// recreate() needs the controller.
		ActivityController<TWAtyPledgeHouse> house = build(TWAtyPledgeHouse.class, nextStarted(TWAtyPledgeHouse.class));
		shows(house.get(), "青山");
		// recreate() destroys the activity and builds a new one, as the system does on a setting
		// change.
		house.recreate();
		shows(house.get(), "青山");
		click(house.get(), R.id.tw_radio_right);
		shows(house.get(), "0.65%");
		house.recreate();
		// each resume builds the fragment of mCurrentPos, 0 again in the new screen
		shows(house.get(), "青山");
	}

	/** Pledges page by 20 (MSG the total): pulling up loads the rest, then there is no more; the status filter. */
	@Test
	public void pagingAndStatus() {
		enterServices();
		TWAtyPledge list = open(TWAtyPledge.class);
		// Page one holds 20 rows and the pull brings the 21st. A second pull with nothing left
		// only toasts.
		waitFor("page 1", () -> count(list) == 20);
		pullUp((PullToRefreshListView) list.findViewById(R.id.tw_history_deal_list));
		waitFor("page 2", () -> count(list) == 21);
		pullUp((PullToRefreshListView) list.findViewById(R.id.tw_history_deal_list));
		waitToast("没有更多数据了");
		assertEquals(21, count(list));
		// Index 1 is 已完成, and two finished pledges match.
		status(list, 1);
		waitFor("finished", () -> count(list) == 2);
		String s = screen(list);
		// No row may show 未完成 followed by its type line.
		assertTrue(s, s.contains("状态：\n已完成\n") && s.contains("2016-11-04") && s.contains("2016-08-12") && !s.contains("未完成\n类型"));
	}

	/** Settlements of a chosen range; the picker refuses a start after the settlement day; an empty range. */
	@Test
	public void dateRangesAndEmptyResults() {
		enterServices();
		TWAtySettleList list = open(TWAtySettleList.class);
		shows(list, "2016-12-29");
		// A start after the settlement day 20161230 is refused, and the label keeps the default
		// range.
		pickDates(list, "20161231", null);
		waitToast("开始日期晚于结算日期20161230？请重新选择！");
		assertTrue(screen(list).contains("2016/12/23~2016/12/30"));
		pickDates(list, "20161201", "20161230");
		shows(list, "2016/12/01~2016/12/30");
		waitFor("3 settlements", () -> count(list, R.id.tw_funds_list) == 3);
		TWAtyInvoiceList mail = open(TWAtyInvoiceList.class);
		shows(mail, "SF1022883346");
		// No mailings fall between 20161202 and 20161222, so the screen toasts and shows no rows.
		pickDates(mail, "20161202", "20161222");
		waitToast("暂无数据");
		assertEquals(0, count(mail, R.id.tw_funds_list));
	}

	/** A login the server no longer knows (it restarted): STATE -2 leads to the login screen. */
	@Test
	public void lostLoginLeadsToLogin() {
		enterServices();
		// The reset comes after the login and before the list opens, so the list's first request
		// already carries a session the server forgot.
		StubServer.reset();
		TWAtyGoodFaithList list = open(TWAtyGoodFaithList.class);
		loginLost();
		// The refused list shows no pledges of any kind.
		assertEquals(0, count(list, R.id.tw_history_deal_list));
	}
}
