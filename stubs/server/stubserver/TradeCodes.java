/* Stand-in server (see StubServer): trade accounts, trade login and the wares' trading limits. */
package stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TradeCodes {

	static void register() {
		StubServer.CODES.put("MT1005", TradeCodes::captcha);
		StubServer.CODES.put("MT1003", TradeCodes::login);
		StubServer.CODES.put("MTJQ1005", TradeCodes::limits);
	}

	public static Map<String, Object> trader(String traderId) {
		return Db.find("trade", "traders", "TRADERID", traderId);
	}

	private static Object captcha(Req r) {
		String code = String.valueOf(1000 + (int) (Math.random() * 9000));
		synchronized (Sessions.class) {
			Sessions.CAPTCHAS.put(r.p("SIGNATURE"), code);
		}
		Map<String, Object> m = Replies.ok("成功");
		m.put("CONTENT", code);
		return m;
	}

	private static Object login(Req r) {
		Map<String, Object> t = trader(r.p("TRADERID"));
		String shown;
		synchronized (Sessions.class) {
			shown = Sessions.CAPTCHAS.get(r.p("SIGNATURE"));
		}
		if (shown == null || !shown.equals(r.p("RANDOMNO"))) {
			return Replies.fail("1", "验证码错误");
		}
		if (t == null || !r.p("TRADEPWD").equals(t.get("PASS"))) {
			return Replies.fail("1", "您输入的密码不正确，请重新输入");
		}
		String[] session = Sessions.loginTrader(r.p("TRADERID"));
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("TRADERID", t.get("TRADERID"));
		row.put("SESSIONID", session[0]);
		row.put("TRADERLEVEL", t.get("TRADERLEVEL"));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		rows.add(row);
		Map<String, Object> m = Replies.rows(rows);
		m.put("PWDINDEX", session[1]);
		return m;
	}

	/** The ware's price limits (10 % about the settle price) and the quantities the trader may order. */
	private static Object limits(Req r) {
		String trader = Sessions.trader(r);
		Map<String, Object> w = Db.find("market", "wares", "WAREID", r.p("WAREID"));
		if (trader == null || w == null) {
			return Replies.fail(trader == null ? "108" : "1", trader == null ? "交易登录已失效，请重新登录" : "商品不存在");
		}
		BigDecimal set = new BigDecimal(String.valueOf(w.get("SETPRICE")));
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("WAREID", w.get("WAREID"));
		row.put("WARENAME", w.get("WARENAME"));
		row.put("LIMITUP", set.multiply(new BigDecimal("1.1")).setScale(0, BigDecimal.ROUND_DOWN).toPlainString());
		row.put("LIMITDOWN", set.multiply(new BigDecimal("0.9")).setScale(0, BigDecimal.ROUND_UP).toPlainString());
		row.put("ONCEMAXNUM", w.get("ONCEMAXNUM"));
		row.put("MAXNUM", w.get("ONCEMAXNUM"));
		row.put("BUYNUM", held(trader, r.p("WAREID"), "S"));
		row.put("SALENUM", held(trader, r.p("WAREID"), "B"));
		row.put("CBUYNUM", "0");
		row.put("CSALENUM", "0");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		rows.add(row);
		return Replies.rows(rows);
	}

	/** The quantity the trader holds in the ware on that side (B bought, S sold). */
	static int held(String trader, String ware, String side) {
		int n = 0;
		for (Map<String, Object> p : Db.table("trade", "positions")) {
			if (trader.equals(p.get("TRADERID")) && ware.equals(p.get("WAREID")) && side.equals(p.get("BUYORSAL"))) {
				n += Integer.parseInt(String.valueOf(p.get("NUM")));
			}
		}
		return n;
	}
}
