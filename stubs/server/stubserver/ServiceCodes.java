/*
 * Stand-in server (see StubServer): the services area of a trade account (data/stubserver/service.json): the
 * summary, history deals and orders, good-faith money and the goods-payment accounts, railway shipments,
 * the delivery warehouses and the warehouse-in and pick-up receipts.
 */
package stubserver;

import static stubserver.Db.num;
import static stubserver.Replies.money;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class ServiceCodes {

	static void register() {
		put("GXW500101", ServiceCodes::summary);
		put("GXW5001", ServiceCodes::dealDays);
		put("GXW5002", ServiceCodes::dealsOfDay);
		put("GXW5003", ServiceCodes::orderSummary);
		put("GXW5004", ServiceCodes::orderDetails);
		put("GXW4001", (r, a) -> one(goodFaith(a).get(r.p("FDATE"))));
		put("GXW4002", ServiceCodes::goodFaithSummary);
		put("GXW4009", (r, a) -> Replies.rows(Db.table("service", "subtypes")));
		put("GXW400501", (r, a) -> payDay(a, "0", r.p("FDATE")));
		put("GXW4003", (r, a) -> payTotals(r, a, "0"));
		put("GXW4004", (r, a) -> payLines(r, a, "0"));
		put("GXW4005", (r, a) -> payDays(r, a, "0"));
		put("GXW400801", (r, a) -> payDay(a, "1", r.p("FDATE")));
		put("GXW4006", (r, a) -> payTotals(r, a, "1"));
		put("GXW4007", (r, a) -> payLines(r, a, "1"));
		put("GXW4008", (r, a) -> payDays(r, a, "1"));
		put("GXW5010", ServiceCodes::depots);
		put("GXW5011", ServiceCodes::inBills);
		put("GXW5012", (r, a) -> one(inHead(bill("inbills", "KEYID", r.p("KEYID"), a))));
		put("GXW5013", (r, a) -> Replies.rows(lines("inlines", bill("inbills", "KEYID", r.p("KEYID"), a))));
		put("GXW5014", ServiceCodes::outBills);
		put("GXW5015", (r, a) -> one(outHead(bill("outbills", "BILLID", r.p("BILLID"), a))));
		put("GXW5016", (r, a) -> Replies.rows(lines("outlines", bill("outbills", "KEYID", r.p("KEYID"), a))));
		put("GXW5017", ServiceCodes::stations);
		put("GXW5018", ServiceCodes::shipments);
		MemberCodes.put("GXW5009", ServiceCodes::depotGroups);
	}

	/** Registers a query of the trade account CODE, which the logged-in member must hold (else: login lost). */
	static void put(String code, StubServer.AccountHandler h) {
		StubServer.CODES.put(code, r -> {
			String account = account(r);
			return account == null ? MemberCodes.expired() : h.handle(r, account);
		});
	}

	/** The trade account CODE when the member logged in with PWDINDEX holds it (its TRADERID list), else null. */
	static String account(Req r) {
		String account = account(r.p("PWDINDEX"), r.p("CODE"));
		if (account != null) {
			Sessions.useAccount(r.p("SIGNATURE"), r.p("PWDINDEX"), account);
		}
		return account;
	}

	private static String account(String pwdIndex, String code) {
		String user = Sessions.memberOf(pwdIndex);
		Map<String, Object> m = user == null ? null : MemberCodes.member(user);
		if (m != null && !code.isEmpty()) {
			for (String t : String.valueOf(m.get("TRADERID")).split(",")) {
				if (t.trim().equals(code)) {
					return code;
				}
			}
		}
		return null;
	}

	/**
	 * For a code the app sends with no CODE and PWDINDEX: the account of the device's (SIGNATURE) last service
	 * call, while that member login lasts, else null.
	 */
	static String deviceAccount(Req r) {
		String[] last = Sessions.usedAccount(r.p("SIGNATURE"));
		return last == null ? null : account(last[0], last[1]);
	}

	// ---- helpers -------------------------------------------------------------------------------

	/** The account's rows of a table. */
	static List<Map<String, Object>> mine(String table, String account) {
		return Db.where("service", table, "TRADERID", account);
	}

	/** True when the yyyyMMdd date lies in BEGINDATE..ENDDATE (an empty bound is open). */
	static boolean inRange(Object date, Req r) {
		String d = String.valueOf(date);
		return (r.p("BEGINDATE").isEmpty() || d.compareTo(r.p("BEGINDATE")) >= 0)
				&& (r.p("ENDDATE").isEmpty() || d.compareTo(r.p("ENDDATE")) <= 0);
	}

	/** True when the filter is empty or the value contains it. */
	static boolean like(Object value, String filter) {
		return filter.isEmpty() || String.valueOf(value).contains(filter);
	}

	/** The PAGE of the rows, MSG holding the total count. */
	static Map<String, Object> paged(List<? extends Map<String, ?>> all, Req r) {
		Map<String, Object> m = Replies.rows(Replies.page(all, r, 20));
		m.put("MSG", String.valueOf(all.size()));
		return m;
	}

	/** One row as DATAS, or none when it is null. */
	static Map<String, Object> one(Map<String, Object> row) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		if (row != null) {
			rows.add(row);
		}
		return Replies.rows(rows);
	}

	// ---- summary and deals ---------------------------------------------------------------------

	/** The service home: the latest trade day up to FDDATE, its available good-faith money, deals and orders. */
	private static Object summary(Req r, String a) {
		String day = null;
		for (String d : goodFaith(a).keySet()) {
			if (d.compareTo(r.p("FDDATE")) <= 0) {
				day = d;
			}
		}
		if (day == null) {
			return one(null);
		}
		int deals = 0, orders = 0;
		for (Map<String, Object> d : mine("deals", a)) {
			if (day.equals(d.get("FDATE"))) {
				deals += num(d, "CONTNUM").intValue();
				orders += String.valueOf(d.get("OPENFLAT")).endsWith("A") ? num(d, "CONTNUM").intValue() : 0;
			}
		}
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("ENABLEMONEY", goodFaith(a).get(day).get("ENABLEMONEY"));
		row.put("CJNUM", deals);
		row.put("DHNUM", orders);
		Map<String, Object> m = one(row);
		m.put("FDATE", day);
		return m;
	}

	/** The account's deals on the side BUYORSAL (B or S) that pass the filter, by day and time. */
	private static List<Map<String, Object>> deals(Req r, String a) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> d : mine("deals", a)) {
			if (r.p("BUYORSAL").isEmpty() || String.valueOf(d.get("OPENFLAT")).startsWith(r.p("BUYORSAL"))) {
				out.add(d);
			}
		}
		out.sort(Comparator.comparing((Map<String, Object> d) -> d.get("FDATE") + "" + d.get("FTIME")));
		return out;
	}

	/** GXW5001: per day of the range, the quantities opened (订立), changed (转让) and both (成交). */
	private static Object dealDays(Req r, String a) {
		Map<String, Map<String, Object>> days = new LinkedHashMap<String, Map<String, Object>>();
		int set = 0, trans = 0;
		for (Map<String, Object> d : deals(r, a)) {
			if (!inRange(d.get("FDATE"), r)) {
				continue;
			}
			Map<String, Object> day = days.get(d.get("FDATE"));
			if (day == null) {
				day = new LinkedHashMap<String, Object>();
				day.put("DATE", d.get("FDATE"));
				day.put("SET_NUM", 0);
				day.put("TRANS_NUM", 0);
				days.put(String.valueOf(d.get("FDATE")), day);
			}
			int n = num(d, "CONTNUM").intValue();
			String key = String.valueOf(d.get("OPENFLAT")).endsWith("A") ? "SET_NUM" : "TRANS_NUM";
			day.put(key, (Integer) day.get(key) + n);
			day.put("CONTSUM", (Integer) day.get("SET_NUM") + (Integer) day.get("TRANS_NUM"));
			set += key.equals("SET_NUM") ? n : 0;
			trans += key.equals("SET_NUM") ? 0 : n;
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(days.values());
		Collections.reverse(rows);
		Map<String, Object> m = paged(rows, r);
		m.put("TOTAL_SET_NUM", set);
		m.put("TOTAL_TRANS_NUM", trans);
		m.put("TOTAL_CONTSUM", set + trans);
		return m;
	}

	/** GXW5002: the deals of the day FDATE on the side. */
	private static Object dealsOfDay(Req r, String a) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> d : deals(r, a)) {
			if (r.p("FDATE").equals(d.get("FDATE"))) {
				rows.add(d);
			}
		}
		return paged(rows, r);
	}

	/** GXW5003: per ware, the day's quantity on the side, its average price and its difference to the settle price. */
	private static Object orderSummary(Req r, String a) {
		Map<String, BigDecimal[]> wares = new LinkedHashMap<String, BigDecimal[]>();
		for (Map<String, Object> d : deals(r, a)) {
			if (r.p("FDATE").equals(d.get("FDATE"))) {
				BigDecimal[] w = wares.computeIfAbsent(String.valueOf(d.get("WAREID")), k -> new BigDecimal[] { BigDecimal.ZERO, BigDecimal.ZERO });
				w[0] = w[0].add(num(d, "CONTNUM"));
				w[1] = w[1].add(num(d, "CONTNUM").multiply(num(d, "CONTPRICE")));
			}
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, BigDecimal[]> e : wares.entrySet()) {
			BigDecimal avg = e.getValue()[1].divide(e.getValue()[0], 2, RoundingMode.HALF_UP);
			Map<String, Object> ware = Db.find("market", "wares", "WAREID", e.getKey());
			BigDecimal dif = (ware == null ? avg : num(ware, "SETPRICE")).subtract(avg);
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("WAREID", e.getKey());
			row.put("NUM", e.getValue()[0].toPlainString());
			row.put("AVGPRICE", avg.toPlainString());
			row.put("DIFPRICE", dif.toPlainString());
			row.put("PERCENT", dif.multiply(BigDecimal.valueOf(100)).divide(avg, 4, RoundingMode.HALF_UP).toPlainString());
			rows.add(row);
		}
		return paged(rows, r);
	}

	/** GXW5004: the deals of the ware on the day FDATE. */
	private static Object orderDetails(Req r, String a) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> d : deals(r, a)) {
			if (r.p("FDATE").equals(d.get("FDATE")) && r.p("WAREID").equals(d.get("WAREID"))) {
				rows.add(d);
			}
		}
		return paged(rows, r);
	}

	// ---- good-faith money ----------------------------------------------------------------------

	private static final String[] GF_HELD = { "BAILEMONEY", "SETBAILE", "CH_BSLOSS", "FITLOSE", "BSETLOSS", "CH_SAFEMONEY" };

	/**
	 * The account's good-faith days in date order, each with the 17 keys the screens read: the balance
	 * carried from the opening balance through each day's transfers, compensation and fees, less what is held.
	 */
	static Map<String, Map<String, Object>> goodFaith(String a) {
		List<Map<String, Object>> days = mine("gfdays", a);
		days.sort(Comparator.comparing((Map<String, Object> d) -> String.valueOf(d.get("FDATE"))));
		BigDecimal balance = num(Db.find("service", "accounts", "TRADERID", a), "GOODFAITH");
		Map<String, Map<String, Object>> out = new LinkedHashMap<String, Map<String, Object>>();
		for (Map<String, Object> d : days) {
			BigDecimal payment = num(d, "CH_FLATLOSS").add(num(d, "CH_OTHERMONEY"));
			BigDecimal comm = num(d, "YSTRADECOMM").subtract(num(d, "TYHFLATCOMM"));
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("YESMONEY", money(balance));
			balance = balance.add(num(d, "INMONEY")).subtract(num(d, "OUTMONEY")).add(payment).subtract(comm);
			BigDecimal enable = balance;
			for (String k : new String[] { "INMONEY", "OUTMONEY" }) {
				row.put(k, money(num(d, k)));
			}
			row.put("PAYMENT", money(payment));
			for (String k : new String[] { "CH_FLATLOSS", "CH_OTHERMONEY", "YSTRADECOMM", "TYHFLATCOMM" }) {
				row.put(k, money(num(d, k)));
			}
			row.put("TRADECOMM", money(comm));
			for (String k : GF_HELD) {
				row.put(k, money(num(d, k)));
				enable = enable.subtract(num(d, k));
			}
			row.put("ENABLEMONEY", money(enable));
			row.put("M_OUT", money(enable.max(BigDecimal.ZERO)));
			out.put(String.valueOf(d.get("FDATE")), row);
		}
		return out;
	}

	/** GXW4002: over the range, the opening balance, the sums moved and what stands at its last day. */
	private static Object goodFaithSummary(Req r, String a) {
		Map<String, Object> first = null, last = null;
		BigDecimal[] sums = { BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO };
		String[] summed = { "INMONEY", "OUTMONEY", "PAYMENT", "TRADECOMM" };
		for (Map.Entry<String, Map<String, Object>> e : goodFaith(a).entrySet()) {
			if (inRange(e.getKey(), r)) {
				first = first == null ? e.getValue() : first;
				last = e.getValue();
				for (int i = 0; i < summed.length; i++) {
					sums[i] = sums[i].add(num(last, summed[i]));
				}
			}
		}
		if (first == null) {
			return one(null);
		}
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("YESMONEY", first.get("YESMONEY"));
		for (int i = 0; i < summed.length; i++) {
			row.put(summed[i], money(sums[i]));
		}
		for (String k : new String[] { "BAILEMONEY", "CH_BSLOSS", "FITLOSE", "ENABLEMONEY", "CH_SAFEMONEY", "M_OUT", "BSETLOSS" }) {
			row.put(k, last.get(k));
		}
		row.put("DEFMONEY", last.get("SETBAILE"));
		return one(row);
	}

	// ---- goods-payment accounts (KEEP "0" platform, "1" trading company) -----------------------

	private static final String FEE = "04";

	/** The account's payment lines of the kind, in date order. */
	private static List<Map<String, Object>> payments(String a, String keep) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : mine("payments", a)) {
			if (keep.equals(p.get("KEEP"))) {
				out.add(p);
			}
		}
		out.sort(Comparator.comparing((Map<String, Object> p) -> String.valueOf(p.get("FDATE"))));
		return out;
	}

	/** Per trade day (good-faith days and payment days), the balance carried, moved in, out and for fees. */
	private static List<Map<String, Object>> payDayRows(String a, String keep) {
		Map<String, Object> acct = Db.find("service", "accounts", "TRADERID", a);
		BigDecimal balance = num(acct, keep.equals("0") ? "FLAT" : "COMPANY");
		BigDecimal frozen = num(acct, keep.equals("0") ? "FLATFROZEN" : "COMPANYFROZEN");
		List<Map<String, Object>> lines = payments(a, keep);
		TreeSet<String> dates = new TreeSet<String>(goodFaith(a).keySet());
		for (Map<String, Object> p : lines) {
			dates.add(String.valueOf(p.get("FDATE")));
		}
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (String date : dates) {
			BigDecimal in = BigDecimal.ZERO, outMoney = BigDecimal.ZERO, comm = BigDecimal.ZERO;
			for (Map<String, Object> p : lines) {
				if (date.equals(p.get("FDATE"))) {
					in = in.add(num(p, "INMONEY"));
					if (FEE.equals(p.get("SUBTYPE"))) {
						comm = comm.add(num(p, "OUTMONEY"));
					} else {
						outMoney = outMoney.add(num(p, "OUTMONEY"));
					}
				}
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("HDATE", date);
			row.put("YSETTLEMONEY", money(balance));
			balance = balance.add(in).subtract(outMoney).subtract(comm);
			row.put("SIN", money(in));
			row.put("SOUT", money(outMoney));
			row.put("SETTLEMONEY", money(balance));
			row.put("OUTSETMONEY", money(frozen));
			row.put("SETCOMM", money(comm));
			row.put("ENABLESETMONEY", money(balance.subtract(frozen)));
			out.add(row);
		}
		return out;
	}

	/** GXW400501 / GXW400801: the summary of the day FDATE. */
	private static Object payDay(String a, String keep, String date) {
		for (Map<String, Object> row : payDayRows(a, keep)) {
			if (date.equals(row.remove("HDATE"))) {
				return one(row);
			}
		}
		return one(null);
	}

	/** GXW4005 / GXW4008: the day summaries of the range, newest first. */
	private static Object payDays(Req r, String a, String keep) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : payDayRows(a, keep)) {
			if (inRange(row.get("HDATE"), r)) {
				rows.add(0, row);
			}
		}
		return paged(rows, r);
	}

	/** GXW4003 / GXW4006: the sums moved in and out over the range, of the SUBTYPE when one is given. */
	private static Object payTotals(Req r, String a, String keep) {
		BigDecimal in = BigDecimal.ZERO, out = BigDecimal.ZERO;
		for (Map<String, Object> p : payments(a, keep)) {
			if (inRange(p.get("FDATE"), r) && (r.p("SUBTYPE").isEmpty() || r.p("SUBTYPE").equals(p.get("SUBTYPE")))) {
				in = in.add(num(p, "INMONEY"));
				out = out.add(num(p, "OUTMONEY"));
			}
		}
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("SIN", money(in));
		row.put("SOUT", money(out));
		return one(row);
	}

	/** GXW4004 / GXW4007: the lines of the range and SUBTYPE, each with the balance before it. */
	private static Object payLines(Req r, String a, String keep) {
		Map<String, Object> acct = Db.find("service", "accounts", "TRADERID", a);
		BigDecimal balance = num(acct, keep.equals("0") ? "FLAT" : "COMPANY");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : payments(a, keep)) {
			if (inRange(p.get("FDATE"), r) && (r.p("SUBTYPE").isEmpty() || r.p("SUBTYPE").equals(p.get("SUBTYPE")))) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("FDATE", p.get("FDATE"));
				row.put("WAREID", p.get("WAREID"));
				row.put("YSETTLEMONEY", money(balance));
				row.put("INMONEY", money(num(p, "INMONEY")));
				row.put("OUTMONEY", money(num(p, "OUTMONEY")));
				row.put("SETCOMM", money(FEE.equals(p.get("SUBTYPE")) ? num(p, "OUTMONEY") : BigDecimal.ZERO));
				row.put("MEMO", p.get("MEMO"));
				row.put("TYPENAME", Db.find("service", "subtypes", "SUBTYPE", String.valueOf(p.get("SUBTYPE"))).get("TYPENAME"));
				rows.add(row);
			}
			balance = balance.add(num(p, "INMONEY")).subtract(num(p, "OUTMONEY"));
		}
		return paged(rows, r);
	}

	// ---- railway, warehouses and receipts ------------------------------------------------------

	/** GXW5017: the stations of the TYPE (A departure, B arrival) whose name holds NAME. */
	private static Object stations(Req r, String a) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : Db.table("service", "stations")) {
			if (String.valueOf(s.get("TYPE")).contains(r.p("TYPE")) && like(s.get("STATNAME"), r.p("NAME"))) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("STATNAME", s.get("STATNAME"));
				row.put("STATID", s.get("STATID"));
				rows.add(row);
			}
		}
		return Replies.rows(rows);
	}

	/** GXW5018: the account's shipments sent in the range, from SENDSTAT and to ARRIVESTAT when given. */
	private static Object shipments(Req r, String a) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : mine("shipments", a)) {
			if (inRange(s.get("SENDDATE"), r) && (r.p("SENDSTAT").isEmpty() || r.p("SENDSTAT").equals(s.get("SENDSTAT")))
					&& (r.p("ARRIVESTAT").isEmpty() || r.p("ARRIVESTAT").equals(s.get("ARRIVESTAT")))) {
				rows.add(s);
			}
		}
		Replies.newestFirst(rows, "SENDDATE");
		return paged(rows, r);
	}

	/** GXW5009 (CODE is the member): the warehouses counted by province (TYPE A) or area (B), then the total. */
	private static Object depotGroups(Req r, String user) {
		boolean byArea = "B".equals(r.p("TYPE"));
		Map<String, Map<String, Object>> groups = new LinkedHashMap<String, Map<String, Object>>();
		List<Map<String, Object>> depots = Db.table("service", "depots");
		for (Map<String, Object> d : depots) {
			String key = String.valueOf(d.get(byArea ? "AREAID" : "PROVINCE"));
			Map<String, Object> g = groups.get(key);
			if (g == null) {
				g = new LinkedHashMap<String, Object>();
				g.put(byArea ? "AREANAME" : "AREA", d.get(byArea ? "AREANAME" : "PROVINCE"));
				g.put(byArea ? "AREANUM" : "NUM", 0);
				if (byArea) {
					g.put("AREAID", key);
				}
				groups.put(key, g);
			}
			g.put(byArea ? "AREANUM" : "NUM", (Integer) g.get(byArea ? "AREANUM" : "NUM") + 1);
		}
		// The app lists the rows from the last one up: the largest group and the total come first.
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(groups.values());
		rows.sort(Comparator.comparing((Map<String, Object> g) -> (Integer) g.get(byArea ? "AREANUM" : "NUM")));
		Map<String, Object> total = new LinkedHashMap<String, Object>();
		total.put("TOTAL", depots.size());
		rows.add(total);
		return Replies.rows(rows);
	}

	/** GXW5010: the warehouses of a province (TYPE A), an area id (B), a keyword (C) or all (""). */
	private static Object depots(Req r, String a) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		String c = r.p("CONTENT");
		for (Map<String, Object> d : Db.table("service", "depots")) {
			String type = r.p("TYPE");
			if (type.isEmpty() || type.equals("A") && c.equals(d.get("PROVINCE")) || type.equals("B") && c.equals(d.get("AREAID"))
					|| type.equals("C") && (like(d.get("DEPOTNAME"), c) || like(d.get("ADDRESS"), c))) {
				rows.add(d);
			}
		}
		return paged(rows, r);
	}

	/** The account's bill whose field has the value, or null. */
	static Map<String, Object> bill(String table, String field, String value, String a) {
		for (Map<String, Object> b : mine(table, a)) {
			if (value.equals(b.get(field))) {
				return b;
			}
		}
		return null;
	}

	/** The lines of the bill (none for null). */
	static List<Map<String, Object>> lines(String table, Map<String, Object> bill) {
		return bill == null ? new ArrayList<Map<String, Object>>() : Db.where("service", table, "KEYID", String.valueOf(bill.get("KEYID")));
	}

	/** Sums the keys over the lines into the row. */
	private static void sum(Map<String, Object> row, List<Map<String, Object>> lines, String... keys) {
		for (String k : keys) {
			BigDecimal s = BigDecimal.ZERO;
			for (Map<String, Object> l : lines) {
				s = s.add(num(l, k));
			}
			row.put(k, s.toPlainString());
		}
	}

	/** The distinct values of the key over the lines, joined by commas. */
	private static String joined(List<Map<String, Object>> lines, String key) {
		LinkedHashSet<String> values = new LinkedHashSet<String>();
		for (Map<String, Object> l : lines) {
			values.add(String.valueOf(l.get(key)));
		}
		return String.join(",", values);
	}

	/** A warehouse-in bill with the sums of its lines (null for null). */
	static Map<String, Object> inHead(Map<String, Object> bill) {
		if (bill == null) {
			return null;
		}
		Map<String, Object> row = new LinkedHashMap<String, Object>(bill);
		row.remove("TRADERID");
		sum(row, lines("inlines", bill), "NUM", "AREAMONEY", "GRADEDIFFMONEY", "QUALITYDIFFMONEY");
		row.put("DEPORTDIFF", num(row, "AREAMONEY").add(num(row, "GRADEDIFFMONEY")).add(num(row, "QUALITYDIFFMONEY")).toPlainString());
		return row;
	}

	/** A pick-up bill with the wares, brands and sums of its lines (null for null). */
	static Map<String, Object> outHead(Map<String, Object> bill) {
		if (bill == null) {
			return null;
		}
		List<Map<String, Object>> lines = lines("outlines", bill);
		Map<String, Object> row = new LinkedHashMap<String, Object>(bill);
		row.remove("TRADERID");
		row.put("WAREID", joined(lines, "WAREID"));
		row.put("WAREIDS", row.get("WAREID"));
		row.put("BRANDS", joined(lines, "FACTBRANDNAME"));
		sum(row, lines, "NUM", "DEPORTDIFF", "SUGDIFFMONEY", "GRADEDIFF", "QUALITYDIFF");
		row.put("AREADIFF", row.get("SUGDIFFMONEY"));
		return row;
	}

	/** The page of the bills, with the totals of quantity and area difference over all of them. */
	private static Object bills(List<Map<String, Object>> rows, Req r, String areaKey) {
		Replies.newestFirst(rows, "BILLDATE");
		Map<String, Object> m = paged(rows, r);
		Map<String, Object> totals = new LinkedHashMap<String, Object>();
		sum(totals, rows, "NUM", areaKey);
		m.put("TOTAL_NUM", totals.get("NUM"));
		m.put("TOTAL_AREADIFF", totals.get(areaKey));
		return m;
	}

	/** GXW5011: the account's warehouse-in bills of the range, by bill number, warehouse and brand when given. */
	private static Object inBills(Req r, String a) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> b : mine("inbills", a)) {
			if (inRange(b.get("BILLDATE"), r) && like(b.get("BILLIDIN"), r.p("BILLID")) && like(b.get("DEPOTNAME"), r.p("DEPOTNAME"))
					&& like(b.get("BRANDNAMES"), r.p("BRANDNAMES"))) {
				rows.add(inHead(b));
			}
		}
		return bills(rows, r, "AREAMONEY");
	}

	/** GXW5014: the account's pick-up bills of the range, by bill number, warehouse, ware and brand when given. */
	private static Object outBills(Req r, String a) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> b : mine("outbills", a)) {
			Map<String, Object> row = outHead(b);
			if (inRange(b.get("BILLDATE"), r) && like(b.get("BILLID"), r.p("BILLID")) && like(b.get("DEPOTNAME"), r.p("DEPOTNAME"))
					&& like(row.get("WAREIDS"), r.p("WAREID")) && like(row.get("BRANDS"), r.p("BRANDNAMES"))) {
				rows.add(row);
			}
		}
		return bills(rows, r, "AREADIFF");
	}
}
