/* Stand-in server (see StubServer): the common adapter (device, update, probe, sections, token, ads) and its files. */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CommonCodes {

	/** The address the app reaches this server at, for the links the replies carry. */
	public static final String BASE = "http://127.0.0.1:" + StubServer.HTTP_PORT;

	/** Set by tests: the probe gets no answer, as when no server is reachable. */
	public static volatile boolean sUnreachable;

	static void register() {
		StubServer.CODES.put("MT1006", r -> sUnreachable ? null : Replies.ok("ok"));
		StubServer.CODES.put("MT1001", CommonCodes::registerDevice);
		StubServer.CODES.put("MT1002", CommonCodes::checkUpdate);
		StubServer.CODES.put("MT1007", CommonCodes::sections);
		StubServer.CODES.put("MT1009", CommonCodes::token);
		StubServer.CODES.put("MT1014", CommonCodes::ads);
		StubServer.PATHS.put("/files/", CommonCodes::file);
		StubServer.PATHS.put("/adpage", CommonCodes::adPage);
	}

	/** A date as yyyyMMdd, as the codes carry dates. */
	static String day(Date d) {
		return new SimpleDateFormat("yyyyMMdd").format(d);
	}

	/** A yyyyMMdd date as a Date. */
	static Date parseDay(String yyyyMMdd) {
		try {
			return new SimpleDateFormat("yyyyMMdd").parse(yyyyMMdd);
		} catch (ParseException e) {
			throw new IllegalArgumentException(yyyyMMdd, e);
		}
	}

	static String today() {
		return day(new Date());
	}

	/** The time of day now as HHmmss. */
	static String time() {
		return new SimpleDateFormat("HHmmss").format(new Date());
	}

	private static Object registerDevice(Req r) {
		if (r.p("MODEL").isEmpty() || r.p("TVERSION").isEmpty()) {
			return Replies.fail("1", "设备信息不完整");
		}
		Map<String, Object> m = Replies.ok("注册成功");
		m.put("SIGNATURE", Sessions.addDevice(r.p("BRAND") + " " + r.p("MODEL")));
		m.put("COUNTDATE", today());
		return m;
	}

	/** The model a registered device (SIGNATURE) gave at MT1001, or null. */
	public static String device(String signature) {
		return Sessions.device(signature);
	}

	/** Compares dotted version numbers: negative when a is older than b. */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static Object checkUpdate(Req r) {
		JSONObject rel = Db.area("common").getJSONObject("release");
		if (r.p("VERSION").isEmpty()) {
			return Replies.fail("1", "缺少版本号");
		}
		Map<String, Object> m = Replies.ok("成功");
		if (compareVersions(r.p("VERSION"), rel.getString("CURVER")) >= 0) {
			m.put("UPDATEFLG", "A");
			return m;
		}
		// forced when the app is older than the oldest version still supported
		m.put("UPDATEFLG", compareVersions(r.p("VERSION"), rel.getString("MINVER")) < 0 ? "C" : "B");
		m.put("CURVER", rel.getString("CURVER"));
		m.put("RELEASEDATE", rel.getString("RELEASEDATE"));
		m.put("UPDATELOG", rel.getString("UPDATELOG"));
		m.put("DOWNURL", BASE + "/files/" + rel.getString("FILE"));
		return m;
	}

	private static Object sections(Req r) {
		if (!r.p("WAREID").isEmpty() && Db.find("market", "wares", "WAREID", r.p("WAREID")) == null) {
			Map<String, Object> m = Replies.ok("成功");
			m.put("SECTIONS", new ArrayList<Object>());
			return m;
		}
		Map<String, Object> m = Replies.ok("成功");
		m.put("SECTIONS", Db.table("common", "sections"));
		return m;
	}

	private static Object token(Req r) {
		Map<String, Object> m = Replies.ok("成功");
		m.put("TOKEN", Sessions.newToken());
		return m;
	}

	private static Object ads(Req r) {
		if (device(r.p("SIGNATURE")) == null) {
			return Replies.fail("1", "设备未注册");
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> ad : Db.table("common", "ads")) {
			if (r.p("COMP").equals(ad.get("COMP"))) {
				Map<String, Object> row = new JSONObject();
				row.put("TITLE", ad.get("TITLE"));
				row.put("PIC_URL", BASE + "/files/" + ad.get("PIC"));
				row.put("PIC_CLICK_URL", BASE + "/MIS-Adapter/adpage?ID=" + ad.get("ID"));
				rows.add(row);
			}
		}
		return Replies.rows(rows);
	}

	private static Object adPage(Req r) {
		Map<String, Object> ad = Db.find("common", "ads", "ID", r.p("ID"));
		if (ad == null) {
			return StubServer.Raw.message("广告不存在");
		}
		return StubServer.Raw.page((String) ad.get("TITLE"), "<p>" + ad.get("TEXT") + "</p>");
	}

	/** The files under data/stubserver/files (ad pictures, the app update). */
	private static Object file(Req r) throws Exception {
		String name = r.path.substring(r.path.lastIndexOf('/') + 1);
		try (InputStream in = CommonCodes.class.getResourceAsStream("/stubserver/files/" + name)) {
			if (in == null) {
				return null;
			}
			String type = name.endsWith(".png") ? "image/png"
					: name.endsWith(".apk") ? "application/vnd.android.package-archive" : "text/html;charset=UTF-8";
			return new StubServer.Raw(type, StubServer.readAll(in));
		}
	}
}
