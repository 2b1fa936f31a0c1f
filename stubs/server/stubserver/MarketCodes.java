/*
 * Stand-in server (see StubServer): market categories and boards, the wares' live quotes, and their minute and
 * K-line history. The history is not stored: it is generated from a seed per ware (its id) and ends in the ware's
 * day as market.json holds it now (open, high, low, latest price, volume), so trades show in it.
 */
package stubserver;

import static stubserver.Db.num;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MarketCodes {

	static void register() {
		StubServer.CODES.put("GXW2001", r -> Replies.rows(Db.table("market", "categories")));
		StubServer.CODES.put("GXW2002", MarketCodes::board);
		StubServer.CODES.put("GXW2003", MarketCodes::worldBoard);
		StubServer.CODES.put("MT2001", MarketCodes::list);
		StubServer.CODES.put("MT2003", MarketCodes::detail);
		StubServer.CODES.put("MT2004", MarketCodes::timeLine);
		StubServer.CODES.put("MT2005", MarketCodes::book);
		StubServer.CODES.put("MT2007", MarketCodes::kLine);
	}

	/** The live list's columns: the row key and name, MODE, and the columns of assets/e00.xml's xs items. */
	static final List<String> LIST_COLS = Arrays.asList("WAREID", "WARENAME", "MODE", "NEWPRICE", "SETPRICE", "RAISELOSE",
			"ZDF", "BUYPRICE1", "SALPRICE1", "OPENPRICE", "HIGHPRICE", "LOWPRICE", "CONTNUM", "HODENUM");
	static final List<String> TIME_COLS = Arrays.asList("HQTIME", "NEWPRICE", "AVGPRICE", "NOWNUM", "SETPRICE", "ZDF",
			"HIGHPRICE", "LOWPRICE");
	static final List<String> KLINE_COLS = Arrays.asList("HQTIME", "OPENPRICE", "CLOSEPRICE", "HIGHPRICE", "LOWPRICE",
			"AVG5", "AVG10", "AVG20", "AVG30", "CONTNUM", "SETPRICE", "NEWPRICE", "ZDF", "YAVGPRICE");
	/** KTYPE -> minutes per bar (E F H A B), or the day (C), week (D) and month (G) bars. */
	static final String KTYPES = "EFHABCDG";
	static final int[] KMINUTES = { 1, 5, 10, 30, 60 };
	/** Days of day bars and of minute bars kept behind today. */
	static final int DAYS = 300, MINUTE_DAYS = 10;

	/** A trade at that price and quantity moves the ware (latest price, high, low, volume); every client is pushed. */
	public static void trade(String wareId, String price, int qty) {
		// tests call this too, outside the server's one-request-at-a-time lock
		synchronized (Db.class) {
			Map<String, Object> w = Db.find("market", "wares", "WAREID", wareId);
			BigDecimal p = new BigDecimal(price);
			w.put("NEWPRICE", price);
			if (p.compareTo(num(w, "HIGHPRICE")) > 0) {
				w.put("HIGHPRICE", price);
			}
			if (p.compareTo(num(w, "LOWPRICE")) < 0) {
				w.put("LOWPRICE", price);
			}
			w.put("CONTNUM", num(w, "CONTNUM").add(new BigDecimal(qty)).toPlainString());
		}
		push();
	}

	/** Pushes every ware's quote to the socket's clients now (after a ware's quote fields changed). */
	public static void push() {
		if (QuoteSocket.sInstance != null) {
			QuoteSocket.sInstance.pushAll();
		}
	}

	/** GXW2002: the board of the category KEY; a row naming a ware shows that ware's live price. */
	private static Object board(Req r) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> b : Db.where("market", "boards", "KEY", r.p("KEY"))) {
			rows.add(boardRow(b));
		}
		return Replies.rows(rows);
	}

	/** GXW2003: the world board in groups (one object per GROUP, in first-seen order); ADAPTER echoed for the nested parser. */
	private static Object worldBoard(Req r) {
		Map<String, List<Map<String, Object>>> groups = new LinkedHashMap<String, List<Map<String, Object>>>();
		for (Map<String, Object> b : Db.where("market", "boards", "KEY", r.p("KEY"))) {
			String g = String.valueOf(b.get("GROUP"));
			if (!groups.containsKey(g)) {
				groups.put(g, new ArrayList<Map<String, Object>>());
			}
			groups.get(g).add(boardRow(b));
		}
		List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, List<Map<String, Object>>> e : groups.entrySet()) {
			datas.add(Collections.<String, Object>singletonMap(e.getKey(), e.getValue()));
		}
		Map<String, Object> m = Replies.rows(datas);
		m.put("ADAPTER", r.p("ADAPTER"));
		return m;
	}

	private static Map<String, Object> boardRow(Map<String, Object> b) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		if (b.containsKey("WAREID")) {
			Map<String, Object> q = quote(Db.find("market", "wares", "WAREID", String.valueOf(b.get("WAREID"))));
			String zd = String.valueOf(q.get("RAISELOSE"));
			row.put("CODE", q.get("WARENAME"));
			row.put("PRICE", q.get("NEWPRICE"));
			row.put("ZD", zd.startsWith("-") || "0".equals(zd) ? zd : "+" + zd);
		} else {
			row.put("CODE", b.get("CODE"));
			row.put("PRICE", b.get("PRICE"));
			row.put("ZD", b.get("ZD"));
		}
		return row;
	}

	/** MT2001: the quotes of the sub-market's wares, in the table format. */
	private static Object list(Req r) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> q : quotes()) {
			if (r.p("SUBMARKET").equals(q.get("SUBMARKET"))) {
				rows.add(q);
			}
		}
		return Replies.table(LIST_COLS, rows);
	}

	/** MT2003: one ware's quote. */
	private static Object detail(Req r) {
		Map<String, Object> w = Db.find("market", "wares", "WAREID", r.p("WAREID"));
		if (w == null) {
			return Replies.fail("1", "商品不存在");
		}
		return Replies.rows(Collections.singletonList(quote(w)));
	}

	/** The ware's best bid and ask (the app shows one level). */
	private static Object book(Req r) {
		Map<String, Object> w = Db.find("market", "wares", "WAREID", r.p("WAREID"));
		if (w == null) {
			return Replies.fail("1", "商品不存在");
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		rows.add(quote(w));
		Map<String, Object> m = Replies.rows(rows);
		m.put("WAREID", w.get("WAREID"));
		m.put("SETPRICE", w.get("SETPRICE"));
		return m;
	}

	/** MT2004: today's minutes so far over the trading sections (MT1007), the same as today's 1-minute K-lines. */
	private static Object timeLine(Req r) {
		Map<String, Object> w = Db.find("market", "wares", "WAREID", r.p("WAREID"));
		if (w == null) {
			return Replies.fail("1", "商品不存在");
		}
		List<String> minutes = sessionMinutes();
		int n = minutesToday(minutes);
		Map<String, Object> q = quote(w);
		BigDecimal set = num(q, "SETPRICE");
		double[][] pv = day(seed(w, CommonCodes.today()), n, num(q, "OPENPRICE").doubleValue(), num(q, "NEWPRICE").doubleValue(),
				num(q, "HIGHPRICE").doubleValue(), num(q, "LOWPRICE").doubleValue(), num(q, "CONTNUM").longValue());
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		double amount = 0, vol = 0;
		for (int i = 0; i < n; i++) {
			amount += pv[0][i] * pv[1][i];
			vol += pv[1][i];
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("HQTIME", minutes.get(i));
			row.put("NEWPRICE", price(pv[0][i]));
			row.put("AVGPRICE", new BigDecimal(vol == 0 ? pv[0][i] : amount / vol).setScale(2, RoundingMode.HALF_UP).toPlainString());
			row.put("NOWNUM", String.valueOf((long) pv[1][i]));
			row.put("SETPRICE", q.get("SETPRICE"));
			row.put("ZDF", zdf(new BigDecimal(price(pv[0][i])), set));
			row.put("HIGHPRICE", q.get("HIGHPRICE"));
			row.put("LOWPRICE", q.get("LOWPRICE"));
			rows.add(row);
		}
		return Replies.table(TIME_COLS, rows);
	}

	/** MT2007: the PAGE'th ROWS bars (1 = newest) of the KTYPE, oldest first; SIZE is the number of bars. */
	private static Object kLine(Req r) {
		Map<String, Object> w = Db.find("market", "wares", "WAREID", r.p("WAREID"));
		int type = r.p("KTYPE").length() == 1 ? KTYPES.indexOf(r.p("KTYPE")) : -1;
		if (w == null || type < 0) {
			return Replies.fail("1", w == null ? "商品不存在" : "K线类型错误");
		}
		List<Map<String, Object>> bars = type < KMINUTES.length ? minuteBars(w, KMINUTES[type]) : dayBars(w, KTYPES.charAt(type));
		finish(bars);
		int rows = r.rows(150);
		int to = Math.max(0, bars.size() - (r.page() - 1) * rows);
		Map<String, Object> m = Replies.table(KLINE_COLS, bars.subList(Math.max(0, to - rows), to));
		m.put("SIZE", String.valueOf(bars.size()));
		return m;
	}

	/** A ware's quote as the list, the chart and the order screen read it (also the socket's push object). */
	public static Map<String, Object> quote(Map<String, Object> ware) {
		Map<String, Object> q = new LinkedHashMap<String, Object>(ware);
		BigDecimal set = num(ware, "SETPRICE");
		BigDecimal now = num(ware, "NEWPRICE");
		q.put("MODE", "GT");
		q.put("RAISELOSE", now.subtract(set).toPlainString());
		q.put("ZDF", zdf(now, set));
		return q;
	}

	/** Every ware's quote. */
	public static List<Map<String, Object>> quotes() {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		synchronized (Db.class) {
			for (Map<String, Object> w : Db.table("market", "wares")) {
				out.add(quote(w));
			}
		}
		return out;
	}

	private static String zdf(BigDecimal now, BigDecimal set) {
		return now.subtract(set).multiply(new BigDecimal(100)).divide(set, 2, RoundingMode.HALF_UP).toPlainString();
	}

	private static String price(double p) {
		return String.valueOf(Math.round(p));
	}

	private static long seed(Map<String, Object> w, String day) {
		return String.valueOf(w.get("WAREID")).hashCode() * 31L + day.hashCode();
	}

	/** The day's minutes "HH:mm" (each minute's end) over the trading sections. */
	static List<String> sessionMinutes() {
		List<String> out = new ArrayList<String>();
		for (Map<String, Object> s : Db.table("common", "sections")) {
			int from = minuteOf(String.valueOf(s.get("BEGINTIME"))), to = minuteOf(String.valueOf(s.get("ENDTIME")));
			for (int m = from + 1; m <= to; m++) {
				out.add(String.format("%02d:%02d", m / 60, m % 60));
			}
		}
		return out;
	}

	/** How many of the day's minutes have passed; all of them before the first section starts. */
	static int minutesToday(List<String> minutes) {
		String now = new SimpleDateFormat("HH:mm").format(new java.util.Date());
		int n = 0;
		while (n < minutes.size() && minutes.get(n).compareTo(now) <= 0) {
			n++;
		}
		return n == 0 ? minutes.size() : n;
	}

	private static int minuteOf(String hhmm) {
		return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3, 5));
	}

	/**
	 * n minute prices that go from open to close along a random walk of the seed, stretched to touch high or low, and
	 * n minute volumes that add up to the day's volume: {prices, volumes}.
	 */
	static double[][] day(long seed, int n, double open, double close, double high, double low, long volume) {
		Random rnd = new Random(seed);
		double[] p = new double[n], v = new double[n];
		double walk = 0, weights = 0, scale = Double.MAX_VALUE;
		for (int i = 0; i < n; i++) {
			walk += rnd.nextGaussian();
			p[i] = walk;
			weights += 1 + rnd.nextInt(9);
			v[i] = weights;
		}
		for (int i = 0; i < n; i++) {
			double t = n == 1 ? 1 : (double) i / (n - 1);
			double line = open + (close - open) * t;
			p[i] = p[i] - p[0] - (p[n - 1] - p[0]) * t;
			if (p[i] > 0 && line + p[i] * scale > high || p[i] < 0 && line + p[i] * scale < low) {
				scale = Math.max(0, ((p[i] > 0 ? high : low) - line) / p[i]);
			}
		}
		for (int i = n - 1; i >= 0; i--) {
			double t = n == 1 ? 1 : (double) i / (n - 1);
			p[i] = open + (close - open) * t + (scale == Double.MAX_VALUE ? 0 : p[i] * scale);
			v[i] = Math.round(volume * v[i] / weights) - (i == 0 ? 0 : Math.round(volume * v[i - 1] / weights));
		}
		return new double[][] { p, v };
	}

	/** The ware's day bars, oldest first: DAYS weekdays generated backwards from the seed, then today from the ware. */
	private static List<double[]> days(Map<String, Object> w, List<String> dates) {
		Calendar c = Calendar.getInstance();
		List<double[]> bars = new ArrayList<double[]>();
		bars.add(new double[] { num(w, "OPENPRICE").doubleValue(), num(w, "NEWPRICE").doubleValue(),
				num(w, "HIGHPRICE").doubleValue(), num(w, "LOWPRICE").doubleValue(), num(w, "CONTNUM").doubleValue() });
		dates.add(CommonCodes.day(c.getTime()));
		Random rnd = new Random(seed(w, ""));
		double close = num(w, "SETPRICE").doubleValue();
		while (bars.size() <= DAYS) {
			do {
				c.add(Calendar.DATE, -1);
			} while (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
			double open = Math.round(close * (1 + rnd.nextGaussian() * 0.01));
			double high = Math.max(open, close) + Math.round(rnd.nextDouble() * close * 0.006);
			double low = Math.min(open, close) - Math.round(rnd.nextDouble() * close * 0.006);
			bars.add(0, new double[] { open, close, high, low, 200 + rnd.nextInt(1800) });
			dates.add(0, CommonCodes.day(c.getTime()));
			close = Math.round(open * (1 + rnd.nextGaussian() * 0.003));
		}
		return bars;
	}

	/** Day (C), week (D) or month (G) bars; a week or month is dated by its last day. */
	private static List<Map<String, Object>> dayBars(Map<String, Object> w, char type) {
		List<String> dates = new ArrayList<String>();
		List<double[]> days = days(w, dates);
		List<Map<String, Object>> bars = new ArrayList<Map<String, Object>>();
		Calendar c = Calendar.getInstance();
		String last = null;
		for (int i = 0; i < days.size(); i++) {
			String key = dates.get(i);
			if (type == 'G') {
				key = key.substring(0, 6);
			} else if (type == 'D') {
				c.setTime(CommonCodes.parseDay(key));
				c.add(Calendar.DATE, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
				key = CommonCodes.day(c.getTime());
			}
			add(bars, key.equals(last), dates.get(i), days.get(i));
			last = key;
		}
		return bars;
	}

	/** Bars of k minutes over the last MINUTE_DAYS days' sections, each day's minutes from its day bar. */
	private static List<Map<String, Object>> minuteBars(Map<String, Object> w, int k) {
		List<String> dates = new ArrayList<String>();
		List<double[]> days = days(w, dates);
		List<String> minutes = sessionMinutes();
		List<Map<String, Object>> bars = new ArrayList<Map<String, Object>>();
		for (int d = days.size() - MINUTE_DAYS; d < days.size(); d++) {
			double[] b = days.get(d);
			int n = d == days.size() - 1 ? minutesToday(minutes) : minutes.size();
			double[][] pv = day(seed(w, dates.get(d)), n, b[0], b[1], b[2], b[3], (long) b[4]);
			double prev = b[0];
			for (int i = 0; i < n; i++) {
				double p = Math.round(pv[0][i]);
				add(bars, i % k != 0, dates.get(d) + minutes.get(i).replace(":", ""),
						new double[] { prev, p, Math.max(prev, p), Math.min(prev, p), pv[1][i] });
				prev = p;
			}
		}
		return bars;
	}

	/** Adds the bar {open, close, high, low, volume}, or merges it into the last bar. */
	private static void add(List<Map<String, Object>> bars, boolean merge, String time, double[] b) {
		Map<String, Object> bar;
		if (merge && !bars.isEmpty()) {
			bar = bars.get(bars.size() - 1);
			bar.put("HIGHPRICE", Math.max((Double) bar.get("HIGHPRICE"), b[2]));
			bar.put("LOWPRICE", Math.min((Double) bar.get("LOWPRICE"), b[3]));
			bar.put("CONTNUM", (Double) bar.get("CONTNUM") + b[4]);
		} else {
			bar = new LinkedHashMap<String, Object>();
			bar.put("OPENPRICE", b[0]);
			bar.put("HIGHPRICE", b[2]);
			bar.put("LOWPRICE", b[3]);
			bar.put("CONTNUM", b[4]);
			bars.add(bar);
		}
		bar.put("HQTIME", time);
		bar.put("CLOSEPRICE", b[1]);
	}

	/** Turns the bars' numbers into the reply's strings, adding the previous close, change and moving averages. */
	private static void finish(List<Map<String, Object>> bars) {
		double[] closes = new double[bars.size()];
		for (int i = 0; i < bars.size(); i++) {
			Map<String, Object> bar = bars.get(i);
			closes[i] = (Double) bar.get("CLOSEPRICE");
			double prev = i == 0 ? (Double) bar.get("OPENPRICE") : closes[i - 1];
			for (int n : new int[] { 5, 10, 20, 30 }) {
				double sum = 0;
				for (int j = Math.max(0, i - n + 1); j <= i; j++) {
					sum += closes[j];
				}
				bar.put("AVG" + n, new BigDecimal(sum / (i - Math.max(0, i - n + 1) + 1)).setScale(2, RoundingMode.HALF_UP).toPlainString());
			}
			for (String key : new String[] { "OPENPRICE", "CLOSEPRICE", "HIGHPRICE", "LOWPRICE", "CONTNUM" }) {
				bar.put(key, price((Double) bar.get(key)));
			}
			bar.put("NEWPRICE", bar.get("CLOSEPRICE"));
			bar.put("SETPRICE", price(prev));
			bar.put("YAVGPRICE", price(prev));
			bar.put("ZDF", zdf(new BigDecimal(price(closes[i])), new BigDecimal(price(prev))));
		}
	}
}
