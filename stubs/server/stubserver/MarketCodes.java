/* Stand-in server (see StubServer): market categories and the wares' live quotes. */
package stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MarketCodes {

	static void register() {
		StubServer.CODES.put("GXW2001", r -> Replies.rows(Db.table("market", "categories")));
		StubServer.CODES.put("MT2005", MarketCodes::book);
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

	/** A ware's quote as the list, the chart and the order screen read it (also the socket's push object). */
	public static Map<String, Object> quote(Map<String, Object> ware) {
		Map<String, Object> q = new LinkedHashMap<String, Object>(ware);
		BigDecimal set = new BigDecimal(String.valueOf(ware.get("SETPRICE")));
		BigDecimal now = new BigDecimal(String.valueOf(ware.get("NEWPRICE")));
		q.put("MODE", "GT");
		q.put("RAISELOSE", now.subtract(set).toPlainString());
		q.put("ZDF", now.subtract(set).multiply(new BigDecimal(100)).divide(set, 2, RoundingMode.HALF_UP).toPlainString());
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
}
