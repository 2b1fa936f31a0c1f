/* Stand-in server (see StubServer): devices, member logins, trade sessions, captchas and one-time tokens. */
package stubserver;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Sessions {

	/** SIGNATURE -> device model, from MT1001. */
	private static final Map<String, String> DEVICES = new HashMap<String, String>();
	/** member PWDINDEX -> member user name, from GXW3001. */
	private static final Map<String, String> MEMBERS = new HashMap<String, String>();
	/** trade SESSIONID -> trader id, and trade PWDINDEX -> SESSIONID, from MT1003. */
	private static final Map<String, String> TRADERS = new HashMap<String, String>();
	private static final Map<String, String> TRADE_INDEXES = new HashMap<String, String>();
	/** SIGNATURE -> the last captcha shown (MT1005). */
	private static final Map<String, String> CAPTCHAS = new HashMap<String, String>();
	/** SIGNATURE -> the member PWDINDEX and trade account of the device's last service call. */
	private static final Map<String, String[]> USED_ACCOUNTS = new HashMap<String, String[]>();
	/** unused one-time tokens (MT1009). */
	private static final Set<String> TOKENS = new HashSet<String>();

	static synchronized void reset() {
		DEVICES.clear();
		MEMBERS.clear();
		TRADERS.clear();
		TRADE_INDEXES.clear();
		CAPTCHAS.clear();
		USED_ACCOUNTS.clear();
		TOKENS.clear();
	}

	public static String newId() {
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}

	/** Registers a device (MT1001): returns its new SIGNATURE. */
	public static synchronized String addDevice(String model) {
		String signature = newId();
		DEVICES.put(signature, model);
		return signature;
	}

	/** The model a registered device (SIGNATURE) gave at MT1001, or null. */
	public static synchronized String device(String signature) {
		return DEVICES.get(signature);
	}

	/** Issues a member token for the user name, ending the member's earlier one. */
	public static synchronized String loginMember(String userName) {
		MEMBERS.values().remove(userName);
		String token = newId();
		MEMBERS.put(token, userName);
		return token;
	}

	/** The member user name when CODE and PWDINDEX belong together, else null. */
	public static synchronized String member(Req r) {
		String user = memberOf(r.p("PWDINDEX"));
		return user != null && user.equals(r.p("CODE")) ? user : null;
	}

	/** The member user name a member token (PWDINDEX) was issued for, or null. */
	public static synchronized String memberOf(String pwdIndex) {
		return MEMBERS.get(pwdIndex);
	}

	/** Opens a trade session for the trader, ending the earlier one: returns its SESSIONID and its PWDINDEX. */
	public static synchronized String[] loginTrader(String traderId) {
		TRADERS.values().remove(traderId);
		TRADE_INDEXES.values().retainAll(TRADERS.keySet());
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

	/** The trader whose open session the trade PWDINDEX belongs to, or null. */
	public static synchronized String traderOf(String pwdIndex) {
		return TRADERS.get(TRADE_INDEXES.get(pwdIndex));
	}

	/** Ends the trade session of that PWDINDEX (MT1008); false when none was open. */
	public static synchronized boolean logoutTrader(String pwdIndex) {
		String sid = TRADE_INDEXES.remove(pwdIndex);
		return sid != null && TRADERS.remove(sid) != null;
	}

	/** Shows the device (SIGNATURE) a new 4-digit captcha (MT1005): returns it. */
	public static synchronized String newCaptcha(String signature) {
		String code = String.valueOf(1000 + (int) (Math.random() * 9000));
		CAPTCHAS.put(signature, code);
		return code;
	}

	/** The last captcha shown to the device, or null. */
	public static synchronized String captcha(String signature) {
		return CAPTCHAS.get(signature);
	}

	/** Notes the account a device's service call was let through for. */
	public static synchronized void useAccount(String signature, String pwdIndex, String account) {
		USED_ACCOUNTS.put(signature, new String[] { pwdIndex, account });
	}

	/** The member PWDINDEX and the account of the device's last service call, or null. */
	public static synchronized String[] usedAccount(String signature) {
		return USED_ACCOUNTS.get(signature);
	}

	/** Issues a one-time token (MT1009). */
	public static synchronized String newToken() {
		String token = newId();
		TOKENS.add(token);
		return token;
	}

	/** Uses up a one-time token; false when it was never issued or already used. */
	public static synchronized boolean useToken(String token) {
		return TOKENS.remove(token);
	}
}
