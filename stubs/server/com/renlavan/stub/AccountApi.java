package com.renlavan.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the library's server: login, logout, registration, real-name check, passwords,
 * mobile numbers and SMS verification codes. A code "sent" by SMS is logged to stdout and kept
 * per mobile in LibraryServer.SMS_CODES (read it with LibraryServer.lastSmsCode(mobile)).
 */
final class AccountApi {

	private static final SecureRandom RANDOM = new SecureRandom();
	/** SMS session cookie value -> mobile, for the steps that send only the code and the cookie. */
	private static final Map<String, String> SMS_SESSIONS = new HashMap<String, String>();
	static final String SMS_COOKIE = "SMSSESSION";

	private AccountApi() {
	}

	static String sha256Upper(String s) {
		return hex(digest("SHA-256", s)).toUpperCase();
	}

	static String md5(String s) {
		return hex(digest("MD5", s));
	}

	private static byte[] digest(String alg, String s) {
		try {
			return MessageDigest.getInstance(alg).digest(s.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}

	/** The reader as User.saveUser reads it (login's userdata). */
	static JsonObject userdata(Store st, JsonObject r) {
		JsonObject p = st.pickaddress(J.str(r, "appartmentcode"));
		return J.o("userId", J.str(r, "userId"), "userName", J.str(r, "cardNumber"), "cardNumber",
				J.str(r, "cardNumber"), "userDisplay", J.str(r, "name"), "userMobile", J.str(r, "mobile"),
				"userEmail", J.str(r, "email"), "address", J.str(r, "address"), "startDate", J.str(r, "startDate"),
				"endDate", J.str(r, "endDate"), "status", J.str(r, "status"), "libcodes", J.str(r, "libcodes"),
				"userDistrict", J.str(r, "districtcode"), "userAppartment", J.str(r, "appartmentcode"), "appartment",
				p == null ? "" : J.str(p, "appartment"), "pickAddress", p == null ? "" : J.str(p, "address"),
				"description", p == null ? "" : J.str(p, "description"), "suspendflag",
				p == null || J.num(p, "isopen", 1) == 1 ? "0" : "1", "suspendmemo",
				p == null || J.num(p, "isopen", 1) == 1 ? "" : "该取书点暂停服务", "money",
				J.money(Store.amount(r, "balance")), "debt", J.money(Store.amount(r, "debt")));
	}

	/** Counts the personal centre shows (login and getSpecialCounts). */
	static JsonObject counts(Store st, JsonObject r) {
		String card = J.str(r, "cardNumber");
		int unread = st.find("notifications", n -> card.equals(J.str(n, "card")) && J.num(n, "read", 0) == 0).size();
		JsonObject study = st.one("studies", "userId", J.str(r, "userId"));
		String libid = study == null ? "" : J.str(study, "libid");
		int fans = study == null ? 0 : StudyApi.followers(st, libid);
		int focus = st.find("praises", p -> J.num(p, "optype", 0) == 5 && card.equals(J.str(p, "card"))).size();
		return J.o("FavoritesCount", st.where("favorites", "card", card).size(), "NotificationCount", unread,
				"enshrineCount", st.find("praises", p -> card.equals(J.str(p, "card")) && J.num(p, "optype", 0) == 4).size(),
				"pic", J.str(r, "pic"), "fansCount", fans, "focusCount", focus, "libid", libid);
	}

	/** A refused login: the callers that log in with a stored account then open the login screen. */
	static final int LOGIN_REFUSED = 101;

	// POST /login {username, password (SHA-256 upper hex), osinfo, platform, channelid, useragent}
	static Reply login(Req q) {
		Store st = q.store;
		JsonObject r = st.readerByLogin(q.s("username"));
		if (r == null) return Reply.fail(LOGIN_REFUSED, "读者证号不存在");
		String pwd = q.s("password").trim();
		// ThirdLoginActivity sends the SSO's one-time token for the card in place of the hash
		if (!pwd.equals(J.str(r, "passwordHash")) && !st.takeSsoToken(J.str(r, "cardNumber"), pwd))
			return Reply.fail(LOGIN_REFUSED, "密码错误");
		if ("1".equals(J.str(r, "frozen"))) return Reply.fail(LOGIN_REFUSED, "读者证已挂失或冻结");
		String token = st.issueToken(r);
		// A card not yet activated (status "1") logs in with 104 and goes on to registration.
		boolean fresh = "1".equals(J.str(r, "status"));
		Reply rep = Reply.status(fresh ? 104 : 1, fresh ? "读者证尚未开通，请完成注册" : "登录成功")
				.put("userdata", userdata(st, r)).put("jwt", token).put("PREFS_SELFREGISTER", "1")
				.header("jwt", token);
		JsonObject c = counts(st, r);
		for (String k : c.keySet()) rep.put(k, c.get(k));
		return rep;
	}

	// GET /cloudils/huihu/login[?huihuSsoId=..&huihuSessionIndex=..]: stands in for the SSO
	// service's sign-in page; its form posts to ssoSignIn.
	static Reply ssoLoginPage(Req q) {
		String html = "<html><head><meta charset=\"utf-8\"><title>慧湖统一身份认证</title></head><body>"
				+ "<form method=\"post\" action=\"login\"><p>账号 <input name=\"username\"></p>"
				+ "<p>密码 <input name=\"password\" type=\"password\"></p><p><input type=\"submit\" value=\"登录\"></p>"
				+ "</form></body></html>";
		return Reply.bytes(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=UTF-8");
	}

	// POST /cloudils/huihu/login {username, password} (the page's form): redirects to a URL under the
	// webview_filter_prefix whose query holds {"action":"huihulogin","params":{...}}, as
	// ThirdLoginActivity reads it, with a one-time token (Store.issueSsoToken) as upwd
	static Reply ssoSignIn(Req q) {
		JsonObject r = q.store.readerByLogin(q.query.get("username"));
		boolean ok = r != null && sha256Upper(q.query.getOrDefault("password", "")).equals(J.str(r, "passwordHash"));
		String card = ok ? J.str(r, "cardNumber") : "";
		JsonObject params = J.o("success", ok ? "1" : "0", "ucardno", card, "upwd", ok ? q.store.issueSsoToken(card) : "",
				"huihuSsoId", ok ? "hh" + card : "", "huihuSessionIndex", ok ? String.valueOf(q.store.nextId()) : "",
				"errmsg", ok ? "" : "账号或密码错误");
		String data = java.net.URLEncoder.encode(J.o("action", "huihulogin", "params", params).toString(),
				StandardCharsets.UTF_8).replace("+", "%20");
		return Reply.redirect(q.store.baseUrl() + "/huihu/redirect?data=" + data);
	}

	// GET /cloudils/huihu/updateSessionIndex?huihuSsoId=..&huihuSessionIndex=.. (ApiHelper.otherLogin)
	static Reply updateSessionIndex(Req q) {
		String id = q.query.getOrDefault("huihuSsoId", "");
		if (id.isEmpty()) return Reply.fail(0, "缺少huihuSsoId");
		q.reader.addProperty("huihuSsoId", id);
		q.reader.addProperty("huihuSessionIndex", q.query.getOrDefault("huihuSessionIndex", ""));
		return Reply.ok("会话已更新");
	}

	// POST /logout
	static Reply logout(Req q) {
		q.store.dropToken(q.token);
		return Reply.ok("已退出登录");
	}

	// POST /users/authentication {idcard (the login name typed), name}
	static Reply verifyRealname(Req q) {
		JsonObject r = q.reader != null ? q.reader : q.store.readerByLogin(q.s("idcard"));
		if (r == null) return Reply.fail(0, "读者不存在");
		if (!J.str(r, "name").equals(q.s("name").trim())) return Reply.fail(0, "实名验证没有通过：姓名与读者证登记不符");
		r.addProperty("realnameChecked", "1");
		return Reply.ok("实名验证通过");
	}

	// POST /register/finish {userId[, userDistrict, userApartment]}
	static Reply finishRegister(Req q) {
		JsonObject r = q.reader;
		if (!q.s("userId").isEmpty() && !q.s("userId").equals(J.str(r, "userId")))
			return Reply.fail(0, "注册出了点小问题");
		if (!q.s("userApartment").isEmpty()) {
			JsonObject p = q.store.pickaddress(q.s("userApartment"));
			if (p == null) return Reply.fail(0, "取书点不存在");
			r.addProperty("districtcode", J.str(p, "districtcode"));
			r.addProperty("appartmentcode", J.str(p, "appartmentcode"));
		}
		r.addProperty("status", "0");
		return Reply.ok("注册成功").data(userdata(q.store, r));
	}

	// POST /users/pickaddress/update {userId, userDistrict, userApartment}
	static Reply updatePickAddress(Req q) {
		JsonObject p = q.store.pickaddress(q.s("userApartment"));
		if (p == null) return Reply.fail(0, "取书点不存在");
		q.reader.addProperty("districtcode", J.str(p, "districtcode"));
		q.reader.addProperty("appartmentcode", J.str(p, "appartmentcode"));
		return Reply.ok("取书点已修改").data(userdata(q.store, q.reader));
	}

	// POST /users/password/update {username, oldpwd, newpwd} (plain text)
	static Reply changePassword(Req q) {
		JsonObject r = q.reader;
		if (!sha256Upper(q.s("oldpwd")).equals(J.str(r, "passwordHash"))) return Reply.fail(1002, "原密码错误");
		String np = q.s("newpwd");
		if (np.length() < 6) return Reply.fail(0, "新密码至少6位");
		r.addProperty("passwordHash", sha256Upper(np));
		return Reply.ok("密码修改成功");
	}

	// POST /users/mobileupdate {mobile}
	static Reply updateMobile(Req q) {
		String m = q.s("mobile").trim();
		if (!m.matches("1\\d{10}")) return Reply.fail(0, "手机号码格式不正确");
		q.reader.addProperty("mobile", m);
		return Reply.ok("手机号码修改成功");
	}

	/** Makes, keeps and "sends" a new code. */
	static String sendCode(String mobile) {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		LibraryServer.SMS_CODES.put(mobile, code);
		System.out.println("[library-stub] SMS to " + mobile + ": 验证码 " + code);
		return code;
	}

	// POST /notification/verifycode {mobile}
	static Reply verifyCodeOld(Req q) {
		String m = q.s("mobile").trim();
		if (!m.matches("1\\d{10}")) return Reply.fail(0, "手机号码格式不正确");
		sendCode(m);
		return Reply.ok("验证码已发送").put("VerifyCode", "");
	}

	// POST /notification/verifycode/confirm {mobile, verifycode}
	static Reply confirmCodeOld(Req q) {
		String m = q.s("mobile").trim();
		String code = LibraryServer.lastSmsCode(m);
		if (code == null || !code.equals(q.s("verifycode").trim())) return Reply.fail(0, "验证码错误");
		return Reply.ok("验证通过");
	}

	// POST /sendSmsVerifyCode {mobile, time, clientid, sign}: sign = md5(md5(time + key) + clientid)
	static Reply sendSmsCode(Req q) {
		String m = q.s("mobile").trim();
		if (!m.matches("1\\d{10}")) return Reply.fail(0, "手机号码格式不正确");
		String sign = md5(md5(q.s("time") + "SMS_SIGN_KEY") + q.s("clientid"));
		if (!sign.equalsIgnoreCase(q.s("sign"))) return Reply.fail(0, "签名错误");
		sendCode(m);
		String session = Long.toHexString(RANDOM.nextLong());
		SMS_SESSIONS.put(session, m);
		return Reply.ok("验证码已发送至" + m).header("Set-Cookie", SMS_COOKIE + "=" + session + "; Path=/");
	}

	/** The mobile the request's SMS session cookie names, or null. */
	private static String smsMobile(Req q) {
		String cookie = q.header("Cookie");
		if (cookie == null) return null;
		for (String c : cookie.split(";")) {
			String[] kv = c.trim().split("=", 2);
			if (kv.length == 2 && SMS_COOKIE.equals(kv[0])) return SMS_SESSIONS.get(kv[1]);
		}
		return null;
	}

	/** Whether code is the last one sent to mobile (or, without a session, to any mobile). */
	private static boolean codeMatches(String mobile, String code) {
		if (code == null || code.trim().isEmpty()) return false;
		if (mobile != null) return code.trim().equals(LibraryServer.lastSmsCode(mobile));
		return LibraryServer.SMS_CODES.containsValue(code.trim());
	}

	// POST /users/changeMobile {mobile, vcode} + SMS cookie
	static Reply changeMobile(Req q) {
		String m = q.s("mobile").trim();
		String session = smsMobile(q);
		if (session != null && !session.equals(m)) return Reply.fail(0, "手机号码与接收验证码的号码不一致");
		if (!codeMatches(m, q.s("vcode"))) return Reply.fail(0, "验证码错误");
		q.reader.addProperty("mobile", m);
		LibraryServer.SMS_CODES.remove(m);
		return Reply.ok("手机号码修改成功");
	}

	// POST /users/password/forget/checkIDCardAndName {idcard, realname}
	static Reply checkIdAndName(Req q) {
		String id = q.s("idcard").trim();
		String name = q.s("realname").trim();
		List<JsonObject> rs = q.store.find("readers", r -> id.equalsIgnoreCase(J.str(r, "idcard")) && name.equals(J.str(r, "name")));
		if (rs.isEmpty()) return Reply.fail(0, "身份证号与姓名不匹配");
		JsonArray a = new JsonArray();
		for (JsonObject r : rs)
			a.add(J.o("uname", J.str(r, "cardNumber"), "umob", J.str(r, "mobile"), "realname", J.str(r, "name"), "idcard",
					J.str(r, "idcard")));
		return Reply.ok("").data(a);
	}

	// POST /users/verifyCode {vcode} + SMS cookie
	static Reply verifyCode(Req q) {
		String m = smsMobile(q);
		if (!codeMatches(m, q.s("vcode"))) return Reply.fail(0, "验证码错误");
		if (m != null) q.store.list("smsVerified").add(J.o("mobile", m));
		return Reply.ok("验证通过");
	}

	// POST /users/password/forget/resetPassword {idcard, realname, uname, sign}
	static Reply resetPassword(Req q) {
		String sign = md5(md5(q.s("idcard") + q.s("realname") + q.s("uname")) + "resetpwd");
		if (!sign.equalsIgnoreCase(q.s("sign"))) return Reply.fail(0, "签名错误");
		JsonObject r = q.store.reader(q.s("uname"));
		if (r == null || !J.str(r, "idcard").equalsIgnoreCase(q.s("idcard")) || !J.str(r, "name").equals(q.s("realname")))
			return Reply.fail(0, "读者信息不匹配");
		String mobile = J.str(r, "mobile");
		if (q.store.where("smsVerified", "mobile", mobile).isEmpty()) return Reply.fail(0, "请先完成短信验证");
		q.store.list("smsVerified").removeIf(o -> mobile.equals(J.str(o, "mobile")));
		// The new password is the last six characters of the ID card number.
		String id = J.str(r, "idcard");
		String np = id.substring(Math.max(0, id.length() - 6));
		r.addProperty("passwordHash", sha256Upper(np));
		q.store.dropTokens(J.str(r, "cardNumber"));
		System.out.println("[library-stub] SMS to " + mobile + ": 密码已重置为身份证号后6位");
		return Reply.ok("密码已重置为身份证号后6位，请登录后及时修改");
	}

	// GET /personal/getSpecialCounts/{userId}
	static Reply specialCounts(Req q) {
		return Reply.ok().data(counts(q.store, q.reader));
	}

	// GET /InterlibQuery/Query?Cmd=GetReaderBaseInfo&Card=...
	static Reply readerInfo(Req q) {
		JsonObject r = q.store.reader(q.query.getOrDefault("Card", ""));
		if (r == null) return Reply.fail(0, "读者不存在");
		JsonObject u = userdata(q.store, r);
		u.addProperty("rdid", J.str(r, "cardNumber"));
		u.addProperty("rdname", J.str(r, "name"));
		u.addProperty("rdaddress", J.str(r, "address"));
		u.addProperty("rdemail", J.str(r, "email"));
		u.addProperty("rdphone", J.str(r, "mobile"));
		u.addProperty("rdstartdate", J.str(r, "startDate"));
		u.addProperty("rdenddate", J.str(r, "endDate"));
		u.addProperty("rdtype", J.str(r, "readerType"));
		u.addProperty("deposit", J.money(Store.amount(r, "deposit")));
		Reply rep = Reply.ok();
		for (String k : u.keySet()) rep.put(k, u.get(k));
		return rep;
	}
}
