/*
 * Robolectric tests that drive the trading hub's funds tabs through the real UI. Each test starts
 * the app, logs in member zhangsan and then a trader, taps a hub tab, answers the funds-password
 * dialog and reads balances or messages off the screen. Server answers arrive asynchronously, so
 * results are awaited with waitFor, and taps idle the main looper first. Most transfer tests start
 * from unlocked(), which returns only once the good-faith balance has loaded.
 */
package com.quarilia.gxtw.activity.funds;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quarilia.gxtw.AppTestBase;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.trade.TWAtyTrade;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 26-32: the funds tabs of the trading hub (statement, funds password, transfers, balances, history). */
@Config(qualifiers = "w360dp-h1200dp")
public class FundsJobsTest extends AppTestBase {

	/** The trading hub of the trader, reached by the app's trade login after member zhangsan's login. */
	private static TWAtyTrade trade(String trader, String password) {
		// The order is required: startApp yields the news screen, the member login runs on it, and
		// only then does the trade login open the hub that is returned.
		return tradeLogin(loginMember(startApp(), "zhangsan", "abc123"), trader, password);
	}

	/** Taps the hub's tab (0 订立 ... 3 资金, 4 转账 for level 1). */
	private static void tab(TWAtyTrade t, int index) {
		((ViewGroup) ((ViewGroup) t.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(index).performClick();
		// Idling the main looper lets the tab's page switch, and any dialog it opens, run before
		// the caller inspects the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The newest dialog on screen that has the view. */
	private static Dialog showing(int id) {
		// The list is scanned from its end so the most recently shown matching dialog wins, even
		// when older dialogs are still showing.
		List<Dialog> all = ShadowDialog.getShownDialogs();
		for (int i = all.size() - 1; i >= 0; i--) {
			if (all.get(i).isShowing() && all.get(i).findViewById(id) != null) {
				return all.get(i);
			}
		}
		// A null result means no such dialog is showing, and tests use it to assert that one is
		// absent.
		return null;
	}

	/** Types into the password dialog on screen and confirms it. */
	private static void password(String text) {
		// The lambda only checks that the dialog is present, so the dialog is looked up again
		// afterwards to use it.
		waitFor("password dialog", () -> showing(R.id.edit_input) != null);
		Dialog d = showing(R.id.edit_input);
		((EditText) d.findViewById(R.id.edit_input)).setText(text);
		d.findViewById(R.id.common_dialog_positiveButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the view shows the text. */
	private static void shows(final Activity a, final int id, final String expected) {
		// The null check matters because the view exists only once the tab's content is shown.
		// Before the unlock, txt_market_left is absent, as fundsPasswordMistakes asserts.
		waitFor(expected, () -> a.findViewById(id) != null && expected.equals(text(a, id)));
	}

	/** The message of the confirm dialog the screen shows after an operation. */
	private static String confirmed() {
		waitFor("confirm dialog", () -> showing(R.id.common_dialog_message) != null);
		Dialog d = showing(R.id.common_dialog_message);
		String msg = ((TextView) d.findViewById(R.id.common_dialog_message)).getText().toString();
		// Tapping OK closes this dialog, so the next operation's confirmed() finds a new one
		// rather than this one.
		d.findViewById(R.id.common_dialog_positiveButton).performClick();
		return msg;
	}

	/** The transfer tab of T1001 unlocked with the funds password: the good-faith account shown. */
	private static TWAtyTrade unlocked() {
		TWAtyTrade t = trade("T1001", "111111");
		// Index 4 is the transfer tab, which only a level-1 trader such as T1001 has.
		tab(t, 4);
		password("654321");
		shows(t, R.id.txt_market_left, "31,740.00");
		return t;
	}

	/** Types the amount, taps the operation's button and confirms with the funds password; returns the message. */
	private static String operate(TWAtyTrade t, int button, String amount) {
		type(t, R.id.edit_change_money, amount);
		click(t, button);
		// This password confirms the operation itself and is separate from the one entered in
		// unlocked().
		password("654321");
		return confirmed();
	}

	@Test
	public void job26_fundsStatement() {
		TWAtyTrade t = trade("T1001", "111111");
		tab(t, 3);
		waitFor("statement", () -> screen(t).contains("可用资金"));
		String s = screen(t);
		assertTrue(s, s.contains("上日诚意金余额\n50,000.00\n"));
		assertTrue(s, s.contains("实收交易服务费\n80.00\n"));
		assertTrue(s, s.contains("可用资金\n31,740.00\n"));
	}

	@Test
	public void job27_unlockWithFundsPassword() {
		TWAtyTrade t = trade("T1001", "111111");
		tab(t, 4);
		waitFor("password dialog", () -> showing(R.id.edit_input) != null);
		assertEquals("请输入资金密码", ((TextView) showing(R.id.edit_input).findViewById(R.id.tv_title)).getText().toString());
		password("654321");
		shows(t, R.id.txt_market_left, "31,740.00");
		assertEquals("诚意金", text(t, R.id.tv_funds_type_name));
		assertEquals("中国工商银行", text(t, R.id.txt_bank_name));
		assertEquals("4501020001", text(t, R.id.txt_sub_trade_id));
	}

	@Test
	public void job28_depositMovesBankToMarket() {
		TWAtyTrade t = unlocked();
		assertEquals("银行转市场成功，金额1000.00元", operate(t, R.id.btn_bank_to_market, "1000"));
		// Worked example: 31,740.00 + 1,000 = 32,740.00 in the market account. The bank balance,
		// 120,000.00 before the deposit (see job31), drops to 119,000.00.
		shows(t, R.id.txt_market_left, "32,740.00");
		click(t, R.id.txt_bank_left);
		password("654321");
		shows(t, R.id.txt_bank_left, "119,000.00");
	}

	@Test
	public void job29_withdrawMovesMarketToBank() {
		TWAtyTrade t = unlocked();
		assertEquals("市场转银行成功，金额740.00元", operate(t, R.id.btn_market_to_bank, "740"));
		// 31,740.00 − 740 = 31,000.00.
		shows(t, R.id.txt_market_left, "31,000.00");
	}

	@Test
	public void job30_cashOut() {
		TWAtyTrade t = unlocked();
		assertEquals("提现申请已提交，金额500.00元，等待审核", operate(t, R.id.btn_get_cash, "500"));
		tab(t, 3);
		// The 500 is held while the request waits for review, so the statement's usable funds read
		// 31,740.00 − 500 = 31,240.00.
		waitFor("frozen", () -> screen(t).contains("可用资金\n31,240.00\n"));
	}

	@Test
	public void job31_bankAndUsableBalances() {
		TWAtyTrade t = unlocked();
		click(t, R.id.txt_bank_left);
		password("654321");
		shows(t, R.id.txt_bank_left, "120,000.00");
		click(t, R.id.tw_rbtn_company_funds);
		// Switching to the trading-company funds shows that account's 30,000.00 and hides the
		// bank-balance row.
		shows(t, R.id.txt_market_left, "30,000.00");
		assertEquals("贸易公司", text(t, R.id.tv_funds_type_name));
		assertEquals(View.GONE, t.findViewById(R.id.layout_bank_left).getVisibility());
		click(t, R.id.txt_bank_catch_left);
		password("654321");
		shows(t, R.id.txt_bank_catch_left, "80,000.00");
	}

	@Test
	public void job32_transferHistoryListsTheDay() {
		TWAtyTrade t = unlocked();
		assertTrue(operate(t, R.id.btn_bank_to_market, "1000").startsWith("银行转市场成功"));
		assertTrue(operate(t, R.id.btn_get_cash, "500").startsWith("提现申请已提交"));
		click(t, R.id.tw_rbtn_company_funds);
		shows(t, R.id.txt_market_left, "30,000.00");
		assertTrue(operate(t, R.id.btn_market_to_bank, "2000").startsWith("市场转银行成功"));
		click(t, R.id.tw_funds_transfer_detail);
		// (?s) lets .* cross line breaks. The rows are listed newest first: 100003 the 2000
		// transfer out, 100002 the pending 500 cash-out, 100001 the 1000 transfer in.
		final String rows = "(?s).*100003\n.*贸易公司\n类型\n转出\n金额\n2000.00\n状态\n成功\n.*100002\n.*诚意金\n类型\n提现\n"
				+ "金额\n500.00\n状态\n审核中\n.*100001\n.*诚意金\n类型\n转入\n金额\n1000.00\n状态\n成功\n.*";
		waitFor("history", () -> screen(t).matches(rows));
	}

	@Test
	public void fundsPasswordMistakes() {
		TWAtyTrade t = trade("T1001", "111111");
		tab(t, 4);
		// An empty password is rejected locally with a toast. A wrong one reaches the server, the
		// dialog stays up and the balance never appears.
		password("");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		password("000000");
		waitFor("server's message", () -> "资金密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(showing(R.id.edit_input));
		assertNull(t.findViewById(R.id.txt_market_left));
	}

	@Test
	public void amountMistakes() {
		TWAtyTrade t = unlocked();
		click(t, R.id.btn_bank_to_market);
		assertEquals("请输入转账金额", ShadowToast.getTextOfLatestToast());
		assertNull(showing(R.id.edit_input));
		// 31,740.01 exceeds the usable 31,740.00 by one cent, so the server refuses and the
		// balance stays unchanged.
		assertEquals("可用资金不足，可转出31740.00元", operate(t, R.id.btn_market_to_bank, "31740.01"));
		shows(t, R.id.txt_market_left, "31,740.00");
	}

	@Test
	public void levelTwoTraderGetsItsStatementAndNoTransferTab() {
		TWAtyTrade t = trade("T2001", "222222");
		ViewGroup tabs = (ViewGroup) ((ViewGroup) t.findViewById(R.id.indicator)).getChildAt(0);
		// A level-2 trader has five tabs and none of them is for transfers.
		assertEquals(5, tabs.getChildCount());
		assertFalse(screen(t).contains("转账"));
		tab(t, 3);
		waitFor("statement", () -> screen(t).contains("补充担保履约资金"));
		String s = screen(t);
		assertTrue(s, s.contains("预计当日补偿金\n1,000.00\n"));
		assertTrue(s, s.contains("补充担保履约资金\n2,300.00\n"));
	}
}
