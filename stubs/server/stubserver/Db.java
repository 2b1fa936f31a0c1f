/*
 * Stand-in server (see StubServer): the data, loaded from the seed files data/stubserver/<area>.json
 * (each a JSON object of named tables and records) and changed in memory by the actions.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Db {

	private static final Map<String, JSONObject> AREAS = new HashMap<String, JSONObject>();

	static synchronized void reset() {
		AREAS.clear();
	}

	/** The area's seed object, loaded on first use. */
	public static synchronized JSONObject area(String area) {
		JSONObject o = AREAS.get(area);
		if (o == null) {
			try (InputStream in = Db.class.getResourceAsStream("/stubserver/" + area + ".json")) {
				o = JSON.parseObject(new String(StubServer.readAll(in), StandardCharsets.UTF_8), Feature.OrderedField);
			} catch (IOException e) {
				throw new IllegalStateException(area, e);
			}
			AREAS.put(area, o);
		}
		return o;
	}

	/** A named record of the area (tests reach the data through java.util types only). */
	public static Map<String, Object> record(String area, String name) {
		return area(area).getJSONObject(name);
	}

	/** A top-level value of the area. */
	public static String value(String area, String key) {
		return area(area).getString(key);
	}

	/** A table of the area: the live list, which actions change. */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> table(String area, String name) {
		Object t = area(area).get(name);
		if (t == null) {
			t = new ArrayList<Map<String, Object>>();
			area(area).put(name, t);
		}
		return (List<Map<String, Object>>) t;
	}

	/** The rows of the table whose field equals the value. */
	public static List<Map<String, Object>> where(String area, String name, String field, String value) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : table(area, name)) {
			if (value.equals(String.valueOf(row.get(field)))) {
				out.add(row);
			}
		}
		return out;
	}

	/** The first row whose field equals the value, or null. */
	public static Map<String, Object> find(String area, String name, String field, String value) {
		List<Map<String, Object>> rows = where(area, name, field, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** The row's number field; absent or empty reads as 0. */
	public static BigDecimal num(Map<String, ?> row, String field) {
		Object v = row.get(field);
		return v == null || String.valueOf(v).isEmpty() ? BigDecimal.ZERO : new BigDecimal(String.valueOf(v));
	}
}
