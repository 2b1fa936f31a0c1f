/*
 * Stand-in server (see StubServer): the trade account's service queries: receivables and payables, fees, credit
 * points, settlements, invoice mailings, the buy-sale sheet, good-faith orders, advance bookings and pledges.
 * CODE is the trade account; PWDINDEX must be the login of a member whose TRADERID list holds it.
 */
package stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class SettleCodes {

	static void register() {
		ServiceCodes.put("GXW5019", (r, a) -> totals(a, r, "", "YS", "YF"));
		ServiceCodes.put("GXW5020", (r, a) -> Replies.rows(rows(a, r, "bills", "KIND", "YS", null)));
		ServiceCodes.put("GXW5021", (r, a) -> paged(a, r, "bills", "KIND", "YF", null));
		ServiceCodes.put("GXW5022", (r, a) -> totals(a, r, "BILLDATE", "SS", "SF"));
		ServiceCodes.put("GXW5023", (r, a) -> paged(a, r, "bills", "KIND", "SS", "BILLDATE"));
		ServiceCodes.put("GXW5024", (r, a) -> paged(a, r, "bills", "KIND", "SF", "BILLDATE"));
		ServiceCodes.put("GXW5025", (r, a) -> paged(a, r, "fees", "KIND", "R", "HDATE"));
		ServiceCodes.put("GXW5026", (r, a) -> paged(a, r, "fees", "KIND", "T", "HDATE"));
		ServiceCodes.put("GXW5027", (r, a) -> pointSummary(a));
		ServiceCodes.put("GXW5028", (r, a) -> pointDay(a, r));
		ServiceCodes.put("GXW5029", (r, a) -> paged(a, r, "exchanges", null, "", "HDATE"));
		ServiceCodes.put("GXW5030", (r, a) -> level(a));
		ServiceCodes.put("GXW5005", (r, a) -> paged(a, r, "settles", null, "", "SETDATE"));
		ServiceCodes.put("GXW5006", (r, a) -> details(a, r, "settles", "SETDATE", "SETDATE", "SETNO", "SETNO", "extrafees"));
		ServiceCodes.put("GXW5007", (r, a) -> mailings(a, r));
		ServiceCodes.put("GXW5008", (r, a) -> details(a, r, "mailings", "MAILDATE", "MAILDATE", "MAILCODE", "MAILCODE", "invoices"));
		StubServer.CODES.put("GXW5031", SettleCodes::buySale);
		ServiceCodes.put("GXW5035", (r, a) -> paged(a, r, "bookings", "NORTNNUM", r.p("YSSTATE"), "OUTDATE"));
		ServiceCodes.put("GXW5036", (r, a) -> ServiceCodes.paged(
				lines(a, r, "bookings", "FDATE", "OUTDATE", "KEYID", "OUTID", "bookouts"), r));
		ServiceCodes.put("GXW5037", (r, a) -> paged(a, r, "pledges", "NORTNNUM", r.p("ZYSTATE"), "CHECKDATE"));
		ServiceCodes.put("GXW5038", (r, a) -> details(a, r, "pledges", null, null, "KEYID", "KEYID", "pledgelines"));
		ServiceCodes.put("GXW5039", (r, a) -> details(a, r, "pledges", null, null, "KEYID", "KEYID", "pledgefees"));
		ServiceCodes.put("GXW5040", (r, a) -> paged(a, r, "goodfaith", "NOCONGNUM", r.p("CYJSTATE"), "CONGDATE"));
		ServiceCodes.put("GXW5041", (r, a) -> details(a, r, "goodfaith", "FDATE", "CONGDATE", "KEYID", "CONGNO", "allots"));
		StubServer.PATHS.put("/buysale/", SettleCodes::sheet);
	}

	/**
	 * The account's rows of the table: field equal to value (an empty value lets all through; the
	 * status fields NOCONGNUM/NORTNNUM match "1" while something is left, "0" when nothing is), and when dateField is
	 * given, that date within BEGINDATE..ENDDATE.
	 */
	private static List<Map<String, Object>> rows(String account, Req r, String table, String field, String value,
			String dateField) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : Db.where("settle", table, "CODE", account)) {
			String v = field == null ? "" : String.valueOf(row.get(field));
			if (field != null && field.startsWith("NO")) {
				v = new BigDecimal(v).signum() > 0 ? "1" : "0";
			}
			if ((value.isEmpty() || value.equals(v)) && (dateField == null || ServiceCodes.inRange(row.get(dateField), r))) {
				out.add(row);
			}
		}
		return out;
	}

	private static Object paged(String account, Req r, String table, String field, String value, String dateField) {
		return ServiceCodes.paged(rows(account, r, table, field, value, dateField), r);
	}

	private static String sum(List<Map<String, Object>> rows, String field) {
		BigDecimal s = BigDecimal.ZERO;
		for (Map<String, Object> row : rows) {
			s = s.add(Db.num(row, field));
		}
		return s.toPlainString();
	}

	/** The two kinds' quantities (GXW5019 YS/YF, all open bills; GXW5022 SS/SF, in the date range). */
	private static Object totals(String account, Req r, String dateField, String k1, String k2) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (String k : new String[] { k1, k2 }) {
			row.put(k, sum(rows(account, r, "bills", "KIND", k, dateField.isEmpty() ? null : dateField), "NUM"));
		}
		return Replies.rows(Arrays.asList(row));
	}

	/**
	 * The rows of table (keyed by headKey) under the account's row of headTable whose headKey is the request's
	 * keyParam (and whose headDate is its dateParam when given); none when that row is not the account's.
	 */
	private static List<Map<String, Object>> lines(String account, Req r, String headTable, String dateParam, String headDate,
			String keyParam, String headKey, String table) {
		for (Map<String, Object> h : Db.where("settle", headTable, "CODE", account)) {
			if (r.p(keyParam).equals(h.get(headKey)) && (dateParam == null || r.p(dateParam).equals(h.get(headDate)))) {
				return Db.where("settle", table, headKey, r.p(keyParam));
			}
		}
		return new ArrayList<Map<String, Object>>();
	}

	private static Object details(String account, Req r, String headTable, String dateParam, String headDate, String keyParam,
			String headKey, String table) {
		return Replies.rows(lines(account, r, headTable, dateParam, headDate, keyParam, headKey, table));
	}

	/** Signed points of the account's log rows (FTYPE 0 adds, else takes away) of the kind ("" all). */
	private static BigDecimal points(List<Map<String, Object>> log, String kind) {
		BigDecimal s = BigDecimal.ZERO;
		for (Map<String, Object> p : log) {
			if (kind.isEmpty() || kind.equals(p.get("KIND"))) {
				BigDecimal n = Db.num(p, "NUM");
				s = "0".equals(p.get("FTYPE")) ? s.add(n) : s.subtract(n);
			}
		}
		return s;
	}

	/** GXW5027: points earned by kind, and CUR_NUM the points exchanged for gifts. */
	private static Object pointSummary(String account) {
		List<Map<String, Object>> log = Db.where("settle", "pointlog", "CODE", account);
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		String[] names = { "TRADE_SCORE", "SET_SCORE", "IMPAWN_SCORE", "RANSOM_SCORE", "MONEY_SCORE", "OTHER_SCORE" };
		String[] kinds = { "1", "2", "3", "4", "5", "9" };
		for (int i = 0; i < names.length; i++) {
			row.put(names[i], points(log, kinds[i]).toPlainString());
		}
		row.put("CUR_NUM", sum(Db.where("settle", "exchanges", "CODE", account), "SCORE_NUM"));
		return Replies.rows(Arrays.asList(row));
	}

	/** GXW5028: the point changes of the day FDATE and their signed total. */
	private static Object pointDay(String account, Req r) {
		List<Map<String, Object>> day = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : Db.where("settle", "pointlog", "CODE", account)) {
			if (r.p("FDATE").equals(p.get("FDATE"))) {
				day.add(p);
			}
		}
		Map<String, Object> m = Replies.rows(day);
		m.put("TOTALNUM", points(day, "").toPlainString());
		return m;
	}

	/** GXW5030: the account's level and credit, SCORE_NUM the points left after the exchanges. */
	private static Object level(String account) {
		Map<String, Object> m = Replies.ok("成功");
		Map<String, Object> l = Db.find("settle", "levels", "CODE", account);
		if (l != null) {
			m.put("CODE_LEVEL", l.get("CODE_LEVEL"));
			m.put("CREDIT_NUM", l.get("CREDIT_NUM"));
			m.put("UPGRADE_INFO", l.get("UPGRADE_INFO"));
		}
		BigDecimal used = new BigDecimal(sum(Db.where("settle", "exchanges", "CODE", account), "SCORE_NUM"));
		m.put("SCORE_NUM", points(Db.where("settle", "pointlog", "CODE", account), "").subtract(used).toPlainString());
		return m;
	}

	/** GXW5007: the mailings in the range, each with the amount and the sheet count of its invoices. */
	private static Object mailings(String account, Req r) {
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> mail : rows(account, r, "mailings", null, "", "MAILDATE")) {
			List<Map<String, Object>> inv = Db.where("settle", "invoices", "MAILCODE", String.valueOf(mail.get("MAILCODE")));
			Map<String, Object> row = new LinkedHashMap<String, Object>(mail);
			row.put("KPMONEY", Replies.money(new BigDecimal(sum(inv, "KPMONEY"))));
			row.put("FPNUM", sum(inv, "FPNUM"));
			all.add(row);
		}
		return ServiceCodes.paged(all, r);
	}

	/**
	 * GXW5031 on /gxwAdapter (sent with no CODE): the trading days in BEGINDATE..ENDDATE that have a sheet (DATES) of the
	 * account the device last used in the services; on /jsdAction: the address (under /MIS-Adapter) of the account's
	 * sheet of DATE, or a MSG when it traded nothing that day.
	 */
	private static Object buySale(Req r) {
		boolean sheet = r.path.startsWith("/jsdAction");
		String a = sheet ? ServiceCodes.account(r) : ServiceCodes.deviceAccount(r);
		if (a == null) {
			return MemberCodes.expired();
		}
		if (sheet) {
			boolean traded = false;
			for (Map<String, Object> d : Db.where("settle", "buysale", "CODE", a)) {
				traded |= r.p("DATE").equals(d.get("DATE"));
			}
			Map<String, Object> m = Replies.ok(traded ? "成功" : "该交易日没有购销记录");
			m.put("URL", traded ? "/buysale/" + a + "_" + r.p("DATE") + ".html" : "");
			return m;
		}
		TreeSet<String> dates = new TreeSet<String>();
		for (Map<String, Object> d : Db.where("settle", "buysale", "CODE", a)) {
			if (ServiceCodes.inRange(d.get("DATE"), r)) {
				dates.add(String.valueOf(d.get("DATE")));
			}
		}
		if (dates.isEmpty()) {
			return Replies.fail("1", "该时间段没有购销记录");
		}
		Map<String, Object> m = Replies.ok("成功");
		m.put("DATES", new ArrayList<String>(dates.descendingSet()));
		return m;
	}

	/** The sheet file /buysale/<account>_<date>.html: the account's purchases and sales of that day. */
	private static Object sheet(Req r) {
		String[] name = (r.path.substring("/buysale/".length()).replace(".html", "") + "_").split("_");
		StringBuilder sb = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>购销一览表</title></head><body>")
				.append("<h3>购销一览表 ").append(name[0]).append(' ').append(name[1]).append("</h3><table border=\"1\">")
				.append("<tr><th>商品</th><th>购/销</th><th>数量(吨)</th><th>价格(元/吨)</th><th>金额(元)</th></tr>");
		for (Map<String, Object> d : Db.where("settle", "buysale", "CODE", name[0])) {
			if (name[1].equals(d.get("DATE"))) {
				sb.append("<tr><td>").append(d.get("WAREID"))
						.append("</td><td>").append("B".equals(d.get("BUYORSAL")) ? "采购" : "销售")
						.append("</td><td>").append(d.get("NUM"))
						.append("</td><td>").append(d.get("PRICE"))
						.append("</td><td>").append(Replies.money(Db.num(d, "NUM").multiply(Db.num(d, "PRICE"))))
						.append("</td></tr>");
			}
		}
		return StubServer.Raw.html(sb.append("</table></body></html>").toString());
	}
}
