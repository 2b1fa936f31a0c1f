/*
 * Stand-in server (see StubServer): the member's "mine" corner (data/stubserver/mine.json): reading points
 * (earned before, plus pointRules per article read and per comment, less what was exchanged), favourites, history
 * and recommendations (articles of the member's interest channels not read yet) over the news data, the help
 * centre and its pages (help, notices), advice types and submitted advice, and the sugar calculator and index
 * pages the app opens at fixed outside addresses (served here under the same paths).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MineCodes {

	static void register() {
		MemberCodes.put("GXW3010", MineCodes::points);
		MemberCodes.put("GXW3011", (r, user) -> articles(r, user, "favourites"));
		MemberCodes.put("GXW3012", (r, user) -> articles(r, user, "history"));
		MemberCodes.put("GXW3013", MineCodes::recommended);
		StubServer.CODES.put("GXW3014", r -> Replies.rows(Db.table("mine", "adviceTypes")));
		StubServer.CODES.put("GXW3015", MineCodes::advise);
		StubServer.CODES.put("GXW3017", MineCodes::help);
		NewsCodes.PAGES.put("GXW3018", MineCodes::helpPage);
		StubServer.PATHS.put("/datacenterapply/datacenter/sugartools/mobile/", MineCodes::sugarTool);
		StubServer.PATHS.put("/eportal/ui", MineCodes::sugarIndex);
	}

	private static Object points(Req r, String user) {
		Map<String, Object> p = Db.find("mine", "points", "CODE", user);
		JSONObject rule = Db.area("mine").getJSONObject("pointRules");
		int total = (p == null ? 0 : Integer.parseInt((String) p.get("EARNED")))
				+ rule.getIntValue("READ") * Db.where("news", "history", "CODE", user).size()
				+ rule.getIntValue("COMMENT") * Db.where("news", "comments", "CODE", user).size();
		int exchanged = p == null ? 0 : Integer.parseInt((String) p.get("EXCHANGED"));
		Map<String, Object> m = Replies.ok("成功");
		m.put("AVAIL_POINTS", total - exchanged);
		m.put("EXC_POINTS", exchanged);
		m.put("TOTAL_POINTS", total);
		return m;
	}

	/** The member's rows of the news table (favourites or history), latest first, as article rows, paged. */
	private static Object articles(Req r, String user, String table) throws ParseException {
		List<Map<String, Object>> mine = Db.where("news", table, "CODE", user);
		Replies.newestFirst(mine, "TIME");
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> f : mine) {
			Map<String, Object> a = NewsCodes.article((String) f.get("ZX_KEY"));
			if (a != null) {
				all.add(a);
			}
		}
		return Replies.rows(rows(Replies.page(all, r, 20), user));
	}

	/** News rows for the member's lists: TIME as the article's "yyyy-MM-dd HH:mm:ss", as the detail screen reads it. */
	private static List<Map<String, Object>> rows(List<Map<String, Object>> articles, String user) throws ParseException {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : articles) {
			Map<String, Object> row = NewsCodes.row(a, user);
			row.put("TIME", a.get("TIME"));
			rows.add(row);
		}
		return rows;
	}

	/** Public articles of the member's interest channels not in the member's history, newest first, paged. */
	private static Object recommended(Req r, String user) throws ParseException {
		List<Object> channels = new ArrayList<Object>();
		for (Map<String, Object> i : Db.where("mine", "interests", "CODE", user)) {
			channels.add(i.get("DL_KEY"));
		}
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : Db.table("news", "articles")) {
			if ("N".equals(a.get("VIP")) && channels.contains(a.get("DL_KEY"))
					&& Db.where("news", "history", "CODE", user).stream().noneMatch(h -> h.get("ZX_KEY").equals(a.get("ZX_KEY")))) {
				all.add(a);
			}
		}
		Replies.newestFirst(all, "TIME");
		return Replies.rows(rows(Replies.page(all, r, 20), user));
	}

	private static Object advise(Req r) {
		if (Db.find("mine", "adviceTypes", "TYPE", r.p("TYPE")) == null) {
			return Replies.fail("1", "建议类型不存在");
		}
		if (r.p("PERSON").isEmpty() || r.p("PHONE").isEmpty() || r.p("CONTENT").isEmpty()) {
			return Replies.fail("1", "信息填写不完整");
		}
		Map<String, Object> a = new JSONObject(true);
		a.put("TYPE", r.p("TYPE"));
		a.put("PERSON", r.p("PERSON"));
		a.put("PHONE", r.p("PHONE"));
		a.put("CONTENT", r.p("CONTENT"));
		a.put("TIME", NewsCodes.now());
		Db.table("mine", "advice").add(a);
		return Replies.ok("提交成功，谢谢您的反馈");
	}

	private static Object help(Req r) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> h : Db.table("mine", "help")) {
			Map<String, Object> row = new JSONObject(true);
			row.put("ZX_KEY", h.get("ZX_KEY"));
			row.put("TITLE", h.get("TITLE"));
			row.put("TIME", h.get("TIME"));
			rows.add(row);
		}
		return Replies.rows(rows);
	}

	/** A help topic or a notice (GXW_NOTICE_...) as HTML. */
	private static Object helpPage(Req r) {
		Map<String, Object> h = Db.find("mine", "help", "ZX_KEY", r.p("ZX_KEY"));
		if (h == null) {
			h = Db.find("mine", "notices", "ZX_KEY", r.p("ZX_KEY"));
		}
		if (h == null) {
			return StubServer.Raw.message("该帮助内容不存在");
		}
		StringBuilder body = new StringBuilder();
		for (String p : ((String) h.get("BODY")).split("\\|")) {
			body.append("<p>").append(p).append("</p>");
		}
		return StubServer.Raw.page((String) h.get("TITLE"), "<p>" + h.get("TIME") + "</p>" + body);
	}

	/** A calculator page: its inputs with their usual values, and a script that works out the result. */
	private static Object sugarTool(Req r) {
		Map<String, Object> t = Db.find("mine", "sugarTools", "FILE", r.path.substring(r.path.lastIndexOf('/') + 1).replace(".html", ""));
		if (t == null) {
			return null;
		}
		StringBuilder form = new StringBuilder("<form>");
		StringBuilder vars = new StringBuilder();
		for (Object o : (JSONArray) t.get("INPUTS")) {
			JSONArray in = (JSONArray) o;
			form.append("<p>").append(in.get(1)).append(" <input id=\"").append(in.get(0)).append("\" value=\"").append(in.get(2)).append("\"></p>");
			vars.append("var ").append(in.get(0)).append("=parseFloat(document.getElementById('").append(in.get(0)).append("').value);");
		}
		return StubServer.Raw.page((String) t.get("TITLE"), form
				+ "<button type=\"button\" onclick=\"calc()\">计算</button></form><p>结果：<b id=\"out\"></b> " + t.get("UNIT")
				+ "</p><script>function calc(){" + vars + "document.getElementById('out').innerHTML=(" + t.get("FORMULA")
				+ ").toFixed(2);}calc();</script>");
	}

	/** An index page (red=...): its values by date, latest first, each with its change from the one before. */
	private static Object sugarIndex(Req r) {
		Map<String, Object> x = Db.find("mine", "sugarIndices", "RED", r.p("red"));
		if (x == null) {
			return null;
		}
		JSONArray values = (JSONArray) x.get("VALUES");
		StringBuilder table = new StringBuilder("<table><tr><th>日期</th><th>指数（" + x.get("UNIT") + "）</th><th>涨跌</th></tr>");
		for (int i = values.size() - 1; i >= 0; i--) {
			JSONArray v = values.getJSONArray(i);
			String change = i == 0 ? "--" : String.format("%+.1f", v.getDoubleValue(1) - values.getJSONArray(i - 1).getDoubleValue(1));
			table.append("<tr><td>").append(v.get(0)).append("</td><td>").append(v.get(1)).append("</td><td>").append(change).append("</td></tr>");
		}
		return StubServer.Raw.page((String) x.get("TITLE"), table.append("</table>").toString());
	}
}
