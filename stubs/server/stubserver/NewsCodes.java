/* Stand-in server (see StubServer): the news channels. */
package stubserver;

import java.util.Map;

public class NewsCodes {

	static void register() {
		StubServer.CODES.put("GXW1009", NewsCodes::channels);
	}

	private static Object channels(Req r) {
		Map<String, Object> m = Replies.rows(Db.table("news", "channels"));
		m.put("MENU_VERSION", Db.area("news").getString("MENU_VERSION"));
		m.put("DEFAULT_MENU_NUM", Db.area("news").getString("DEFAULT_MENU_NUM"));
		return m;
	}
}
