/* Stand-in server (see StubServer): the message push REST paths (/push/rest/xg/...). */
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

public class MsgCodes {

	static void register() {
		StubServer.PATHS.put("/push/rest/xg/create", MsgCodes::bind);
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
		synchronized (Db.class) {
			Map<String, Object> b = Db.find("msg", "bindings", "token", r.p("token"));
			if (b == null) {
				b = new LinkedHashMap<String, Object>();
				b.put("token", r.p("token"));
				Db.table("msg", "bindings").add(b);
			}
			b.put("account", r.p("account"));
			b.put("type", r.p("type"));
		}
		return reply("0", "");
	}
}
