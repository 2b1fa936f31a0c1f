/*
 * Stand-in server (see StubServer): trade-account funds. Each trader has a funds password and bank accounts
 * (one per SYSMONEYSTY), each with its market balance at the last close and its bank balance; today's transfers
 * and cash-outs are stored and the balances, the funds statement and the history are computed from them.
 */
package stubserver;

import static stubserver.Db.num;
import static stubserver.Replies.money;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FundsCodes {

	static void register() {
		funds("MTJQ1012", FundsCodes::statement);
		funds("MTJQ1040", FundsCodes::levelTwoStatement);
		funds("MTZJ9001", FundsCodes::login);
		funds("MTZJ90011", (r, t) -> balance(r, t, "usable"));
		funds("MTZJ9006", (r, t) -> balance(r, t, "bank"));
		funds("MTZJ90015", (r, t) -> balance(r, t, "card"));
		funds("MTZJ9004", (r, t) -> transfer(r, t, "1"));
		funds("MTZJ9005", (r, t) -> transfer(r, t, "0"));
		funds("MTZJ90013", (r, t) -> transfer(r, t, "cash"));
		funds("MTZJ9002", (r, t) -> history(r, t, "transfers"));
		funds("MTZJ90014", (r, t) -> history(r, t, "cashouts"));
	}

	/** Registers a funds code, given the trader of the request's session when it is the TRADERID sent (else 108). */
	private static void funds(String code, StubServer.AccountHandler h) {
		StubServer.CODES.put(code, r -> {
			String t = Sessions.trader(r);
			return t != null && t.equals(r.p("TRADERID")) ? h.handle(r, t) : TradeCodes.lost();
		});
	}

	private static boolean fundsPwdOk(String trader, Req r) {
		Map<String, Object> f = Db.find("funds", "funds", "TRADERID", trader);
		return f != null && r.p("CUSTMONEYPWD").equals(f.get("FUNDSPWD"));
	}

	/** The trader's bank account the request names (BANKID and CUSTBANKACCTNO), or null. */
	private static Map<String, Object> account(String trader, Req r) {
		for (Map<String, Object> a : Db.where("funds", "banks", "TRADERID", trader)) {
			if (r.p("BANKID").equals(a.get("BANKID")) && r.p("CUSTBANKACCTNO").equals(a.get("CUSTBANKACCTNO"))) {
				return a;
			}
		}
		return null;
	}

	/** The sum of today's rows of the table on that account (of that TRADETYPE when given). */
	private static BigDecimal today(String table, Map<String, Object> acct, String tradeType) {
		BigDecimal sum = BigDecimal.ZERO;
		for (Map<String, Object> w : Db.where("funds", table, "CUSTBANKACCTNO", String.valueOf(acct.get("CUSTBANKACCTNO")))) {
			if (CommonCodes.today().equals(w.get("FDATE")) && (tradeType == null || tradeType.equals(w.get("TRADETYPE")))) {
				sum = sum.add(num(w, "CHANGEMONEY"));
			}
		}
		return sum;
	}

	/** Market balance now: the last close plus today's transfers in, less those out. */
	private static BigDecimal market(Map<String, Object> acct) {
		return num(acct, "FISTMONEY").add(today("transfers", acct, "1")).subtract(today("transfers", acct, "0"));
	}

	/** Frozen: the account's frozen funds and the cash-outs awaiting review. */
	private static BigDecimal frozen(Map<String, Object> acct) {
		return num(acct, "CONGEALMONEY").add(today("cashouts", acct, null));
	}

	private static BigDecimal fees(Map<String, Object> acct) {
		return num(acct, "YSTRADECOMM").subtract(num(acct, "JMTRADECOMM"));
	}

	/** Usable: the market balance with the day's compensation, less fees, margins, guarantees and frozen funds. */
	private static BigDecimal usable(Map<String, Object> acct) {
		BigDecimal v = market(acct).add(num(acct, "MYFLATLOSS")).add(num(acct, "MARKFLATLOSS")).subtract(fees(acct))
				.subtract(num(acct, "KBAIL")).subtract(num(acct, "DBAIL")).subtract(num(acct, "JBAIL"))
				.subtract(num(acct, "DHYK")).subtract(num(acct, "SETLOSS")).subtract(frozen(acct));
		return v.signum() < 0 ? BigDecimal.ZERO : v;
	}

	/** The bank balance: the balance at the bank, less today's deposits, plus today's withdrawals. */
	private static BigDecimal bank(Map<String, Object> acct) {
		return num(acct, "BANKMONEY").subtract(today("transfers", acct, "1")).add(today("transfers", acct, "0"));
	}

	/** MTJQ1012: the statement of the trader's good-faith (SYSMONEYSTY 0) account. */
	private static Object statement(Req r, String t) {
		Map<String, Object> a = null;
		for (Map<String, Object> b : Db.where("funds", "banks", "TRADERID", t)) {
			if ("0".equals(b.get("SYSMONEYSTY"))) {
				a = b;
			}
		}
		if (a == null) {
			return Replies.fail("1", "未开通诚意金账户");
		}
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("TRADERID", t);
		row.put("FDATE", CommonCodes.today());
		row.put("FISTMONEY", money(num(a, "FISTMONEY")));
		row.put("DAYINMONEY", money(today("transfers", a, "1")));
		row.put("DAYOUTMONEY", money(today("transfers", a, "0")));
		row.put("ZRSR", money(num(a, "MYFLATLOSS").add(num(a, "MARKFLATLOSS"))));
		for (String f : new String[] { "MYFLATLOSS", "MARKFLATLOSS", "YSTRADECOMM", "JMTRADECOMM" }) {
			row.put(f, money(num(a, f)));
		}
		row.put("SSTRADECOMM", money(fees(a)));
		for (String f : new String[] { "KBAIL", "DBAIL", "JBAIL", "DHYK", "SETLOSS" }) {
			row.put(f, money(num(a, f)));
		}
		row.put("AKY", money(usable(a)));
		row.put("CONGEALMONEY", money(frozen(a)));
		row.put("ABLEOUTMONEY", money(usable(a)));
		row.put("BALANCE", money(market(a)));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		rows.add(row);
		return Replies.rows(rows);
	}

	/** MTJQ1040: a second-level trader's compensation and supplementary guarantee. */
	private static Object levelTwoStatement(Req r, String t) {
		Map<String, Object> f = Db.find("funds", "funds", "TRADERID", t);
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("TRADERID", t);
		for (String k : new String[] { "FLATLOST", "FORCEFLAT", "CHLOSS" }) {
			row.put(k, money(num(f, k)));
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		rows.add(row);
		return Replies.rows(rows);
	}

	/** MTZJ9001: checks the funds password and lists the trader's bank accounts. */
	private static Object login(Req r, String t) {
		if (!fundsPwdOk(t, r)) {
			return Replies.fail("1", "资金密码错误，请重新输入");
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : Db.where("funds", "banks", "TRADERID", t)) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			for (String k : new String[] { "SYSMONEYSTY", "BANKNAME", "BANKID", "CUSTBANKACCTNO", "FIRMBANKNO", "FIRMBANKNOG",
					"COMPID", "SUBCOMPID", "TRADEFUNCLIST", "TRADEFUNCPWD" }) {
				row.put(k, a.get(k));
			}
			rows.add(row);
		}
		return Replies.rows(rows);
	}

	/** MTZJ90011 usable funds, MTZJ9006 bank balance, MTZJ90015 the same through the firm's bank (COMPID). */
	private static Object balance(Req r, String t, String which) {
		if (!fundsPwdOk(t, r)) {
			return Replies.fail("1", "资金密码错误");
		}
		Map<String, Object> a = account(t, r);
		if (a == null || "card".equals(which) && !r.p("COMPID").equals(a.get("COMPID"))) {
			return Replies.fail("1", "银行账户不存在");
		}
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("BANKEOUTMONEY", money("usable".equals(which) ? usable(a) : bank(a)));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		rows.add(row);
		return Replies.rows(rows);
	}

	/** MTZJ9004 bank to market ("1"), MTZJ9005 market to bank ("0"), MTZJ90013 cash-out, held for review. */
	private static Object transfer(Req r, String t, String kind) {
		if (!Sessions.useToken(r.p("TOKEN"))) {
			return Replies.fail("1", "请求已失效，请重新提交");
		}
		if (!fundsPwdOk(t, r)) {
			return Replies.fail("1", "资金密码错误");
		}
		Map<String, Object> a = account(t, r);
		if (a == null) {
			return Replies.fail("1", "银行账户不存在");
		}
		BigDecimal amount;
		try {
			amount = new BigDecimal(r.p("CHANGEMONEY"));
		} catch (NumberFormatException e) {
			amount = BigDecimal.ZERO;
		}
		if (amount.signum() <= 0) {
			return Replies.fail("1", "请输入正确的金额");
		}
		BigDecimal limit = "1".equals(kind) ? bank(a) : usable(a);
		if (amount.compareTo(limit) > 0) {
			return Replies.fail("1", ("1".equals(kind) ? "银行余额不足，可转入" : "可用资金不足，可转出") + money(limit) + "元");
		}
		List<Map<String, Object>> table = Db.table("funds", "cash".equals(kind) ? "cashouts" : "transfers");
		String id = String.valueOf(100001 + Db.table("funds", "transfers").size() + Db.table("funds", "cashouts").size());
		Map<String, Object> w = new LinkedHashMap<String, Object>();
		w.put("cash".equals(kind) ? "COMPWATER" : "COMPWATERID", id);
		if ("cash".equals(kind)) {
			w.put("BANKWATERID", "B" + id);
			w.put("FIRMBANKNO", r.p("FIRMBANKNO"));
			w.put("MEMO", r.p("MEMO"));
		}
		w.put("TRADERID", t);
		w.put("FDATE", CommonCodes.today());
		w.put("TRADETIME", CommonCodes.time());
		w.put("MONEYSTY", r.p("MONEYSTY"));
		w.put("BANKID", a.get("BANKID"));
		w.put("CUSTBANKACCTNO", a.get("CUSTBANKACCTNO"));
		w.put("TRADETYPE", "cash".equals(kind) ? "1" : kind);
		w.put("CHANGEMONEY", money(amount));
		// a transfer is done at once; a cash-out waits for review
		w.put("CHECKSTATE", "cash".equals(kind) ? "0" : "1");
		w.put("WATERSTATE", "0");
		table.add(w);
		return Replies.ok("cash".equals(kind) ? "提现申请已提交，金额" + money(amount) + "元，等待审核"
				: ("1".equals(kind) ? "银行转市场" : "市场转银行") + "成功，金额" + money(amount) + "元");
	}

	/** MTZJ9002 today's transfers, MTZJ90014 today's cash-outs, of the trader (of the bank account when one is sent). */
	private static Object history(Req r, String t, String table) {
		if (!fundsPwdOk(t, r)) {
			return Replies.fail("1", "资金密码错误");
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> w : Db.where("funds", table, "TRADERID", t)) {
			if (CommonCodes.today().equals(w.get("FDATE"))
					&& (r.p("CUSTBANKACCTNO").isEmpty() || r.p("CUSTBANKACCTNO").equals(w.get("CUSTBANKACCTNO")))) {
				rows.add(w);
			}
		}
		return Replies.rows(rows);
	}
}
