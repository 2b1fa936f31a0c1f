/* Stand-in server (see StubServer): the reply shapes the app's parsers read (STATE, MSG, DATAS). */
package stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Replies {

	public static Map<String, Object> ok(String msg) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("STATE", "0");
		m.put("MSG", msg);
		return m;
	}

	public static Map<String, Object> fail(String state, String msg) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("STATE", state);
		m.put("MSG", msg);
		return m;
	}

	/** Success with the rows as DATAS (a list of objects). */
	public static Map<String, Object> rows(List<? extends Map<String, ?>> rows) {
		Map<String, Object> m = ok("成功");
		m.put("DATAS", rows);
		return m;
	}

	/** The PAGE'th slice of ROWS rows (default rowsDefault); past the end it is empty. */
	public static <T> List<T> page(List<T> all, Req r, int rowsDefault) {
		return page(all, r.page(), r.rows(rowsDefault));
	}

	/** The page'th (1-based) slice of rows rows; past the end it is empty. */
	public static <T> List<T> page(List<T> all, int page, int rows) {
		int from = Math.min(all.size(), (page - 1) * rows);
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + rows)));
	}

	/** Sorts the rows by the date or time field, latest first (rows of the same time keep their order). */
	public static void newestFirst(List<Map<String, Object>> rows, String dateKey) {
		rows.sort(Comparator.comparing((Map<String, Object> m) -> String.valueOf(m.get(dateKey))).reversed());
	}

	/** An amount as the replies carry it: two decimals. */
	public static String money(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** Success in the table format: DATAS row 0 holds the column names, each later row the values. */
	public static Map<String, Object> table(List<String> cols, List<? extends Map<String, ?>> rows) {
		List<List<Object>> t = new ArrayList<List<Object>>();
		t.add(new ArrayList<Object>(cols));
		for (Map<String, ?> row : rows) {
			List<Object> vals = new ArrayList<Object>();
			for (String c : cols) {
				Object v = row.get(c);
				vals.add(v == null ? "--" : v);
			}
			t.add(vals);
		}
		Map<String, Object> m = ok("成功");
		m.put("DATAS", t);
		return m;
	}

	/** Every scalar as a string, as the app reads them. */
	@SuppressWarnings("unchecked")
	static Object strings(Object o) {
		if (o instanceof Map) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, ?> e : ((Map<String, ?>) o).entrySet()) {
				m.put(e.getKey(), strings(e.getValue()));
			}
			return m;
		}
		if (o instanceof Collection) {
			List<Object> l = new ArrayList<Object>();
			for (Object x : (Collection<?>) o) {
				l.add(strings(x));
			}
			return l;
		}
		return o == null ? "" : String.valueOf(o);
	}
}
