/* Stand-in server (see StubServer): member accounts (portal login, register, password, profile, avatar). */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.util.Base64;
import java.util.List;
import java.util.Map;

public class MemberCodes {

	static void register() {
		StubServer.CODES.put("GXW3001", MemberCodes::login);
		StubServer.CODES.put("GXW3003", MemberCodes::question);
		StubServer.CODES.put("GXW3005", MemberCodes::register);
		put("GXW3006", MemberCodes::info);
		put("GXW3007", MemberCodes::avatar);
		put("GXW3008", MemberCodes::nickName);
		StubServer.CODES.put("GXW3009", MemberCodes::password);
		StubServer.CODES.put("GXW3020", MemberCodes::answer);
		StubServer.PATHS.put("/regedit/userReg.jsp", MemberCodes::terms);
		StubServer.PATHS.put("/avatar/", MemberCodes::photo);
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

	/** The reply for a token that is not (or no longer) the member's: the app sends the user back to login. */
	static Map<String, Object> expired() {
		return Replies.fail("-2", "当前用户在其他终端登录");
	}

	/** Registers a code that needs the member's login (CODE and PWDINDEX), given the member's user name. */
	static void put(String code, StubServer.AccountHandler h) {
		StubServer.CODES.put(code, r -> {
			String user = Sessions.member(r);
			return user == null ? expired() : h.handle(r, user);
		});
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

	private static Object question(Req r) {
		Map<String, Object> m = member(r.p("CODE"));
		if (m == null) {
			return Replies.fail("1", "该用户不存在");
		}
		Map<String, Object> reply = Replies.ok("成功");
		reply.put("PASS_QUS", m.get("PASS_KEY"));
		return reply;
	}

	/** A right answer allows one reset without the old password (GXW3009 FLAG=0). */
	private static Object answer(Req r) {
		Map<String, Object> m = member(r.p("CODE"));
		if (m == null) {
			return Replies.fail("1", "该用户不存在");
		}
		boolean right = r.p("ANSWER").equals(m.get("PASS_ANS"));
		m.put("RESET", right ? "Y" : "");
		Map<String, Object> reply = Replies.ok(right ? "验证通过" : "答案不正确");
		reply.put("FLAG", right ? "0" : "1");
		return reply;
	}

	private static Object register(Req r) {
		String code = r.p("CODE");
		if (code.length() < 4 || code.length() > 20 || r.p("PASS").isEmpty() || r.p("NAME").isEmpty()) {
			return Replies.fail("1", "注册信息不完整");
		}
		if (member(code) != null) {
			return Replies.fail("1", "该用户名已被注册");
		}
		List<Map<String, Object>> members = Db.table("member", "members");
		Map<String, Object> m = new JSONObject(true);
		m.put("CODE", code);
		m.put("PASS", r.p("PASS"));
		m.put("NAME", r.p("NAME"));
		m.put("NUM", String.format("M%04d", members.size() + 1));
		m.put("TRADERID", "");
		m.put("TX_URL", "");
		m.put("IS_VIP", "B");
		m.put("EMAIL", r.p("E-MIAL"));
		m.put("PASS_KEY", r.p("PASS_KEY"));
		m.put("PASS_ANS", r.p("PASS_ANS"));
		members.add(m);
		return Replies.ok("注册成功");
	}

	private static Object info(Req r, String user) {
		Map<String, Object> reply = profile(member(user));
		reply.put("MSG", "成功");
		return reply;
	}

	/** PIC is the Base64 of the image file, URL-encoded once more by the app. */
	private static Object avatar(Req r, String user) throws Exception {
		byte[] image = Base64.getMimeDecoder().decode(URLDecoder.decode(r.p("PIC"), "UTF-8"));
		if (image.length == 0) {
			return Replies.fail("1", "头像图片为空");
		}
		Map<String, Object> m = member(user);
		List<Map<String, Object>> photos = Db.table("member", "photos");
		String id = user + "_" + (photos.size() + 1);
		Map<String, Object> photo = new JSONObject();
		photo.put("ID", id);
		photo.put("DATA", image);
		photos.add(photo);
		m.put("TX_URL", CommonCodes.BASE + "/MIS-Adapter/avatar/" + id + ".png");
		Map<String, Object> reply = Replies.ok("头像上传成功");
		reply.put("PHOTO", m.get("TX_URL"));
		return reply;
	}

	/** The stored avatar images, at the URL GXW3007 returned. */
	private static Object photo(Req r) {
		String id = r.path.substring(r.path.lastIndexOf('/') + 1).replace(".png", "");
		Map<String, Object> photo = Db.find("member", "photos", "ID", id);
		byte[] data = photo == null ? null : (byte[]) photo.get("DATA");
		return data == null ? null : new StubServer.Raw(data[0] == (byte) 0x89 ? "image/png" : "image/jpeg", data);
	}

	private static Object nickName(Req r, String user) {
		if (!Sessions.useToken(r.p("TOKEN"))) {
			return Replies.fail("1", "动态口令无效，请重试");
		}
		if (r.p("NAME").isEmpty()) {
			return Replies.fail("1", "昵称不能为空");
		}
		member(user).put("NAME", r.p("NAME"));
		return Replies.ok("昵称修改成功");
	}

	/** FLAG=1 changes with the old password; FLAG=0 resets after a right security answer (GXW3020). */
	private static Object password(Req r) {
		if (!Sessions.useToken(r.p("TOKEN"))) {
			return Replies.fail("1", "动态口令无效，请重试");
		}
		Map<String, Object> m = member(r.p("CODE"));
		if (m == null) {
			return Replies.fail("1", "该用户不存在");
		}
		if ("1".equals(r.p("FLAG")) ? !r.p("OLDPASS").equals(m.get("PASS")) : !"Y".equals(m.get("RESET"))) {
			return Replies.fail("1", "1".equals(r.p("FLAG")) ? "原密码不正确" : "请先回答密保问题");
		}
		if (r.p("NEWPASS").isEmpty()) {
			return Replies.fail("1", "新密码不能为空");
		}
		m.put("PASS", r.p("NEWPASS"));
		m.put("RESET", "");
		return Replies.ok("密码修改成功");
	}

	/** The terms page the register screen links to. */
	private static Object terms(Req r) {
		JSONObject t = Db.area("member").getJSONObject("terms");
		StringBuilder body = new StringBuilder();
		for (Object p : t.getJSONArray("ITEMS")) {
			body.append("<p>").append(p).append("</p>");
		}
		return StubServer.Raw.page(t.getString("TITLE"), body.toString());
	}
}
