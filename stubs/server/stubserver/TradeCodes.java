/*
 * Stand-in server (see StubServer): trading. Trade accounts and login, the wares' limits, orders matched against the
 * other side's orders into deals and positions (moving the quotes), cancels, the queries, agreements, sub-user quotas,
 * the trade logout and the customer-service list.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class TradeCodes {

	static void register() {
		StubServer.CODES.put("MT1005", TradeCodes::captcha);
		StubServer.CODES.put("MT1003", TradeCodes::login);
		StubServer.CODES.put("MT1008", TradeCodes::logout);
		StubServer.CODES.put("MTJQ1004", r -> {
			String t = byIndex(r);
			return t == null ? expired(r) : wares(t);
		});
		trade("MTJQ1005", TradeCodes::limits);
		trade("MTJQ1001", TradeCodes::order);
		trade("MTJQ1003", TradeCodes::cancel);
		trade("MTJQ1006", (r, t) -> orders(r, t, "0"));
		trade("MTJQ1008", (r, t) -> orders(r, t, "2"));
		trade("MTJQ1009", TradeCodes::deals);
		trade("MTJQ1010", TradeCodes::positions);
		trade("MTJQ1013", TradeCodes::dealSummary);
		trade("MTJQ1014", TradeCodes::positionSummary);
		trade("MTJQ1026", (r, t) -> sign(r, t, "agreements", "协议书签订成功"));
		trade("MTJQ1027", (r, t) -> sign(r, t, "terminations", "解除协议书签订成功"));
		trade("MTJQ1028", TradeCodes::unsigned);
		trade("MTJQ1029", (r, t) -> Replies.rows(pending(t, "terminations")));
		trade("MTJQ1030", TradeCodes::agreementText);
		trade("MTJQ1041", TradeCodes::quotas);
		trade("MTJQ1042", TradeCodes::changeQuota);
		StubServer.CODES.put("GXW5050", TradeCodes::services);
	}

	/** Registers a code that needs the trade session, given the trader of the request's session. */
	private static void trade(String code, StubServer.AccountHandler h) {
		StubServer.CODES.put(code, r -> {
			String t = Sessions.trader(r);
			return t == null ? expired(r) : h.handle(r, t);
		});
	}

	private static final String LOST = "交易登录已失效，请重新登录";

	/** The reply for a trade session that ended: 108, the app logs in again. */
	static Map<String, Object> lost() {
		return Replies.fail("108", LOST);
	}

	/** No session: 108 for a session that ended, a plain failure when none was sent. */
	private static Object expired(Req r) {
		if ("MTJQ1030".equals(r.p("ADAPTER"))) {
			return StubServer.Raw.message(LOST);
		}
		return r.p("SESSIONID").isEmpty() && r.p("TRADEPWD").isEmpty() ? Replies.fail("1", "请先登录交易账号") : lost();
	}

	private static Map<String, Object> trader(String traderId) {
		return Db.find("trade", "traders", "TRADERID", traderId);
	}

	/** The trader whose open session the TRADEPWD (the login's PWDINDEX) belongs to, for codes sent without SESSIONID. */
	private static String byIndex(Req r) {
		String t = Sessions.traderOf(r.p("TRADEPWD"));
		return t != null && t.equals(r.p("TRADERID")) ? t : null;
	}

	private static Object captcha(Req r) {
		Map<String, Object> m = Replies.ok("成功");
		m.put("CONTENT", Sessions.newCaptcha(r.p("SIGNATURE")));
		return m;
	}

	private static Object login(Req r) {
		Map<String, Object> t = trader(r.p("TRADERID"));
		String shown = Sessions.captcha(r.p("SIGNATURE"));
		if (shown == null || !shown.equals(r.p("RANDOMNO"))) {
			return Replies.fail("1", "验证码错误");
		}
		if (t == null || !r.p("TRADEPWD").equals(t.get("PASS"))) {
			return Replies.fail("1", "您输入的密码不正确，请重新输入");
		}
		String[] session = Sessions.loginTrader(r.p("TRADERID"));
		Map<String, Object> m = Replies.rows(Collections.singletonList(
				row("TRADERID", t.get("TRADERID"), "SESSIONID", session[0], "TRADERLEVEL", t.get("TRADERLEVEL"))));
		m.put("PWDINDEX", session[1]);
		return m;
	}

	private static Object logout(Req r) {
		return Sessions.logoutTrader(r.p("PWDINDEX")) ? Replies.ok("退出成功") : Replies.fail("1", "交易账号未登录或已退出");
	}

	// ---- wares and limits

	/** MTJQ1004: the tradable wares, each with its limits. */
	private static Object wares(String t) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> w : Db.table("market", "wares")) {
			rows.add(limitRow(w, t));
		}
		return Replies.rows(rows);
	}

	/** MTJQ1005: the ware's price limits and the quantities the trader may order. */
	private static Object limits(Req r, String t) {
		Map<String, Object> w = Db.find("market", "wares", "WAREID", r.p("WAREID"));
		return w == null ? Replies.fail("1", "商品不存在") : Replies.rows(Collections.singletonList(limitRow(w, t)));
	}

	/** Limits at 10 % about the settle price; SALENUM/BUYNUM the sold/bought quantity a buy/sell change may close. */
	private static Map<String, Object> limitRow(Map<String, Object> w, String t) {
		int[] lim = limits(w);
		String id = s(w, "WAREID");
		Map<String, Object> m = row("WAREID", id, "WARENAME", w.get("WARENAME"), "LIMITUP", lim[1], "LIMITDOWN", lim[0],
				"ONCEMAXNUM", w.get("ONCEMAXNUM"), "MAXNUM", w.get("ONCEMAXNUM"));
		String[] keys = { "SALENUM", "BUYNUM", "CSALENUM", "CBUYNUM" };
		for (int k = 0; k < keys.length; k++) {
			m.put(keys[k], String.valueOf(closable(t, null, id, k % 2 == 0 ? "S" : "B", k > 1)));
		}
		return m;
	}

	private static int[] limits(Map<String, Object> w) {
		BigDecimal set = new BigDecimal(s(w, "SETPRICE"));
		return new int[] { set.multiply(new BigDecimal("0.9")).setScale(0, RoundingMode.UP).intValue(),
				set.multiply(new BigDecimal("1.1")).setScale(0, RoundingMode.DOWN).intValue() };
	}

	// ---- orders, matching, cancels

	/** MTJQ1001: checks and stores the order, then fills it against the other traders' crossing orders. */
	private static Object order(Req r, String t) {
		if (!Sessions.useToken(r.p("TOKEN"))) {
			return Replies.fail("1", "交易令牌无效，请勿重复提交");
		}
		Map<String, Object> w = Db.find("market", "wares", "WAREID", r.p("WAREID"));
		String side = r.p("BUYORSAL"), flat = r.p("OPENFLAT"), sub = r.p("SUBNO"), ware = r.p("WAREID");
		if (w == null || !side.matches("[BS]") || !flat.matches("[ABE]") || !r.p("PRICE").matches("\\d+")
				|| !r.p("NUM").matches("\\d+")) {
			return Replies.fail("1", "委托信息不正确");
		}
		int price = Integer.parseInt(r.p("PRICE")), num = Integer.parseInt(r.p("NUM")), lim[] = limits(w);
		if (price < lim[0] || price > lim[1]) {
			return Replies.fail("1", "委托价格须在" + lim[0] + "至" + lim[1] + "之间");
		}
		if (num < 1 || num > i(w, "ONCEMAXNUM")) {
			return Replies.fail("1", "委托数量须在1至" + w.get("ONCEMAXNUM") + "之间");
		}
		if ("A".equals(flat)) {
			for (Map<String, Object> a : pending(t, "agreements")) {
				if (ware.equals(a.get("WAREID"))) {
					return Replies.fail("1", "请先签订" + ware + "的协议书");
				}
			}
			Map<String, Object> q = quota(sub);
			if (q != null && !"".equals(q.get("PARENT")) && num > i(q, "ENABLENUM")) {
				return Replies.fail("1", "超出客户" + sub + "的定制额度，可用" + q.get("ENABLENUM"));
			}
		} else if (num > closable(t, sub, ware, other(side), "E".equals(flat))) {
			return Replies.fail("1", "可变更数量不足");
		}
		Map<String, Object> o = row("ORDERNO", next("orders", "ORDERNO", 0), "TRADERID", t, "SUBNO", sub, "WAREID", ware,
				"BUYORSAL", side, "OPENFLAT", flat, "TRUSTPRICE", price, "TRUSTNUM", num, "CONTNUM", 0, "TIME",
				CommonCodes.time(), "STATE", "0", "CANCLETIME", "");
		Db.table("trade", "orders").add(o);
		int filled = match(o);
		return Replies.ok("委托成功，委托单号" + o.get("ORDERNO") + (filled > 0 ? "，已成交" + filled : ""));
	}

	/** Fills the new order against the other side's open orders of other traders at crossing prices, best price first. */
	private static int match(Map<String, Object> o) {
		final boolean buy = "B".equals(o.get("BUYORSAL"));
		List<Map<String, Object>> book = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> x : Db.table("trade", "orders")) {
			if ("0".equals(x.get("STATE")) && x.get("WAREID").equals(o.get("WAREID")) && !x.get("TRADERID").equals(o.get("TRADERID"))
					&& !x.get("BUYORSAL").equals(o.get("BUYORSAL"))
					&& (buy ? i(x, "TRUSTPRICE") <= i(o, "TRUSTPRICE") : i(x, "TRUSTPRICE") >= i(o, "TRUSTPRICE"))) {
				book.add(x);
			}
		}
		book.sort(Comparator.comparingInt((Map<String, Object> x) -> buy ? i(x, "TRUSTPRICE") : -i(x, "TRUSTPRICE"))
				.thenComparing(x -> s(x, "ORDERNO")));
		int filled = 0;
		Map<String, Object> w = Db.find("market", "wares", "WAREID", s(o, "WAREID"));
		for (Map<String, Object> x : book) {
			int n = Math.min(rest(o), rest(x)), p = i(x, "TRUSTPRICE");
			if (n == 0) {
				break;
			}
			// open interest grows when both sides open and shrinks when both close
			int opens = ("A".equals(o.get("OPENFLAT")) ? 1 : -1) + ("A".equals(x.get("OPENFLAT")) ? 1 : -1);
			w.put("HODENUM", String.valueOf(i(w, "HODENUM") + opens / 2 * n));
			String deal = next("deals", "CONTNO", 500000);
			fill(o, n, p, deal);
			fill(x, n, p, deal);
			filled += n;
			MarketCodes.trade(s(w, "WAREID"), String.valueOf(p), n);
		}
		quoteBook(w);
		return filled;
	}

	/** Fills n of the order at price p: its row of the deal, the position opened or closed, the order's filled quantity. */
	private static void fill(Map<String, Object> o, int n, int p, String deal) {
		o.put("CONTNUM", String.valueOf(i(o, "CONTNUM") + n));
		if (rest(o) == 0) {
			o.put("STATE", "1");
		}
		String side = s(o, "BUYORSAL");
		BigDecimal loss = BigDecimal.ZERO;
		if ("A".equals(o.get("OPENFLAT"))) {
			Db.table("trade", "positions").add(row("ORDERNO", o.get("ORDERNO"), "TRADERID", o.get("TRADERID"), "SUBNO",
					o.get("SUBNO"), "WAREID", o.get("WAREID"), "BUYORSAL", side, "PRICE", p, "NUM", n, "CONTDATE",
					CommonCodes.today(), "TIME", CommonCodes.time()));
		} else {
			int left = n;
			for (Iterator<Map<String, Object>> it = Db.table("trade", "positions").iterator(); it.hasNext() && left > 0; ) {
				Map<String, Object> pos = it.next();
				if (holds(pos, s(o, "TRADERID"), s(o, "SUBNO"), s(o, "WAREID"), other(side), "E".equals(o.get("OPENFLAT")))) {
					int k = Math.min(left, i(pos, "NUM"));
					loss = loss.add(new BigDecimal((p - i(pos, "PRICE")) * k * ("B".equals(pos.get("BUYORSAL")) ? 1 : -1)));
					pos.put("NUM", String.valueOf(i(pos, "NUM") - k));
					left -= k;
					if (i(pos, "NUM") == 0) {
						it.remove();
					}
				}
			}
		}
		Db.table("trade", "deals").add(row("CONTNO", deal, "ORDERNO", o.get("ORDERNO"), "TRADERID",
				o.get("TRADERID"), "SUBNO", o.get("SUBNO"), "WAREID", o.get("WAREID"), "BUYORSAL", side, "OPENFLAT",
				o.get("OPENFLAT"), "PRICE", p, "NUM", n, "CONTDATE", CommonCodes.today(), "TIME", CommonCodes.time(),
				"FLATLOSS", loss));
	}

	/** Sets the ware's best bid and ask from the open orders and pushes the quotes. */
	private static void quoteBook(Map<String, Object> w) {
		for (String side : new String[] { "B", "S" }) {
			int best = 0, qty = 0;
			for (Map<String, Object> x : Db.where("trade", "orders", "WAREID", s(w, "WAREID"))) {
				if ("0".equals(x.get("STATE")) && side.equals(x.get("BUYORSAL"))) {
					int p = i(x, "TRUSTPRICE");
					if (best == 0 || ("B".equals(side) ? p > best : p < best)) {
						best = p;
						qty = 0;
					}
					qty += p == best ? rest(x) : 0;
				}
			}
			String level = "B".equals(side) ? "BUY" : "SAL";
			w.put(level + "PRICE1", String.valueOf(best));
			w.put(level + "QTY1", String.valueOf(qty));
		}
		MarketCodes.push();
	}

	/** MTJQ1003: cancels the trader's open order. */
	private static Object cancel(Req r, String t) {
		for (Map<String, Object> o : Db.where("trade", "orders", "ORDERNO", r.p("ORDERNO"))) {
			if (t.equals(o.get("TRADERID")) && "0".equals(o.get("STATE"))) {
				o.put("STATE", "2");
				o.put("CANCLETIME", CommonCodes.time());
				quoteBook(Db.find("market", "wares", "WAREID", s(o, "WAREID")));
				return Replies.ok("撤单成功，委托单号" + o.get("ORDERNO"));
			}
		}
		return Replies.fail("1", "委托单已成交或已撤销，不能撤单");
	}

	/** MTJQ1006 open orders / MTJQ1008 cancelled orders of the trader, newest first. */
	private static Object orders(Req r, String t, String state) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> o : Db.where("trade", "orders", "TRADERID", t)) {
			if (state.equals(o.get("STATE")) && wanted(r, o)) {
				rows.add(0, o);
			}
		}
		return Replies.rows(Replies.page(rows, r, 3000));
	}

	/** The row passes the request's BUYORSAL, SUBNO and WAREID filters (empty or 全部: any). */
	private static boolean wanted(Req r, Map<String, Object> row) {
		for (String f : new String[] { "BUYORSAL", "SUBNO", "WAREID" }) {
			if (!r.p(f).isEmpty() && !"全部".equals(r.p(f)) && !r.p(f).equals(row.get(f))) {
				return false;
			}
		}
		return true;
	}

	// ---- deals and positions

	/** MTJQ1009: today's deals of the trader. */
	private static Object deals(Req r, String t) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> d : Db.where("trade", "deals", "TRADERID", t)) {
			if (CommonCodes.today().equals(d.get("CONTDATE")) && wanted(r, d)) {
				rows.add(0, d);
			}
		}
		return Replies.rows(Replies.page(rows, r, 3000));
	}

	/** MTJQ1013: today's deals per ware and customer: bought and sold quantities and average prices, of them changes. */
	private static Object dealSummary(Req r, String t) {
		Map<String, Map<String, Object>> sums = new LinkedHashMap<String, Map<String, Object>>();
		for (Map<String, Object> d : Db.where("trade", "deals", "TRADERID", t)) {
			if (!CommonCodes.today().equals(d.get("CONTDATE")) || !wanted(r, d)) {
				continue;
			}
			Map<String, Object> m = group(sums, d, "BCONTNUM", "SCONTNUM", "BFLATNUM", "SFLATNUM", "BAVGPRICE", "SAVGPRICE",
					"ZBAVGPRICE", "ZSAVGPRICE");
			String side = s(d, "BUYORSAL");
			add(m, side + "CONTNUM", side + "AVGPRICE", d);
			if (!"A".equals(d.get("OPENFLAT"))) {
				add(m, side + "FLATNUM", "Z" + side + "AVGPRICE", d);
			}
		}
		return Replies.rows(averages(sums));
	}

	/** MTJQ1010: the trader's positions on one side, with the floating gain and the quantity pending change orders hold. */
	private static Object positions(Req r, String t) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		Map<String, Integer> frozen = new LinkedHashMap<String, Integer>();
		for (Map<String, Object> p : Db.where("trade", "positions", "TRADERID", t)) {
			if (!wanted(r, p)) {
				continue;
			}
			String key = p.get("SUBNO") + "/" + p.get("WAREID");
			if (!frozen.containsKey(key)) {
				frozen.put(key, changing(t, s(p, "SUBNO"), s(p, "WAREID"), s(p, "BUYORSAL")));
			}
			int f = Math.min(frozen.get(key), i(p, "NUM"));
			frozen.put(key, frozen.get(key) - f);
			Map<String, Object> m = new LinkedHashMap<String, Object>(p);
			m.put("HOLDFREEZENUM", String.valueOf(f));
			m.put("HOLDLOSS", gain(p).toPlainString());
			rows.add(m);
		}
		return Replies.rows(Replies.page(rows, r, 3000));
	}

	/** MTJQ1014: positions per ware and customer: held, changeable, average price, margin (10 %) and floating gain. */
	private static Object positionSummary(Req r, String t) {
		Map<String, Map<String, Object>> sums = new LinkedHashMap<String, Map<String, Object>>();
		for (Map<String, Object> p : Db.where("trade", "positions", "TRADERID", t)) {
			if (!wanted(r, p)) {
				continue;
			}
			Map<String, Object> m = group(sums, p, "BHOLDNUM", "SHOLDNUM", "BAVGPRICE", "SAVGPRICE", "BBAILMONEY", "SBAILMONEY",
					"BHOLDLOSE", "SHOLDLOSE", "BCH_BLOSS", "SCH_BLOSS");
			String side = s(p, "BUYORSAL");
			add(m, side + "HOLDNUM", side + "AVGPRICE", p);
			m.put(side + "BAILMONEY", new BigDecimal(s(m, side + "BAILMONEY")).add(amount(p).divide(BigDecimal.TEN)).toPlainString());
			m.put(side + "HOLDLOSE", new BigDecimal(s(m, side + "HOLDLOSE")).add(gain(p)).toPlainString());
			m.put(side + "CH_BLOSS", String.valueOf(closable(t, s(p, "SUBNO"), s(p, "WAREID"), side, false)));
		}
		for (Map<String, Object> m : sums.values()) {
			for (String k : new String[] { "BBAILMONEY", "SBAILMONEY" }) {
				m.put(k, new BigDecimal(s(m, k)).setScale(2, RoundingMode.HALF_UP).toPlainString());
			}
		}
		return Replies.rows(averages(sums));
	}

	/** The summary row of the record's ware and customer, made with zeroes in the given fields on first use. */
	private static Map<String, Object> group(Map<String, Map<String, Object>> sums, Map<String, Object> rec, String... fields) {
		String key = rec.get("WAREID") + "/" + rec.get("SUBNO");
		Map<String, Object> m = sums.get(key);
		if (m == null) {
			m = row("WAREID", rec.get("WAREID"), "SUBNO", rec.get("SUBNO"));
			for (String f : fields) {
				m.put(f, "0");
			}
			sums.put(key, m);
		}
		return m;
	}

	/** Adds the record's NUM to the quantity field and its amount to the average's field (divided in averages()). */
	private static void add(Map<String, Object> m, String numField, String avgField, Map<String, Object> rec) {
		m.put(numField, String.valueOf(i(m, numField) + i(rec, "NUM")));
		m.put(avgField, new BigDecimal(s(m, avgField)).add(amount(rec)).toPlainString());
	}

	/** Turns each summed amount into the average price of its quantity. */
	private static List<Map<String, Object>> averages(Map<String, Map<String, Object>> sums) {
		for (Map<String, Object> m : sums.values()) {
			for (String side : new String[] { "B", "S" }) {
				String[][] pairs = { { side + "AVGPRICE", m.containsKey("BCONTNUM") ? side + "CONTNUM" : side + "HOLDNUM" },
						{ "Z" + side + "AVGPRICE", side + "FLATNUM" } };
				for (String[] pair : pairs) {
					if (m.containsKey(pair[0])) {
						int n = i(m, pair[1]);
						m.put(pair[0], n == 0 ? "0" : new BigDecimal(s(m, pair[0])).divide(new BigDecimal(n), 2, RoundingMode.HALF_UP)
								.toPlainString());
					}
				}
			}
		}
		return new ArrayList<Map<String, Object>>(sums.values());
	}

	/** Price times quantity of a deal or position. */
	private static BigDecimal amount(Map<String, Object> rec) {
		return new BigDecimal(s(rec, "PRICE")).multiply(new BigDecimal(s(rec, "NUM")));
	}

	/** The position's floating gain at the ware's latest price. */
	private static BigDecimal gain(Map<String, Object> p) {
		Map<String, Object> w = Db.find("market", "wares", "WAREID", s(p, "WAREID"));
		int diff = (i(w, "NEWPRICE") - i(p, "PRICE")) * i(p, "NUM");
		return new BigDecimal("B".equals(p.get("BUYORSAL")) ? diff : -diff).setScale(2);
	}

	private static boolean holds(Map<String, Object> p, String t, String sub, String ware, String side, boolean today) {
		return t.equals(p.get("TRADERID")) && (sub == null || sub.equals(p.get("SUBNO"))) && ware.equals(p.get("WAREID"))
				&& side.equals(p.get("BUYORSAL")) && (!today || CommonCodes.today().equals(p.get("CONTDATE")));
	}

	/** The quantity of the side's positions (any customer when sub is null) that no pending change order holds yet. */
	private static int closable(String t, String sub, String ware, String side, boolean today) {
		int n = 0;
		for (Map<String, Object> p : Db.table("trade", "positions")) {
			n += holds(p, t, sub, ware, side, today) ? i(p, "NUM") : 0;
		}
		return Math.max(0, n - changing(t, sub, ware, side));
	}

	/** The unfilled quantity of pending change orders closing positions of that side. */
	private static int changing(String t, String sub, String ware, String side) {
		int n = 0;
		for (Map<String, Object> o : Db.where("trade", "orders", "TRADERID", t)) {
			if ("0".equals(o.get("STATE")) && !"A".equals(o.get("OPENFLAT")) && ware.equals(o.get("WAREID"))
					&& (sub == null || sub.equals(o.get("SUBNO"))) && other(side).equals(o.get("BUYORSAL"))) {
				n += rest(o);
			}
		}
		return n;
	}

	// ---- agreements

	/** The trader's agreements of the table (agreements to sign, terminations to sign) still unsigned. */
	private static List<Map<String, Object>> pending(String t, String table) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : Db.where("trade", table, "TRADERID", t)) {
			if ("0".equals(a.get("STATE"))) {
				rows.add(a);
			}
		}
		return rows;
	}

	/** MTJQ1028: the wares whose agreement the trader has not signed, comma-separated in one row (none: no row). */
	private static Object unsigned(Req r, String t) {
		StringBuilder ids = new StringBuilder();
		for (Map<String, Object> a : pending(t, "agreements")) {
			ids.append(ids.length() > 0 ? "," : "").append(a.get("WAREID"));
		}
		return Replies.rows(ids.length() == 0 ? Collections.<Map<String, Object>>emptyList()
				: Collections.singletonList(row("WAREIDS", ids.toString())));
	}

	/** MTJQ1026 / MTJQ1027: signs all the trader's pending agreements of the table. */
	private static Object sign(Req r, String t, String table, String msg) {
		if (!Sessions.useToken(r.p("TOKEN"))) {
			return Replies.fail("1", "交易令牌无效，请勿重复提交");
		}
		List<Map<String, Object>> rows = pending(t, table);
		if (rows.isEmpty()) {
			return Replies.fail("1", "没有待签订的协议书");
		}
		for (Map<String, Object> a : rows) {
			a.put("STATE", "1");
			a.put("SIGNDATE", CommonCodes.today());
		}
		return Replies.ok(msg);
	}

	/** MTJQ1030: the agreement's full text as a page (TYPE 0: the ware's agreement, 1: a termination). */
	private static Object agreementText(Req r, String t) {
		String id = r.p("CONTAGREENO").replaceAll("_$", "");
		boolean end = "1".equals(r.p("TYPE"));
		Map<String, Object> a = end ? Db.find("trade", "terminations", "AGREEMENTID", id) : null;
		Map<String, Object> w = Db.find("market", "wares", "WAREID", end && a != null ? s(a, "WAREID") : id);
		if (w == null || end && (a == null || !t.equals(a.get("TRADERID")))) {
			return StubServer.Raw.message("协议书不存在");
		}
		String title = end ? "解除协议书（" + id + "）" : w.get("WARENAME") + "购销协议书";
		String body = end ? "经双方协商一致，交易商" + t + "与市场解除编号为" + id + "的" + w.get("WARENAME") + "购销协议书，协议项下未了结的订单按市场规则处理。"
				: "交易商" + t + "自愿参与" + w.get("WARENAME") + "（" + id + "）的购销交易，遵守市场交易规则，按约定交收货物、支付货款。";
		return StubServer.Raw.page(title, "<p>" + body + "</p><p>日期：" + r.p("COUNTDATE") + "</p>");
	}

	// ---- quotas

	/** The quota row of the account (a trader or a customer of one), with the used and the available quantities. */
	private static Map<String, Object> quota(String account) {
		Map<String, Object> q = Db.find("trade", "quotas", "TRADEID", account);
		if (q == null) {
			return null;
		}
		int used = 0;
		if ("".equals(q.get("PARENT"))) {
			for (Map<String, Object> c : Db.where("trade", "quotas", "PARENT", account)) {
				used += i(c, "TOTALNUM");
			}
		} else {
			for (Map<String, Object> p : Db.where("trade", "positions", "SUBNO", account)) {
				used += i(p, "NUM");
			}
		}
		return row("TRADEID", account, "PARENT", q.get("PARENT"), "TOTALNUM", q.get("TOTALNUM"), "USENUM", used, "ENABLENUM",
				i(q, "TOTALNUM") - used);
	}

	/** MTJQ1041: the trader's own quota (handed out to customers: used) and each customer's. */
	private static Object quotas(Req r, String t) {
		if (quota(t) == null) {
			return Replies.fail("1", "该交易账号没有定制额度");
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		rows.add(quota(t));
		for (Map<String, Object> c : Db.where("trade", "quotas", "PARENT", t)) {
			rows.add(quota(s(c, "TRADEID")));
		}
		return Replies.rows(rows);
	}

	/** MTJQ1042: sets a customer's quota to TRADENUM, within what the trader has left and not below what is used. */
	private static Object changeQuota(Req r, String t) {
		Map<String, Object> c = Db.find("trade", "quotas", "TRADEID", r.p("TRADERID2"));
		if (c == null || !t.equals(c.get("PARENT")) || !t.equals(r.p("TRADERID")) || !r.p("TRADENUM").matches("\\d+")) {
			return Replies.fail("1", "额度信息不正确");
		}
		int num = Integer.parseInt(r.p("TRADENUM"));
		Map<String, Object> now = quota(r.p("TRADERID2"));
		if (num - i(now, "TOTALNUM") > i(quota(t), "ENABLENUM")) {
			return Replies.fail("1", "额度超出可分配范围" + quota(t).get("ENABLENUM"));
		}
		if (num < i(now, "USENUM")) {
			return Replies.fail("1", "额度不能小于已用额度" + now.get("USENUM"));
		}
		c.put("TOTALNUM", String.valueOf(num));
		return Replies.ok("修改成功");
	}

	// ---- customer service

	/** GXW5050: the service contacts, 10 a page; PHOTO is Base64 of the gzip of the Base64 of the picture. */
	private static Object services(Req r) throws Exception {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : Replies.page(Db.table("trade", "services"), r, 10)) {
			Map<String, Object> m = new LinkedHashMap<String, Object>(c);
			try (InputStream in = TradeCodes.class.getResourceAsStream("/stubserver/files/" + m.remove("PIC"))) {
				ByteArrayOutputStream zip = new ByteArrayOutputStream();
				try (GZIPOutputStream gz = new GZIPOutputStream(zip)) {
					gz.write(Base64.getEncoder().encode(StubServer.readAll(in)));
				}
				m.put("PHOTO", Base64.getEncoder().encodeToString(zip.toByteArray()));
			}
			rows.add(m);
		}
		return Replies.rows(rows);
	}

	// ---- helpers

	static Map<String, Object> row(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int k = 0; k < kv.length; k += 2) {
			m.put((String) kv[k], String.valueOf(kv[k + 1]));
		}
		return m;
	}

	private static String s(Map<String, Object> m, String k) {
		return String.valueOf(m.get(k));
	}

	private static int i(Map<String, Object> m, String k) {
		return Integer.parseInt(s(m, k));
	}

	private static int rest(Map<String, Object> o) {
		return i(o, "TRUSTNUM") - i(o, "CONTNUM");
	}

	private static String other(String side) {
		return "B".equals(side) ? "S" : "B";
	}

	/** The next number after the table's highest in that field (and after the base). */
	private static String next(String table, String field, long base) {
		long max = base;
		for (Map<String, Object> m : Db.table("trade", table)) {
			max = Math.max(max, Long.parseLong(s(m, field)));
		}
		return String.valueOf(max + 1);
	}
}
