/* Stand-in server (see StubServer): member accounts (portal login and profile). */
package stubserver;

import java.util.Map;

public class MemberCodes {

	static void register() {
		StubServer.CODES.put("GXW3001", MemberCodes::login);
	}

	/** The member row of the user name, or null. */
	public static Map<String, Object> member(String code) {
		return Db.find("member", "members", "CODE", code);
	}

	/** The profile fields the login and the profile refresh return. */
	static Map<String, Object> profile(Map<String, Object> m) {
		Map<String, Object> reply = Replies.ok("登录成功");
		reply.put("NAME", m.get("NAME"));
		reply.put("NUM", m.get("NUM"));
		reply.put("TRADERID", m.get("TRADERID"));
		reply.put("TX_URL", m.get("TX_URL"));
		return reply;
	}

	private static Object login(Req r) {
		Map<String, Object> m = member(r.p("CODE"));
		if (m == null || !r.p("PASS").equals(m.get("PASS"))) {
			return Replies.fail("1", "用户名或密码不正确");
		}
		Map<String, Object> reply = profile(m);
		reply.put("PWDINDEX", Sessions.loginMember(r.p("CODE")));
		return reply;
	}
}
