/*
 * Runs ValroVanSdk in fusion packaging mode against a local SdkServer. It covers init, refusal
 * before init, login and logout, notices, charge routing, real-name checks, invokeMethod, local
 * notifications, web pages and the lifecycle. resetSdk clears the singleton by reflection together
 * with the static Config and OfficialConfig state. It then sends every user and compat callback
 * into the static events list as text, so tests compare strings such as "login fail -104 ...".
 * Because the SDK answers on background threads, await idles the main looper until a condition
 * holds. awaitStarted and drainStarted read and throw away the application's started-activity
 * queue, so each check sees only the screens it caused.
 */
package com.valrovan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valrovan.activity.FloatWebViewActivity;
import com.valrovan.activity.FusionNoticeDialogActivity;
import com.valrovan.activity.SplashActivity;
import com.valrovan.official.activity.CertActivity;
import com.valrovan.official.activity.PyActivity;
import com.valrovan.official.callback.ResultCallback;
import com.valrovan.official.common.OfficialConfig;
import com.valrovan.official.exception.OfficialException;
import com.valrovan.official.manager.UserManager;
import com.valrovan.official.vo.CertResult;
import com.valrovan.official.vo.UserBean;
import com.valrovan.sdk.common.Config;
import com.valrovan.sdk.common.ErrorCodes;
import com.valrovan.sdk.dialog.DialogBuilder;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.open.ValroVanSdk;
import com.valrovan.sdk.util.AndroidNotificator;
import com.valrovan.sdk.util.NotifivationReceiver;
import com.valrovan.sdk.vo.AppInfo;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.PayResult;
import com.valrovan.stub.SdkServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * 融合打包模式（assets 带 ln_version.properties）下经 ValroVanSdk 的各项工作，对着本机的服务器替身。
 */
@RunWith(RobolectricTestRunner.class)
public class FusionSdkTest {
	/**
	 * Static because resetSdk and the listener builders are static. It is cleared in resetSdk and
	 * after init, so indexes such as events.get(0) refer to the current step.
	 */
	static final List<String> events = new ArrayList<>();
	SdkServer server;
	Activity activity;
	ValroVanSdk sdk;
	Application app;

	static void resetSdk() throws Exception {
		// Clears the private singleton field by reflection. The static Config fields below are
		// cleared for the same reason: otherwise one test's init, session or account would still
		// be visible in the next.
		Field instance = ValroVanSdk.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		Config.initResult = null;
		Config.session = null;
		Config.currentAccount = null;
		OfficialConfig.currentUser = null;
		// Puts the force status back to 1; the real-name charge test lowers it to 0 itself.
		OfficialConfig.CertStatusStore.setForce_cert_status(1);
		events.clear();
		CallbackHandler.setUserListener(new CallbackHandler.OnUserListener() {
			public void onLoginSuccess(String account, String unionUid, String token) {
				events.add("login " + account + " " + unionUid + " " + token);
			}

			public void onLoginFailure(int code, String msg) {
				events.add("login fail " + code + " " + msg);
			}

			public void onLogout() {
				events.add("logout");
			}
		});
		// Compat messages are stored unchanged as JSON text, which the invokeMethod test parses.
		CallbackHandler.setCompatListener(json -> events.add(json));
	}

