/*
 * Stand-in server (see StubServer): the message push REST paths (/push/rest/xg/...). Tables of msg.json:
 * bindings {token, account, type} and messages {bid (the push's numeric message id), id (the message id its
 * custom content carries), account ("" for the devices of no member), title, updatetime, read}.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MsgCodes {

	static void register() {
		StubServer.PATHS.put("/push/rest/xg/create", MsgCodes::bind);
		StubServer.PATHS.put("/push/rest/xg/list", MsgCodes::list);
		StubServer.PATHS.put("/push/rest/xg/msg/", MsgCodes::read);
	}

	static Map<String, Object> reply(String code, Object data) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("code", code);
		m.put("success", "0".equals(code) ? "true" : "false");
		m.put("data", data);
		return m;
	}

	/** Binds the device's push token to the member account ("" when logged out). */
	private static Object bind(Req r) {
		if (r.p("token").isEmpty()) {
			return reply("1", "");
		}
		Map<String, Object> b = Db.find("msg", "bindings", "token", r.p("token"));
		if (b == null) {
			b = new LinkedHashMap<String, Object>();
			b.put("token", r.p("token"));
			Db.table("msg", "bindings").add(b);
		}
		b.put("account", r.p("account"));
		b.put("type", r.p("type"));
		return reply("0", "");
	}

	/** The account's messages, newest first, page pgno of pgsize rows ([] past the end). */
	private static Object list(Req r) {
		if (r.p("account").isEmpty()) {
			return reply("1", "");
		}
		List<Map<String, Object>> all = Db.where("msg", "messages", "account", r.p("account"));
		Replies.newestFirst(all, "updatetime");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : Replies.page(all, Integer.parseInt(r.p("pgno")), Integer.parseInt(r.p("pgsize")))) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("bid", m.get("bid"));
			row.put("id", m.get("id"));
			row.put("title", m.get("title"));
			row.put("updatetime", m.get("updatetime"));
			rows.add(row);
		}
		return reply("0", rows);
	}

	/** One message, by the id at the end of the path; reading it marks it read. */
	private static Object read(Req r) {
		Map<String, Object> m = Db.find("msg", "messages", "id", r.path.substring(r.path.lastIndexOf('/') + 1));
		if (m == null) {
			return reply("1", "");
		}
		m.put("read", "Y");
		return reply("0", m);
	}
}
