/*
 * Robolectric tests that walk the trusteeship, fee and credit-point screens and check what each
 * shows for the stub server's data. Every test starts from enterServices() or startApp(), opens a
 * screen with open() or follow(), and then waits on screen() text instead of asserting at once,
 * because the lists fill in after loading. The helpers share a list layout: each screen's
 * PullToRefreshListView holds a pull header at child 0, so data row n is child n+1. pickDates
 * drives the wheel popup behind the date label, and loginLost handles the dialog that replaces the
 * screen when the server refuses the session.
 */
package com.quarilia.gxtw.activity.service;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.AppTestBase;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.mine.TWAtyLogin;
import com.quarilia.gxtw.activity.service.fee.TWAtyFee;
import com.quarilia.gxtw.activity.service.fee.TWAtyRentFee;
import com.quarilia.gxtw.activity.service.fee.TWAtyTransferFee;
import com.quarilia.gxtw.activity.service.points.TWAtyPointChange;
import com.quarilia.gxtw.activity.service.points.TWAtyPointDetails;
import com.quarilia.gxtw.activity.service.points.TWAtyPointSummary;
import com.quarilia.gxtw.activity.service.points.TWAtyPoints;
import com.quarilia.gxtw.activity.service.trusteeship.TWAtyPayableDetails;
import com.quarilia.gxtw.activity.service.trusteeship.TWAtyPayableInfo;
import com.quarilia.gxtw.activity.service.trusteeship.TWAtyTrusteeship;
import com.quarilia.third.pulltorefresh.PullToRefreshListView;
import com.quarilia.third.wheelview.WheelView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 70-74: receivables and payables, receipt and payment details, rent and shipping fees, credit points. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeeAndPointsJobsTest extends AppTestBase {

	/** The list's view of the data row (after the pull header). */
	static View row(Activity a, int listId, int row) {
		// Waits until child row + 1 exists, so row 0 (child 1) needs at least two children,
		// counting the header.
		ListView lv = ((PullToRefreshListView) a.findViewById(listId)).getRefreshableView();
		waitFor("row " + row, () -> lv.getChildCount() > row + 1);
		return lv.getChildAt(row + 1);
	}

	/** Taps the menu list's entry (1 the first). */
	static void item(Activity a, int listId, int position) {
		// The 1-based entry maps straight to the list position because of the header: entry 1 is
		// data row 0, which is child 1 and list position 1.
		ListView lv = ((PullToRefreshListView) a.findViewById(listId)).getRefreshableView();
		lv.performItemClick(row(a, listId, position - 1), position, position);
	}

	/** Taps the button of the list's data row. */
	static void rowButton(Activity a, int listId, int row, int buttonId) {
		row(a, listId, row).findViewById(buttonId).performClick();
	}

	/** Waits until the screen shows the text; returns all it shows. */
	static String shows(Activity a, String text) {
		// The screen is read again after the wait, so the returned text includes the awaited part.
		waitFor(text, () -> screen(a).contains(text));
		return screen(a);
	}

	/** Opens the screen's date picker, turns the wheels to the dates (yyyyMMdd, null: untouched) and taps OK. */
	static void pickDates(Activity a, String begin, String end) {
		// The picker is taken as the application's latest popup window, so it must be the one this
		// tap opened.
		click(a, R.id.tw_tv_select_date);
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The begin date goes to the wheels ending in 0 and the end date to those ending in 1.
		turn(pop, R.id.year0, R.id.month0, R.id.day0, begin);
		turn(pop, R.id.year1, R.id.month1, R.id.day1, end);
		pop.findViewById(R.id.btn_ok).performClick();
	}

	/**
	 * Wheel items are offsets: the year counts from ATradeApp.BEGIN_YEAR, and months and days
	 * count from 0. For "20161201" the month wheel goes to item 11 and the day wheel to item 0. A
	 * null date leaves that row of wheels on the range already shown.
	 */
	private static void turn(View pop, int year, int month, int day, String date) {
		if (date != null) {
			((WheelView) pop.findViewById(year)).setCurrentItem(Integer.parseInt(date.substring(0, 4)) - ATradeApp.BEGIN_YEAR);
			((WheelView) pop.findViewById(month)).setCurrentItem(Integer.parseInt(date.substring(4, 6)) - 1);
			((WheelView) pop.findViewById(day)).setCurrentItem(Integer.parseInt(date.substring(6)) - 1);
		}
	}

	/** The "logged in elsewhere" dialog the screen shows; confirming it leads to the login screen. */
	static void loginLost() {
		// The latest dialog is checked for the message view as well as for showing, so a different
		// dialog that is up first does not end the wait.
		waitFor("dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_message) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("当前用户在其他终端登录", ((TextView) d.findViewById(R.id.common_dialog_message)).getText().toString());
		// Confirming must start the login screen next; nextStarted takes the next started activity
		// and expects it to be TWAtyLogin.
		d.findViewById(R.id.common_dialog_positiveButton).performClick();
		nextStarted(TWAtyLogin.class);
	}

	/**
	 * In screen(), a label and its value follow each other across line breaks, which is why the
	 * expected strings hold "\n".
	 */
	@Test
	public void job70_receivablesAndPayables() {
		enterServices();
		item(open(TWAtyTrusteeship.class), R.id.tw_trade_list, 1);
		TWAtyPayableInfo info = follow(TWAtyPayableInfo.class);
		String s = shows(info, "JS1612280003");
		assertTrue(s, s.contains("应付数量\n280\n应收数量\n180\n"));
		assertTrue(s, s.contains("CK1612230001\n日期：\n2016-12-23\n商品：\nSR701\n账户：\n平台货款户\n数量：\n120\n仓库：\n南宁储运库\n应收来源：\n出库"));
		assertFalse(s, s.contains("CK1612240007"));
		// The right-hand radio switches from receivables to payables, so the receivable
		// CK1612230001 must disappear.
		click(info, R.id.tw_radio_right);
		s = shows(info, "ZY1612270001");
		assertTrue(s, s.contains("RK1612200002") && s.contains("应付来源：\n质押办理") && !s.contains("CK1612230001"));
	}

	@Test
	public void job71_receiptAndPaymentDetails() {
		enterServices();
		item(open(TWAtyTrusteeship.class), R.id.tw_trade_list, 2);
		TWAtyPayableDetails d = follow(TWAtyPayableDetails.class);
		String s = shows(d, "CK1612260004");
		assertTrue(s, s.contains("实付数量\n150\n实收数量\n90\n日期：\n2016/12/23~2016/12/30\n"));
		assertFalse(s, s.contains("DB1612120001"));
		// Only the start moves back to 2016-12-01; the end stays on the settlement day. That
		// brings DB1612120001 into range and raises the received quantity from 90 to 130.
		pickDates(d, "20161201", null);
		s = shows(d, "DB1612120001");
		assertTrue(s, s.contains("实收数量\n130\n日期：\n2016/12/01~2016/12/30\n"));
		click(d, R.id.tw_radio_right);
		s = shows(d, "RK1612290005");
		assertTrue(s, s.contains("实付来源：\n入库") && !s.contains("CK1612260004"));
	}

	@Test
	public void job72_rentFees() {
		enterServices();
		// Entry 1 of the fee menu is rent; job 73 uses entry 2 for shipping.
		item(open(TWAtyFee.class), R.id.tw_trade_list, 1);
		TWAtyRentFee rent = follow(TWAtyRentFee.class);
		String s = shows(rent, "柳州桂糖库 60吨");
		assertTrue(s, s.contains("SR701\n名称：\n白糖1701\n金额：\n-1800.00\n日期：\n2016-12-25\n类型：\n仓储费"));
		// Only storage fees at the stores shown may appear, with no freight.
		assertFalse(s, s.contains("防城港仓") || s.contains("湛江港仓") || s.contains("运费"));
	}

	@Test
	public void job73_shippingFees() {
		enterServices();
		item(open(TWAtyFee.class), R.id.tw_trade_list, 2);
		TWAtyTransferFee fee = follow(TWAtyTransferFee.class);
		String s = shows(fee, "南宁南站至郑州北站 60吨");
		assertTrue(s, s.contains("-2100.00\n日期：\n2016-12-29\n类型：\n汽运费\n备注：\n柳州至南宁 60吨"));
		assertFalse(s, s.contains("仓储费"));
	}

	@Test
	public void job74_creditPoints() {
		enterServices();
		TWAtyPoints points = open(TWAtyPoints.class);
		// The point-change and summary buttons are both tapped on the points screen itself, each
		// leading to its own screen.
		String s = shows(points, "二星会员");
		assertTrue(s, s.contains("T1001\n当前等级：\n二星会员\n总积分：\n820\n信用积分：\n86\n"));
		click(points, R.id.btn_tw_point_change_query);
		s = shows(follow(TWAtyPointChange.class), "保温杯一个");
		assertTrue(s, s.contains("2016-12-24\n积分：\n300\n兑换内容：\n仓储费抵扣券100元") && !s.contains("九折券"));
		click(points, R.id.btn_tw_point_summary_query);
		TWAtyPointSummary summary = follow(TWAtyPointSummary.class);
		s = shows(summary, "总兑换积分");
		assertTrue(s, s.contains("交易积分\n1,620.00\n交收积分\n860.00\n质押/仓单抵保积分\n80.00\n赎回积分\n30.00\n"
				+ "资金积分\n50.00\n其他积分\n-20.00\n总兑换积分\n1,800.00\n"));
		click(summary, R.id.btn_tw_point_details);
		s = shows(follow(TWAtyPointDetails.class), "积分合计：160");
		assertTrue(s, s.contains("2016/12/30\n") && s.contains("积分：\n20\n增减：\n减少\n类别：\n其他\n有效期：\n2017-12-31"));
	}

	/** The range the fee list shows, and the picker's checks: not past the settlement day, the end not before the start. */
	@Test
	public void dateRangeRules() {
		enterServices();
		item(open(TWAtyFee.class), R.id.tw_trade_list, 1);
		TWAtyRentFee rent = follow(TWAtyRentFee.class);
		shows(rent, "南宁储运库 120吨");
		// An end of 20161231 is past the settlement day 20161230 and is refused with a toast.
		pickDates(rent, null, "20161231");
		waitToast("结束日期晚于结算日期20161230？请重新选择！");
		// An end before the start is refused; afterwards the range shown must still be the default
		// one.
		pickDates(rent, "20161229", "20161228");
		waitToast("结束日期早于开始日期，请重新选择！");
		assertTrue(screen(rent).contains("2016/12/23~2016/12/30"));
		// the picker opens again on the shown range, not the refused one
		ShadowToast.reset();
		// Confirming without turning any wheel reopens the shown range, which passes both checks.
		pickDates(rent, null, null);
		assertNull(toast());
		pickDates(rent, "20161201", "20161230");
		shows(rent, "2016/12/01~2016/12/30");
		// With the range widened to the whole month, the rent list holds three fees.
		waitFor("3 rent fees", () -> count(rent, R.id.tw_funds_list) == 3);
	}

	/** Point details of one day at a time; a day without changes says so and sums to 0. */
	@Test
	public void pointDetailsOfADay() {
		enterServices();
		click(open(TWAtyPointSummary.class), R.id.btn_tw_point_details);
		TWAtyPointDetails details = follow(TWAtyPointDetails.class);
		shows(details, "积分合计：160");
		// Only the begin wheels are turned; the details show that single day, which sums to 80.
		pickDates(details, "20161228", null);
		String s = shows(details, "积分合计：80");
		assertTrue(s, s.contains("2016/12/28\n") && s.contains("类别：\n质押") && !s.contains("购销"));
		pickDates(details, "20161229", null);
		// A day with no changes still updates the total, to 0, alongside the "no data" toast.
		shows(details, "积分合计：0");
		waitToast("暂无数据");
	}

	/** Without the member's login the server refuses the trade account (STATE -2): the app leads to the login. */
	@Test
	public void withoutLoginLeadsToLogin() {
		startApp();
		TWAtyPoints points = open(TWAtyPoints.class);
		loginLost();
		// After the refusal the total-points field stays empty, because nothing from the account
		// is filled in.
		assertEquals("", ((TextView) points.findViewById(R.id.tw_tv_total_points)).getText().toString());
	}
}