	/**
	 * Fails with the current events in the message, which shows which callback never came.
	 */
	static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out; events " + events);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static CallbackHandler.OnInitListener initListener() {
		return new CallbackHandler.OnInitListener() {
			public void onSuccess() {
				events.add("init ok");
			}

			public void onFailure(int code, String msg) {
				events.add("init fail " + code + " " + msg);
			}
		};
	}

	static CallbackHandler.OnChargeListener chargeListener() {
		return new CallbackHandler.OnChargeListener() {
			public void onSuccess(PayResult result) {
				// Records amount and pay identify, e.g. paid 600 wechat- plus the order id.
				events.add("paid " + result.getAmount() + " " + result.getPayIdentify());
			}

			public void onFailure(int code, String msg) {
				events.add("charge fail " + code + " " + msg);
			}
		};
	}

	/** 统计 SDK 替身记下的调用 */
	static List<String> gdt() {
		// Collects the messages logged under the GDTAction tag, one per reported call, e.g.
		// onLogin valrovan true.
		return ShadowLog.getLogsForTag("GDTAction").stream().map(l -> l.msg).collect(Collectors.toList());
	}

	static boolean has(String prefix) {
		// Prefix match, so has("login") is also true for a "login fail ..." entry.
		return events.stream().anyMatch(e -> e.startsWith(prefix));
	}

	/** 像 LoginActivity 一样经官方 UserManager 登录；融合包接着做融合登录 */
	static void login(Activity activity, SdkServer server) {
		// Registers the account on every call, so tests that log in need no separate setup.
		server.addAccount("player1", "secret1");
		UserBean user = new UserBean();
		user.setAccount("player1");
		user.setPassword("secret1");
		UserManager.getInstance(activity).login(activity, user, new ResultCallback<UserBean>() {
			public void onStart() {}

			public void onSuccess(UserBean u) {}

			public void onError(OfficialException e) {
				events.add("official login fail " + e.getMessage());
			}
		});
		// Waits for any login event, success or failure. An official failure is recorded with the
		// prefix "official", so has("login") stays false and await times out.
		await(() -> has("login"));
	}

	/** 等下一个被启动的界面，丢掉其他界面 */
	Intent awaitStarted(Class<?> cls) {
		// One-element array, because the lambda can only assign through an effectively final
		// reference.
		Intent[] found = new Intent[1];
		await(() -> {
			Intent next;
			// Each poll empties the queue up to the first match. Intents for other classes are
			// dropped; anything started after the match stays queued.
			while ((next = shadowOf(app).getNextStartedActivity()) != null) {
				if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
					found[0] = next;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/**
	 * Throws away every queued start, e.g. from init or login, so later checks see only new
	 * starts.
	 */
	void drainStarted() {
		while (shadowOf(app).getNextStartedActivity() != null) ;
	}

	void init() {
		// An empty AppInfo; the test asserts success and clears events, so each test begins with
		// an empty list.
		sdk.valroVanInit(activity, new AppInfo(), initListener());
		await(() -> has("init"));
		assertTrue(events.toString(), events.contains("init ok"));
		events.clear();
	}

	void charge(String orderId) {
		sdk.valroVanCharge(activity, orderId, "金币", 600, "s1", "勇者", "10", true, "cp-ext", "flagX",
				"http://game/notify", chargeListener());
	}

	@Before
	public void setUp() throws Exception {
		resetSdk();
		server = SdkServer.start(0);
		app = RuntimeEnvironment.getApplication();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		sdk = ValroVanSdk.getInstance(activity);
		// Set before any SDK call, so requests go to this test's server.
		Config.host = server.url();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void initReportsSuccessServerRefusalAndNetworkFailure() {
		init();
		assertTrue(Config.initResult.isOpenLogin() && Config.initResult.isOpenPay());

		// failInit makes the server refuse; the failure arrives as code 1 with the server's
		// message.
		server.failInit = true;
		sdk.valroVanInit(activity, new AppInfo(), initListener());
		await(() -> has("init"));
		assertEquals("init fail 1 初始化失败：服务器拒绝", events.get(0));

		// 服务器不可达：先问是否重试，取消后以 -100 报失败
		events.clear();
		// Port 1 on loopback is unreachable. This brings up a retry dialog whose negative button
		// gives up with -100.
		Config.host = "http://127.0.0.1:1";
		sdk.valroVanInit(activity, new AppInfo(), initListener());
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(ErrorCodes.ErrorInfo.networkErrorTitle, shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(events.toString(), events.get(0).startsWith("init fail -100 " + ErrorCodes.ErrorInfo.networkErrorMessage));
	}

	@Test
	public void callsBeforeInitAreRefusedWith104() {
		// Before init, both calls fail with -104. setRoleData with role type 1 reports through the
		// login listener, after the charge failure.
		charge("cp-1");
		GameRoleBean role = new GameRoleBean();
		role.setType("1");
		sdk.setRoleData(activity, role);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("charge fail -104 " + ErrorCodes.DefaultErrorInfo.notInitMsg, events.get(0));
		assertEquals("login fail -104 " + ErrorCodes.DefaultErrorInfo.notInitMsg, events.get(1));
		assertNull(server.lastRequest("/fusion/order"));
	}

	@Test
	public void fusionLoginVerifiMobileLogoutAndExit() {
		init();
		login(activity, server);
		String session = Config.session;
		// The session starts with S. The success event carries the account, a unionUid of u plus
		// digits, and the session as token.
		assertTrue(session.startsWith("S"));
		assertTrue(events.get(0), events.get(0).matches("login player1 u\\d+ " + session));
		assertEquals("player1", Config.currentAccount);
		// Token 2 of "login player1 uNN S..." is the unionUid, which is reported as the user
		// unique id.
		assertTrue(gdt().contains("setUserUniqueId " + events.get(0).split(" ")[2]));
		assertTrue(gdt().contains("onLogin valrovan true"));

		// Answers before returning: not verified, with an empty mobile.
		sdk.valroVanVerifiMobile(activity, (verified, mobile) -> events.add("mobile " + verified + " " + mobile));
		assertEquals("mobile false ", events.get(events.size() - 1));

		sdk.valroVanLogout(activity);
		await(() -> events.contains("logout"));
		// Logout clears both session and currentAccount.
		assertNull(Config.session);
		assertNull(Config.currentAccount);

		sdk.valroVanExit(activity, new CallbackHandler.OnExitListener() {
			public void onGameExit() {
				events.add("game exit");
			}

			public void onChannelExit() {
				events.add("channel exit");
			}
		});
		// Without a channel exit dialog, onGameExit is called before valroVanExit returns.
		assertTrue(events.contains("game exit"));
	}

	@Test
	public void loginNoticeShowsFirstAndClosingItGoesOnToTheLogin() {
		server.loginNotice = "今晚停服维护";
		init();
		// Drops the screens started by init, so the notice is the first new start.
		drainStarted();
		sdk.valroVanLogin(activity);
		Intent notice = awaitStarted(FusionNoticeDialogActivity.class);
		assertEquals(ErrorCodes.DefaultErrorInfo.noticeTitle, notice.getStringExtra("extra_title"));
		assertEquals("今晚停服维护", notice.getStringExtra("extra_content"));
		// The notice is the only start; the login screen waits until the notice is accepted.
		assertNull(shadowOf(app).getNextStartedActivity());

		Activity screen = Robolectric.buildActivity(FusionNoticeDialogActivity.class, notice).setup().get();
		screen.findViewById(app.getResources().getIdentifier("lnfusion_notice_ok_btn", "id", app.getPackageName())).performClick();
		assertTrue(screen.isFinishing());
		// 官方登录：没有登录记录时为首页，登出过则回到登录页
		String next = shadowOf(app).getNextStartedActivity().getComponent().getClassName();
		assertTrue(next, next.matches("com\\.valrovan\\.official\\.activity\\.(Index|Login)Activity"));
	}

	@Test
	public void chargeRoutesByCheckPayAndSendsFlagAndNotifyUrl() {
		init();
		login(activity, server);
		drainStarted();
		// Empties the GDTAction log, so gdt() shows only charge reports.
		ShadowLog.clear();

		// check_pay "0"：官方平台先初始化再下单，拉起官方支付界面
		charge("cp-1");
		Intent pay = awaitStarted(PyActivity.class);
		// PyActivity receives the fusion order id, which starts with F, rather than the game's
		// cp-1.
		assertTrue(pay.getStringExtra("extra_order_id").startsWith("F"));
		assertEquals("flagX", server.lastRequest("/fusion/order").get("flag"));
		assertEquals("http://game/notify", server.lastRequest("/fusion/order").get("notify_url"));
		assertTrue(gdt().isEmpty());

		// check_pay "1"：第三方平台支付，上报结账事件；付款后上报购买
		server.checkPay = "1";
		charge("cp-2");
		pay = awaitStarted(PyActivity.class);
		// After checkout the whole log is exactly one checkout entry.
		assertEquals("[onCheckout 商品 金币 金币 1 false  CNY true]", gdt().toString());
		PyActivity py = Robolectric.buildActivity(PyActivity.class, pay).setup().get();
		((RadioButton) py.findViewById(py.id("ln4_py_right_btn"))).setChecked(true);
		// markPaid makes the server report this order as paid when the pay button is pressed.
		server.markPaid(pay.getStringExtra("extra_order_id"));
		py.findViewById(py.id("ln4_py_pay_btn")).performClick();
		await(() -> has("paid"));
		assertEquals("paid 600 wechat-" + pay.getStringExtra("extra_order_id"), events.get(events.size() - 1));
		// Index 1 is the purchase report, after the checkout at index 0.
		assertEquals("onPurchase 商品 金币 金币 1 渠道支付 CNY 600 true", gdt().get(1));
	}

	@Test
	public void chargeInitsThirdPartyFirstWithBothFlagsOffAndOfficialPaysWithAFlagOff() {
		server.openLogin = server.openPay = false;
		init();
		login(activity, server);
		drainStarted();
		ShadowLog.clear();

		// check_pay "1"、两开关都关：第三方平台先初始化（重发初始化请求）再支付
		server.checkPay = "1";
		// Kept to compare by identity: a different map means a new /official/init request was
		// sent.
		Map<String, String> official = server.lastRequest("/official/init");
		charge("cp-1");
		Intent pay = awaitStarted(PyActivity.class);
		assertNotSame(official, server.lastRequest("/official/init"));
		assertEquals("[onCheckout 商品 金币 金币 1 false  CNY true]", gdt().toString());
		PyActivity py = Robolectric.buildActivity(PyActivity.class, pay).setup().get();
		server.markPaid(pay.getStringExtra("extra_order_id"));
		py.findViewById(py.id("ln4_py_pay_btn")).performClick();
		await(() -> has("paid"));
		assertEquals("paid 600 alipay-" + pay.getStringExtra("extra_order_id"), events.get(events.size() - 1));

		// check_pay "0"、只关支付：官方平台直接支付，不再初始化也不上报；关闭界面报取消
		server.openLogin = true;
		server.checkPay = "0";
		// Runs init again so the new openLogin and checkPay values take effect.
		init();
		drainStarted();
		ShadowLog.clear();
		official = server.lastRequest("/official/init");
		charge("cp-2");
		py = Robolectric.buildActivity(PyActivity.class, awaitStarted(PyActivity.class)).setup().get();
		assertSame(official, server.lastRequest("/official/init"));
		assertTrue(gdt().isEmpty());
		py.findViewById(py.id("ln4_py_close_btn")).performClick();
		// Closing the pay screen reports -102 to the charge listener.
		assertTrue(events.toString(), events.get(events.size() - 1).startsWith("charge fail -102 "));
	}

	@Test
	public void realNameFirstChargeOrdersOnlyAfterCert() {
		server.antiAddiction = true;
		init();
		login(activity, server);
		drainStarted();
		// Force status 0 together with certMsg and certExpireTime become the CertActivity extras
		// extra_msg and extra_time.
		OfficialConfig.CertStatusStore.setForce_cert_status(0);
		Config.certMsg = "请先完成实名认证";
		Config.certExpireTime = 1234;

		charge("cp-1");
		Intent cert = awaitStarted(CertActivity.class);
		assertEquals("请先完成实名认证", cert.getStringExtra("extra_msg"));
		assertEquals(1234, cert.getLongExtra("extra_time", 0));
		// Closing with isCert false counts as a cancel: -107, and no order is placed.
		CertResult.certClose(false, false, true, "");
		assertEquals("charge fail -107 " + ErrorCodes.DefaultErrorInfo.certCancelMsg, events.get(events.size() - 1));
		assertNull(server.lastRequest("/fusion/order"));

		charge("cp-2");
		awaitStarted(CertActivity.class);
		// A successful cert resumes the same charge: the order is placed only then, and PyActivity
		// opens.
		CertResult.certClose(true, false, true, "实名认证成功");
		awaitStarted(PyActivity.class);
		assertEquals("cp-2", server.lastRequest("/fusion/order").get("cp_order_id"));
	}

	@Test
	public void invokeMethodAnswersLocallyAndForwardsTheRest() throws Exception {
		init();
		assertEquals("valrovan", sdk.getChannelLabel(activity));
		// Answers locally and also sends a compat JSON with channel and methodName.
		assertEquals("valrovan", sdk.valroVanInvokeMethod(activity, "getChannelLabel", ""));
		JSONObject label = new JSONObject(events.get(0));
		assertEquals("valrovan", label.getString("channel"));
		assertEquals("getChannelLabel", label.getString("methodName"));
		assertEquals("key", sdk.valroVanInvokeMethod(activity, "getVertifyKey", ""));
		assertEquals(false, sdk.valroVanInvokeMethod(activity, "isVertify", ""));
		assertEquals("", sdk.valroVanInvokeMethod(activity, "getH5Url", ""));
		// getAdId answers with Config.fusionVer.
		assertEquals(Config.fusionVer, sdk.valroVanInvokeMethod(activity, "getAdId", ""));
		assertEquals(false, sdk.valroVanInvokeMethod(activity, "isNotchScreen", ""));
		assertTrue(sdk.valroVanInvokeMethod(activity, "isEmulator", "") instanceof Boolean);

		events.clear();
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		// Returns null and answers through the compat listener instead, with the value under data.
		// getChannelParm below works the same way.
		assertNull(sdk.valroVanInvokeMethod(activity, "getAndroid_ID", ""));
		assertEquals("a1b2c3", new JSONObject(events.get(0)).getJSONObject("data").getString("androidId"));
		assertNull(sdk.valroVanInvokeMethod(activity, "getChannelParm", ""));
		JSONObject parm = new JSONObject(events.get(1)).getJSONObject("data");
		assertEquals("10001", parm.getString("ln_appid"));
		assertEquals("20001", parm.getString("ln_fusion_appid"));
		// An unknown method name returns null.
		assertNull(sdk.valroVanInvokeMethod(activity, "somethingElse", "{}"));
	}

	@Test
	public void setNotificationSchedulesDailyAlarmsWhoseTapOpensTheApp() throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Calendar day = Calendar.getInstance();
		// Start is tomorrow and end is the day after, so both days lie ahead and two alarms are
		// expected.
		day.add(Calendar.DAY_OF_MONTH, 1);
		String start = format.format(day.getTime());
		day.add(Calendar.DAY_OF_MONTH, 1);
		String end = format.format(day.getTime());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

		// 时间不合法：不排闹钟
		sdk.valroVanInvokeMethod(activity, "setNotification", new JSONObject().put("title", "t").put("content", "c")
				.put("startTime", start).put("endTime", end).put("pushTime", "25:00").toString());
		// Hour 25 is rejected, so no alarm is set.
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		sdk.valroVanInvokeMethod(activity, "setNotification", new JSONObject().put("title", "活动开启")
				.put("content", "快来领奖").put("startTime", start).put("endTime", end).put("pushTime", "20:30").toString());
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertEquals(2, scheduled.size());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(scheduled.get(0).getTriggerAtMs());
		// The first alarm fires at the pushTime, 20:30 local time.
		assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at.get(Calendar.MINUTE));

		Intent fired = shadowOf(scheduled.get(0).operation).getSavedIntent();
		assertEquals(AndroidNotificator.class.getName(), fired.getComponent().getClassName());
		// Firing both saved intents by hand posts both notifications.
		new AndroidNotificator().onReceive(app, fired);
		new AndroidNotificator().onReceive(app, shadowOf(scheduled.get(1).operation).getSavedIntent());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("valroVanLocalPush", nm.getNotificationChannel("valroVan").getName().toString());
		// 每次各发一条，不覆盖前一条
		List<android.app.Notification> posted = shadowOf(nm).getAllNotifications();
		assertEquals(2, posted.size());
		android.app.Notification note = posted.get(0);
		assertEquals("活动开启", shadowOf(note).getContentTitle().toString());
		assertEquals("快来领奖", shadowOf(posted.get(1)).getContentText().toString());
		assertEquals("valroVan", note.getChannelId());

		drainStarted();
		// Tapping goes through NotifivationReceiver, which opens SplashActivity.
		new NotifivationReceiver().onReceive(app, shadowOf(note.contentIntent).getSavedIntent());
		assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void openWebAndBindPhoneGoThroughTheRedirectOnceInitialised() throws Exception {
		Field url = FloatWebViewActivity.class.getDeclaredField("sUrl");
		url.setAccessible(true);
		// Before init the URL is stored unchanged.
		sdk.valrovanOpenWeb(activity, "http://game/page");
		assertEquals("http://game/page", url.get(null));

		init();
		sdk.valroVanBindPhone(activity);
		// After init but before login, binding sends no redirect request.
		assertNull(server.lastRequest("/fusion/redirect"));
		login(activity, server);
		drainStarted();
		sdk.valrovanOpenWeb(activity, "http://game/page");
		awaitStarted(FloatWebViewActivity.class);
		// Once logged in, the session is appended as a query parameter.
		assertEquals("http://game/page?session=" + Config.session, url.get(null));
		sdk.valroVanBindPhone(activity);
		awaitStarted(FloatWebViewActivity.class);
		// Binding opens the server's /uc/user/bind page with the session.
		assertEquals(server.url() + "/uc/user/bind?session=" + Config.session, url.get(null));
	}

	@Test
	public void lifecycleStopsHttpTasksAndHandlesPermissionResults() {
		sdk.onCreate(activity);
		init();

		// 离开前台时取消进行中的请求：结果不再报给监听器
		sdk.valroVanInit(activity, new AppInfo(), initListener());
		// onStop cancels the pending init request and empties httpTaskStack.
		sdk.onStop(activity);
		assertTrue(OkHttpAsyncTask.httpTaskStack.isEmpty());
		long until = System.currentTimeMillis() + 500;
		// Waiting half a second shows that no late callback arrives.
		await(() -> System.currentTimeMillis() > until);
		assertTrue(events.toString(), events.isEmpty());
		sdk.onStart(activity);

		// 拒绝危险权限：权限对话框列出它的名字，第三方平台打开应用设置
		drainStarted();
		// Request code 1024 with CAMERA denied shows a DialogBuilder that names the permission and
		// opens the app details settings.
		sdk.onRequestPermissionsResult(1024, new String[]{"android.permission.CAMERA"},
				new int[]{PackageManager.PERMISSION_DENIED});
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DialogBuilder && dialog.isShowing());
		TextView content = dialog.findViewById(app.getResources().getIdentifier("tv_per_content", "id", app.getPackageName()));
		assertTrue(content.getText().toString().contains("相机"));
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

		// onDestroy clears Config.currentActivity and dismisses the dialog.
		sdk.onDestroy(activity);
		assertNull(Config.currentActivity);
		assertFalse(dialog.isShowing());
	}
}
