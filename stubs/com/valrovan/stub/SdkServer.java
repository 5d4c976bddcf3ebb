/*
 * 替身（stand-in）：SDK 服务器。只在本机 127.0.0.1 上运行的小 HTTP 服务器（JDK com.sun.net.httpserver，数据只在内存里），
 * 回答融合 SDK（/fusion/*）与官方 SDK（/official/*）发来的每个表单请求，以 JSON {"ret":0,"msg":"ok","data":{…}} 作答，失败时 ret 非 0、msg 为中文原因。
 * 它是普通的登录、计费与平台替身：从收到的请求中记下账号、令牌、短信验证码、实名记录、订单与在线时长，
 * 并据此作答。密码错误即失败；不是它签发的令牌或会话即失败；在线时长按账号/角色累计，超过给定上限即不许在线；
 * 订单一直是未支付，除非测试自己调用 markPaid(orderId)。初始化的应答来自下面的公开设置。
 */
package com.valrovan.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class SdkServer {
	// 融合初始化的设置
	public boolean openLogin = true, openPay = true, antiAddiction = false, updateForce = false;
	public String loginNotice = "", updateUrl = "", updateMsg = "", checkPay = "0";
	public long alive = 0;
	/** 在线时长上限（秒），0 表示不限；超过时 is_allow_online 为 0，type 为 onlineType */
	public long onlineLimit = 0;
	public int onlineType = 1;
	// 官方初始化的设置
	public boolean isLogin = true, isPay = true, floatEnabled = false, needCert = false, failInit = false;
	public String officialLoginNotice = "", payNotice = "";
	public int loginSec = 0, forceCert = 1;

	private final HttpServer http;
	private final Gson gson = new Gson();
	private final Random random = new Random();
	private int serial = 1000;
	/** 账号 -> 账号记录 */
	private final Map<String, Account> accounts = new HashMap<>();
	/** 设备 -> 游客账号 */
	private final Map<String, String> guests = new HashMap<>();
	/** 官方令牌 -> 账号 */
	private final Map<String, String> tokens = new HashMap<>();
	/** 融合会话 -> 账号 */
	private final Map<String, String> sessions = new HashMap<>();
	/** 手机号 -> 最后发送的验证码 */
	private final Map<String, String> codes = new HashMap<>();
	/** 订单号 -> 下单参数 */
	private final Map<String, Map<String, String>> orders = new HashMap<>();
	private final Set<String> paid = new HashSet<>();
	/** 账号/角色/区服 -> 累计在线秒数 */
	private final Map<String, Long> online = new HashMap<>();
	/** 路径 -> 最后一次请求的参数 */
	private final Map<String, Map<String, String>> lastRequests = new HashMap<>();

	static class Account {
		String account, password, unionUid, mobile = "", certId;
	}

	/** 失败应答：ret 非 0，msg 为中文原因 */
	static class Fail extends Exception {
		final int ret;

		Fail(int ret, String msg) {
			super(msg);
			this.ret = ret;
		}
	}

	private SdkServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
	}

	public static SdkServer start(int port) {
		try {
			SdkServer server = new SdkServer(port);
			server.http.start();
			return server;
		} catch (IOException e) {
			throw new IllegalStateException("SdkServer: port " + port, e);
		}
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** 测试自己标记订单已支付（融合订单号、官方支付订单号或游戏订单号） */
	public synchronized void markPaid(String orderId) {
		paid.add(orderId);
	}

	/** 最后发给这个手机号的验证码，没有时为 null */
	public synchronized String smsCode(String phone) {
		return codes.get(phone);
	}

	public synchronized void addAccount(String account, String password) {
		newAccount(account, password);
	}

	/** 这个路径最后一次收到的参数，没有时为 null */
	public synchronized Map<String, String> lastRequest(String path) {
		return lastRequests.get(path);
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, Object> answer = new LinkedHashMap<>();
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = parse(read(ex.getRequestBody()));
			Object data;
			synchronized (this) {
				lastRequests.put(path, p);
				data = answer(path, p);
			}
			answer.put("ret", 0);
			answer.put("msg", "ok");
			answer.put("data", data);
		} catch (Fail f) {
			answer.put("ret", f.ret);
			answer.put("msg", f.getMessage());
		} catch (RuntimeException e) {
			answer.put("ret", 500);
			answer.put("msg", "服务器内部错误：" + e);
		}
		byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private Object answer(String path, Map<String, String> p) throws Fail {
		Map<String, Object> d = new LinkedHashMap<>();
		switch (path) {
		case "/fusion/init":
			if (failInit) throw new Fail(1, "初始化失败：服务器拒绝");
			need(p, "appid", "应用编号");
			d.put("open_login", openLogin);
			d.put("open_pay", openPay);
			d.put("login_notice", loginNotice);
			d.put("anti_addiction", antiAddiction);
			d.put("vertify", false);
			d.put("vertify_key", "key");
			d.put("h5_url", "");
			d.put("alive", alive);
			d.put("update_url", updateUrl);
			d.put("update_msg", updateMsg);
			d.put("update_force", updateForce);
			return d;
		case "/fusion/login": {
			Account a = byToken(p.get("account"), p.get("token"));
			if (!a.unionUid.equals(p.get("union_uid"))) throw new Fail(103, "用户编号与账号不符");
			String session = "S" + Long.toHexString(random.nextLong());
			sessions.put(session, a.account);
			d.put("session", session);
			d.put("account", a.account);
			d.put("union_uid", a.unionUid);
			d.put("mobile", a.mobile);
			d.put("mobile_verified", !a.mobile.isEmpty());
			return d;
		}
		case "/fusion/order": {
			bySession(p);
			long amount = number(p.get("amount"), "金额");
			if (amount <= 0) throw new Fail(104, "金额必须大于0");
			String orderId = "F" + (++serial);
			orders.put(orderId, p);
			d.put("check_pay", checkPay);
			d.put("order_id", orderId);
			d.put("ext", p.get("ext"));
			d.put("gold", amount);
			return d;
		}
		case "/fusion/online":
			return online(bySession(p), p.get("role_id"), p.get("server_id"), number(p.get("online_time"), "在线时长"));
		case "/fusion/role":
			bySession(p);
			return d;
		case "/fusion/redirect": {
			// SDK 内部链接（lnSdkUrl://路径）指向本服务器上的页面
			String url = need(p, "url", "网址").replaceFirst("^lnSdkUrl://", url() + "/");
			String session = p.get("session");
			if (session == null || session.isEmpty()) {
				d.put("url", url);
			} else {
				bySession(p);
				d.put("url", url + (url.contains("?") ? "&" : "?") + "session=" + session);
			}
			return d;
		}
		case "/official/init":
			if (failInit) throw new Fail(1, "初始化失败：服务器拒绝");
			need(p, "appid", "应用编号");
			d.put("is_login", isLogin);
			d.put("login_notice", officialLoginNotice);
			d.put("is_pay", isPay);
			d.put("pay_notice", payNotice);
			d.put("login_sec", loginSec);
			d.put("float_enabled", floatEnabled);
			d.put("is_guest", true);
			d.put("is_valrovan", true);
			d.put("is_hide_all_valrovan", false);
			d.put("qq", "800000000");
			d.put("weixin", "valrovan_kefu");
			d.put("phone", "4000000000");
			d.put("txt_qq", "客服QQ");
			d.put("txt_weixin", "客服微信");
			d.put("txt_phone", "客服电话");
			return d;
		case "/official/register": {
			String account = need(p, "account", "账号");
			String password = need(p, "password", "密码");
			String code = p.getOrDefault("code", "");
			if (accounts.containsKey(account)) throw new Fail(201, "账号已存在");
			if (password.length() < 6) throw new Fail(202, "密码不能少于6位");
			if (!code.isEmpty()) checkCode(account, code);
			Account a = newAccount(account, password);
			if (!code.isEmpty()) a.mobile = account;
			return user(a, false);
		}
		case "/official/login": {
			Account a = accounts.get(need(p, "account", "账号"));
			if (a == null || !a.password.equals(p.get("password"))) throw new Fail(203, "账号或密码错误");
			return user(a, false);
		}
		case "/official/guest": {
			String device = need(p, "device", "设备号");
			Account a = accounts.get(guests.get(device));
			if (a == null) {
				a = newAccount("yk" + (++serial), Long.toString(100000 + random.nextInt(900000)));
				guests.put(device, a.account);
			}
			return user(a, true);
		}
		case "/official/auto_login":
			return user(byToken(p.get("account"), p.get("token")), false);
		case "/official/logout":
			byToken(p.get("account"), p.get("token"));
			tokens.remove(p.get("token"));
			return d;
		case "/official/sms_code": {
			String phone = need(p, "phone", "手机号");
			if (!phone.matches("1\\d{10}")) throw new Fail(204, "手机号格式不正确");
			boolean known = accounts.containsKey(phone);
			if ("register".equals(p.get("type")) && known) throw new Fail(205, "该手机号已注册");
			if ("reset".equals(p.get("type")) && !known) throw new Fail(206, "账号不存在");
			codes.put(phone, Integer.toString(100000 + random.nextInt(900000)));
			return d;
		}
		case "/official/reset_password": {
			Account a = accounts.get(need(p, "account", "账号"));
			if (a == null) throw new Fail(206, "账号不存在");
			checkCode(a.mobile.isEmpty() ? a.account : a.mobile, p.get("code"));
			String password = need(p, "password", "密码");
			if (password.length() < 6) throw new Fail(202, "密码不能少于6位");
			a.password = password;
			return user(a, false);
		}
		case "/official/cert": {
			Account a = byToken(p.get("account"), p.get("token"));
			need(p, "name", "姓名");
			String id = need(p, "id_number", "身份证号");
			if (!id.matches("\\d{17}[\\dXx]")) throw new Fail(207, "身份证号格式不正确");
			a.certId = id;
			boolean adult = adult(id);
			d.put("cert_msg", adult ? "实名认证成功" : "实名认证成功，未成年人每日在线时长受限");
			d.put("is_allow_online", adult);
			return d;
		}
		case "/official/role": {
			byToken(p.get("account"), p.get("token"));
			return d;
		}
		case "/official/pay": {
			byToken(p.get("account"), p.get("token"));
			String orderId = need(p, "order_id", "订单号");
			long price = number(p.get("price"), "金额");
			Map<String, String> fusion = orders.get(orderId);
			boolean done = paid.contains(orderId) || fusion != null && paid.contains(fusion.get("cp_order_id"));
			d.put("amount", price);
			d.put("paid", done);
			d.put("pay_identify", done ? p.get("pay_type") + "-" + orderId : "");
			return d;
		}
		default:
			throw new Fail(404, "没有这个接口：" + path);
		}
	}

	private Map<String, Object> online(Account a, String roleId, String serverId, long seconds) {
		String key = a.account + "/" + roleId + "/" + serverId;
		long total = online.getOrDefault(key, 0L) + seconds;
		online.put(key, total);
		// 已实名：成年人不限时，未成年人受上限并弹防沉迷（type 1）；未实名照 onlineType
		long limit = a.certId != null && adult(a.certId) ? 0 : onlineLimit;
		int type = a.certId != null ? 1 : onlineType;
		long now = System.currentTimeMillis() / 1000;
		boolean over = limit > 0 && total >= limit;
		Map<String, Object> d = new LinkedHashMap<>();
		d.put("current_time", now);
		d.put("expire_time", limit > 0 ? now + Math.max(0, limit - total) : 0);
		// 未超限但要求实名（onlineType 2）且账号未实名：允许在线，并提示实名
		boolean offer = !over && type == 2;
		d.put("is_allow_online", over ? 0 : 1);
		d.put("type", over || offer ? type : 0);
		d.put("cert_msg", offer ? "您尚未实名认证，请尽快完成实名认证" : !over ? "" : type == 2 ? "您的在线时长已达上限，请完成实名认证" : "您今日的在线时长已达上限，请下线休息");
		d.put("online_time", total);
		d.put("limit_time", limit);
		return d;
	}

	/** 按身份证上的出生日期是否已满 18 周岁 */
	private static boolean adult(String id) {
		return java.time.LocalDate.parse(id.substring(6, 14), java.time.format.DateTimeFormatter.BASIC_ISO_DATE)
				.plusYears(18).isBefore(java.time.LocalDate.now());
	}

	private Account newAccount(String account, String password) {
		Account a = new Account();
		a.account = account;
		a.password = password;
		a.unionUid = "u" + (++serial);
		accounts.put(account, a);
		return a;
	}

	/** 登录成功的用户信息，每次签发新令牌 */
	private Map<String, Object> user(Account a, boolean withPassword) {
		String token = "T" + Long.toHexString(random.nextLong());
		tokens.put(token, a.account);
		Map<String, Object> d = new LinkedHashMap<>();
		d.put("account", a.account);
		if (withPassword) d.put("password", a.password);
		d.put("union_uid", a.unionUid);
		d.put("token", token);
		d.put("mobile", a.mobile);
		d.put("mobile_verified", !a.mobile.isEmpty());
		d.put("need_cert", needCert && a.certId == null);
		d.put("force_cert", forceCert);
		return d;
	}

	private Account byToken(String account, String token) throws Fail {
		if (token == null || account == null || !account.equals(tokens.get(token))) throw new Fail(101, "登录已失效，请重新登录");
		return accounts.get(account);
	}

	private Account bySession(Map<String, String> p) throws Fail {
		String account = sessions.get(p.get("session"));
		if (account == null) throw new Fail(102, "会话无效，请重新登录");
		return accounts.get(account);
	}

	private void checkCode(String phone, String code) throws Fail {
		if (code == null || !code.equals(codes.get(phone))) throw new Fail(208, "验证码错误");
		codes.remove(phone);
	}

	private static String need(Map<String, String> p, String key, String name) throws Fail {
		String v = p.get(key);
		if (v == null || v.isEmpty()) throw new Fail(100, name + "不能为空");
		return v;
	}

	private static long number(String v, String name) throws Fail {
		try {
			return Long.parseLong(v);
		} catch (NumberFormatException e) {
			throw new Fail(100, name + "格式不正确");
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString(StandardCharsets.UTF_8);
	}

	private static Map<String, String> parse(String body) {
		Map<String, String> p = new LinkedHashMap<>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return p;
	}
}
