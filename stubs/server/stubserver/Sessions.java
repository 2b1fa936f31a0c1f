/* Stand-in server (see StubServer): devices, member logins, trade sessions, captchas and one-time tokens. */
package stubserver;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Sessions {

	/** SIGNATURE -> device model, from MT1001. */
	static final Map<String, String> DEVICES = new HashMap<String, String>();
	/** member PWDINDEX -> member user name, from GXW3001. */
	static final Map<String, String> MEMBERS = new HashMap<String, String>();
	/** trade SESSIONID -> trader id, and trade PWDINDEX -> SESSIONID, from MT1003. */
	static final Map<String, String> TRADERS = new HashMap<String, String>();
	static final Map<String, String> TRADE_INDEXES = new HashMap<String, String>();
	/** SIGNATURE -> the last captcha shown (MT1005). */
	static final Map<String, String> CAPTCHAS = new HashMap<String, String>();
	/** unused one-time tokens (MT1009). */
	static final Set<String> TOKENS = new HashSet<String>();

	static synchronized void reset() {
		DEVICES.clear();
		MEMBERS.clear();
		TRADERS.clear();
		TRADE_INDEXES.clear();
		CAPTCHAS.clear();
		TOKENS.clear();
	}

	public static String newId() {
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}

	/** Issues a member token for the user name. */
	public static synchronized String loginMember(String userName) {
		String token = newId();
		MEMBERS.put(token, userName);
		return token;
	}

	/** The member user name when CODE and PWDINDEX belong together, else null. */
	public static synchronized String member(Req r) {
		String user = MEMBERS.get(r.p("PWDINDEX"));
		return user != null && user.equals(r.p("CODE")) ? user : null;
	}

	/** Opens a trade session for the trader: returns its SESSIONID and its PWDINDEX. */
	public static synchronized String[] loginTrader(String traderId) {
		String sid = newId();
		String pwdIndex = newId();
		TRADERS.put(sid, traderId);
		TRADE_INDEXES.put(pwdIndex, sid);
		return new String[] { sid, pwdIndex };
	}

	/** The trader id of the request's SESSIONID, or null when the session is not open. */
	public static synchronized String trader(Req r) {
		return TRADERS.get(r.p("SESSIONID"));
	}

	/** Ends the trade session of that PWDINDEX (MT1008); false when none was open. */
	public static synchronized boolean logoutTrader(String pwdIndex) {
		String sid = TRADE_INDEXES.remove(pwdIndex);
		return sid != null && TRADERS.remove(sid) != null;
	}

	/** Uses up a one-time token; false when it was never issued or already used. */
	public static synchronized boolean useToken(String token) {
		return TOKENS.remove(token);
	}
}
