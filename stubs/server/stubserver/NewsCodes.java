/*
 * Stand-in server (see StubServer): the news adapter (channels, lists, banners, articles, comments, favourites,
 * view history), the VIP check GXW3002 and the article pages at /articleAction. Tables of news.json:
 * channels, vipChannels, columns (channels in neither menu, such as the services' risk notices), articles, banners,
 * comments {ZX_KEY, CODE, CONTENT, TIME}, favourites {CODE, ZX_KEY, TIME} and history {CODE, ZX_KEY, TIME}
 * (TIME "yyyy-MM-dd HH:mm:ss").
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NewsCodes {

	/** ADAPTER -> the HTML page /articleAction answers for it (GXW1003 here; other areas add theirs). */
	public static final Map<String, StubServer.Handler> PAGES = new ConcurrentHashMap<String, StubServer.Handler>();

	static void register() {
		StubServer.CODES.put("GXW1001", NewsCodes::vipChannels);
		StubServer.CODES.put("GXW1002", NewsCodes::list);
		StubServer.CODES.put("GXW1003", r -> r.path.startsWith("/articleAction") ? page(r) : detail(r));
		StubServer.CODES.put("GXW1004", NewsCodes::comments);
		MemberCodes.put("GXW1005", NewsCodes::comment);
		MemberCodes.put("GXW1006", NewsCodes::favourite);
		StubServer.CODES.put("GXW1007", NewsCodes::banners);
		MemberCodes.put("GXW1008", NewsCodes::trace);
		StubServer.CODES.put("GXW1009", NewsCodes::channels);
		MemberCodes.put("GXW3002", NewsCodes::isVip);
		StubServer.PATHS.put("/articleAction", NewsCodes::page);
		PAGES.put("GXW1003", NewsCodes::articlePage);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The page of /articleAction for the request's ADAPTER, or null (404) when none is registered. */
	static Object page(Req r) throws Exception {
		StubServer.Handler h = PAGES.get(r.p("ADAPTER"));
		return h == null ? null : h.handle(r);
	}

	private static Object channels(Req r) {
		Map<String, Object> m = Replies.rows(Db.table("news", "channels"));
		m.put("MENU_VERSION", Db.area("news").getString("MENU_VERSION"));
		m.put("DEFAULT_MENU_NUM", Db.area("news").getString("DEFAULT_MENU_NUM"));
		return m;
	}

	private static Object vipChannels(Req r) {
		return Replies.rows(Db.table("news", "vipChannels"));
	}

	private static Object isVip(Req r, String user) {
		Map<String, Object> m = Replies.ok("成功");
		m.put("IS_VIP", MemberCodes.member(user).get("IS_VIP"));
		return m;
	}

	static Map<String, Object> article(String key) {
		return Db.find("news", "articles", "ZX_KEY", key);
	}

	static boolean isFavourite(String user, String key) {
		for (Map<String, Object> f : Db.where("news", "favourites", "ZX_KEY", key)) {
			if (f.get("CODE").equals(user)) {
				return true;
			}
		}
		return false;
	}

	/** The channel name of the article (a VIP category's name for VIP articles, else a column outside the menus). */
	private static String typeName(Map<String, Object> a) {
		Map<String, Object> c = Db.find("news", "Y".equals(a.get("VIP")) ? "vipChannels" : "channels", "DL_KEY", (String) a.get("DL_KEY"));
		if (c == null) {
			c = Db.find("news", "columns", "DL_KEY", (String) a.get("DL_KEY"));
		}
		return c == null ? "" : (String) c.get("NAME");
	}

	/** A list row: what the list shows (TIME in epoch milliseconds) and what the detail screen reads. */
	static Map<String, Object> row(Map<String, Object> a, String user) throws ParseException {
		Map<String, Object> row = new JSONObject(true);
		row.put("ZX_KEY", a.get("ZX_KEY"));
		row.put("TYPENAME", typeName(a));
		row.put("TITLE", a.get("TITLE"));
		row.put("URL_TYPE", a.get("URL_TYPE"));
		// an outside link opens the article's public page in the browser
		row.put("CONTENT", "1".equals(a.get("URL_TYPE")) ? a.get("CONTENT") : shareUrl((String) a.get("ZX_KEY")));
		row.put("TIME", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse((String) a.get("TIME")).getTime());
		row.put("AUTHOR", a.get("AUTHOR"));
		row.put("SOURCE", a.get("SOURCE"));
		row.put("COMM_NUM", Db.where("news", "comments", "ZX_KEY", (String) a.get("ZX_KEY")).size());
		row.put("CLICK_NUM", a.get("CLICK_NUM"));
		row.put("IS_SC", user != null && isFavourite(user, (String) a.get("ZX_KEY")) ? "A" : "B");
		return row;
	}

	static String shareUrl(String key) {
		return CommonCodes.BASE + "/MIS-Adapter/articleAction?ADAPTER=GXW1003&ZX_KEY=" + key + "&SHARE=Y&SOURCE=android";
	}

	/** A channel's articles, newest first: the latest channel (row 0 of the menu) has every public article. */
	private static Object list(Req r) throws ParseException {
		boolean vip = "VIP".equals(r.p("SOURCE"));
		boolean latest = !vip && r.p("DL_KEY").equals(Db.table("news", "channels").get(0).get("DL_KEY"));
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : Db.table("news", "articles")) {
			if ("Y".equals(a.get("VIP")) == vip && (latest || r.p("DL_KEY").equals(a.get("DL_KEY")))) {
				all.add(a);
			}
		}
		Replies.newestFirst(all, "TIME");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : Replies.page(all, r, 20)) {
			rows.add(row(a, Sessions.member(r)));
		}
		Map<String, Object> m = Replies.rows(rows);
		m.put("SIZE", all.size());
		return m;
	}

	private static Object banners(Req r) throws ParseException {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		int max = r.p("ROW").isEmpty() ? 5 : Integer.parseInt(r.p("ROW"));
		for (Map<String, Object> b : Db.table("news", "banners")) {
			Map<String, Object> a = article((String) b.get("ZX_KEY"));
			if (rows.size() < max && a != null) {
				Map<String, Object> row = row(a, null);
				row.put("SRC", CommonCodes.BASE + "/files/" + b.get("PIC"));
				rows.add(row);
			}
		}
		return Replies.rows(rows);
	}

	private static Object detail(Req r) {
		Map<String, Object> a = article(r.p("ZX_KEY"));
		if (a == null) {
			return Replies.fail("1", "该资讯不存在");
		}
		String user = Sessions.member(r);
		Map<String, Object> m = Replies.ok("成功");
		m.put("TITLE", a.get("TITLE"));
		m.put("TIME", a.get("TIME"));
		m.put("AUTHOR", a.get("AUTHOR"));
		m.put("SOURCE", a.get("SOURCE"));
		m.put("COMM_NUM", Db.where("news", "comments", "ZX_KEY", r.p("ZX_KEY")).size());
		m.put("CLICK_NUM", a.get("CLICK_NUM"));
		m.put("IS_SC", user != null && isFavourite(user, r.p("ZX_KEY")) ? "A" : "B");
		m.put("IS_READRANGE", a.get("VIP"));
		return m;
	}

	/** The article as HTML; a VIP article only for a VIP member's own session, and never as a shared page. */
	private static Object articlePage(Req r) {
		Map<String, Object> a = article(r.p("ZX_KEY"));
		if (a == null) {
			return StubServer.Raw.message("该资讯不存在");
		}
		StringBuilder body = new StringBuilder();
		if ("Y".equals(a.get("VIP")) && "Y".equals(r.p("SHARE"))) {
			body.append("<p>VIP专享文章，不能分享阅读。</p>");
		} else if ("Y".equals(a.get("VIP")) && (Sessions.member(r) == null
				|| !"A".equals(MemberCodes.member(Sessions.member(r)).get("IS_VIP")))) {
			body.append("<p>本文为VIP专享内容，请登录VIP会员账号后阅读。</p>");
		} else {
			for (String p : ((String) a.get("BODY")).split("\\|")) {
				body.append("<p>").append(p).append("</p>");
			}
		}
		return StubServer.Raw.page((String) a.get("TITLE"), "<p>" + a.get("SOURCE") + " " + a.get("AUTHOR") + " " + a.get("TIME")
				+ " 阅读 " + a.get("CLICK_NUM") + "</p>" + body);
	}

	/** The article's comments, newest first, paged (the app shows each page in the other order). */
	private static Object comments(Req r) {
		List<Map<String, Object>> all = Db.where("news", "comments", "ZX_KEY", r.p("ZX_KEY"));
		Replies.newestFirst(all, "TIME");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : Replies.page(all, r, 20)) {
			Map<String, Object> member = MemberCodes.member((String) c.get("CODE"));
			Map<String, Object> row = new JSONObject(true);
			row.put("TX_URL", member == null ? "" : member.get("TX_URL"));
			row.put("TIME", ((String) c.get("TIME")).substring(0, 16));
			row.put("CONTENT", c.get("CONTENT"));
			rows.add(row);
		}
		return Replies.rows(rows);
	}

	private static Object comment(Req r, String user) {
		if (article(r.p("KEY")) == null) {
			return Replies.fail("1", "该资讯不存在");
		}
		if (r.p("CONTENT").isEmpty()) {
			return Replies.fail("1", "评论不能为空");
		}
		Map<String, Object> c = new JSONObject(true);
		c.put("ZX_KEY", r.p("KEY"));
		c.put("CODE", user);
		c.put("CONTENT", r.p("CONTENT"));
		c.put("TIME", now());
		Db.table("news", "comments").add(c);
		return Replies.ok("评论成功");
	}

	private static Object favourite(Req r, String user) {
		if (article(r.p("KEY")) == null) {
			return Replies.fail("1", "该资讯不存在");
		}
		List<Map<String, Object>> favs = Db.table("news", "favourites");
		favs.removeIf(f -> user.equals(f.get("CODE")) && r.p("KEY").equals(f.get("ZX_KEY")));
		if ("A".equals(r.p("IS_SC"))) {
			Map<String, Object> f = new JSONObject(true);
			f.put("CODE", user);
			f.put("ZX_KEY", r.p("KEY"));
			f.put("TIME", now());
			favs.add(f);
			return Replies.ok("收藏成功");
		}
		return Replies.ok("取消收藏成功");
	}

	/** A member's view: counts the click and puts the article on top of the member's history. */
	private static Object trace(Req r, String user) {
		Map<String, Object> a = article(r.p("ZX_KEY"));
		if (a == null) {
			return Replies.fail("1", "该资讯不存在");
		}
		a.put("CLICK_NUM", String.valueOf(Integer.parseInt((String) a.get("CLICK_NUM")) + 1));
		List<Map<String, Object>> history = Db.table("news", "history");
		history.removeIf(h -> user.equals(h.get("CODE")) && r.p("ZX_KEY").equals(h.get("ZX_KEY")));
		Map<String, Object> h = new JSONObject(true);
		h.put("CODE", user);
		h.put("ZX_KEY", r.p("ZX_KEY"));
		h.put("TIME", now());
		history.add(h);
		return Replies.ok("成功");
	}
}
