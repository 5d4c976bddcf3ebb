/*
 * Drives the fusion managers (init, order, online time, role report, cert and anti-addiction
 * prompts) against a stub server under Robolectric. Each test checks both what the server received
 * and what reached the listener. setUp fills the static Config fields with fixed values and a
 * fresh stub host. tearDown stops OnlineTimer and clears initResult and session, because they are
 * static and would leak into the next test. Callbacks run only while the main looper is pumped, so
 * Answer.await and await idle it in a loop, while pass moves the fake clock to fire timers. Tests
 * that need a session call login first.
 */
package com.valrovan.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valrovan.activity.UpdateDialogActivity;
import com.valrovan.official.activity.CertActivity;
import com.valrovan.official.vo.CertResult;
import com.valrovan.sdk.callback.ValroVanSdkFacade;
import com.valrovan.sdk.common.Config;
import com.valrovan.sdk.common.LoginListener;
import com.valrovan.sdk.dto.LoginResponse;
import com.valrovan.sdk.dto.OrderResponse;
import com.valrovan.sdk.dto.UploadOnlineResponse;
import com.valrovan.sdk.exception.SdkError;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.vo.AppInfo;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.InitResult;
import com.valrovan.stub.SdkServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** 融合请求经 manager 到达服务器替身，应答回到监听器。 */
@RunWith(RobolectricTestRunner.class)
public class FusionRequestTest {
	private SdkServer server;
	private Activity activity;

	/** 记下成功结果或错误 */
	static class Answer<T> implements LoginListener<T> {
		/**
		 * Volatile so that values written by whichever thread delivers the callback are visible to
		 * the polling loop in await.
		 */
		volatile T result;
		volatile SdkError error;

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(T t) {
			result = t;
		}

		@Override
		public void onFailure(SdkError e) {
			error = e;
		}

		/**
		 * Polls up to 500 times, about five seconds. Each round idles the main looper so posted
		 * callbacks run, then sleeps 10 ms while the stub serves the request. Returns this so a
		 * test can chain .result or .error.
		 */
		Answer<T> await() throws InterruptedException {
			for (int i = 0; i < 500 && result == null && error == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			// Fails with "no answer" when neither callback came in time.
			assertTrue("no answer", result != null || error != null);
			return this;
		}
	}

	@Before
	public void setUp() {
		server = SdkServer.start(0);
		Config.host = server.url();
		Config.fusionAppId = "1001";
		Config.fusionAppKey = "key";
		Config.channel = "valrovan";
		Config.fusionVer = "7";
		Config.verGame = "1.0";
		Config.initResult = null;
		Config.session = null;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		OnlineTimer.stop();
		server.stop();
		Config.initResult = null;
		Config.session = null;
	}

	/** 官方登录拿到令牌，再经 createLoginRequest 做融合登录，得到会话 */
	private void login() throws Exception {
		// Registers the account on the stub, then logs in over plain HTTP to the official endpoint
		// to get the union_uid and token that the fusion login needs.
		server.addAccount("player", "secret1");
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/official/login").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write("account=player&password=secret1".getBytes(StandardCharsets.UTF_8));
		}
		JsonObject user = JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8))
				.getAsJsonObject().getAsJsonObject("data");
		JSONObject param = new JSONObject();
		param.put("account", "player");
		param.put("union_uid", user.get("union_uid").getAsString());
		param.put("login_token", user.get("token").getAsString());
		Answer<LoginResponse> answer = new Answer<>();
		// The fusion login answer carries the session that later order and online requests need,
		// so it is stored in Config.session.
		new OkHttpAsyncTask<LoginResponse>(answer, LoginResponse.class, activity).execute(NetMsgHandler.createLoginRequest(param));
		Config.session = answer.await().result.data.session;
		// Confirms the fusion login carried the app id set in setUp.
		assertEquals(Config.fusionAppId, server.lastRequest("/fusion/login").get("appid"));
	}

	@Test
	public void initAnswerGoesToConfigAndListener() throws Exception {
		// alive 30 and openLogin false are echoed back in the init result checked below.
		server.alive = 30;
		server.openLogin = false;
		Answer<InitResult> answer = new Answer<>();
		InitManager.getInstance(activity).init(activity, answer);
		InitResult result = answer.await().result;

		// The manager stores the very same object it passes to the listener.
		assertSame(result, Config.initResult);
		assertEquals(30, result.getAlive());
		assertFalse(result.isOpenLogin());
		// fusion_ver comes from Config.fusionVer, set to "7" in setUp.
		assertEquals("7", server.lastRequest("/fusion/init").get("fusion_ver"));
		// 没有更新地址：不打开更新提示
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void initAnswerWithUpdateUrlOpensTheUpdateScreen() throws Exception {
		// An update url in the init answer opens UpdateDialogActivity, passing url, message and
		// force flag as extras.
		server.updateUrl = "http://127.0.0.1/new.apk";
		server.updateMsg = "新版本";
		server.updateForce = true;
		Answer<InitResult> answer = new Answer<>();
		InitManager.getInstance(activity).init(activity, answer);
		assertNotNull(answer.await().result);

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(UpdateDialogActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://127.0.0.1/new.apk", intent.getStringExtra("extra_url"));
		assertEquals("新版本", intent.getStringExtra("extra_content"));
		assertTrue(intent.getBooleanExtra("force_update", false));
	}

	@Test
	public void loadingViewShowsUntilTheFailureArrives() throws Exception {
		server.failInit = true;
		Answer<InitResult> answer = new Answer<>();
		InitManager.getInstance(activity).initWithLoadingUi(activity, answer);
		// The loading dialog is already showing when init returns, before any answer arrives.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());

		// The server refusal comes back as error code 1 with this message. The dialog is then
		// dismissed and no init result is stored.
		SdkError error = answer.await().error;
		assertEquals(1, error.getCode());
		assertEquals("初始化失败：服务器拒绝", error.getMessage());
		assertFalse(loading.isShowing());
		assertNull(Config.initResult);
	}

	@Test
	public void orderReachesTheServerWithTheSession() throws Exception {
		login();
		Answer<OrderResponse> answer = new Answer<>();
		// Arguments are positional: 600 is the gold, "cp-9" the cp order id, "r1" the role id,
		// "extra-1" extra and "gdt" cp, as the sent fields checked below show.
		OrderManager.getInstance(activity).createOrder(activity, 600, "ext-1", "12", "cp-9", "钻石", "r1", "勇者", "s1",
				"http://notify", "f", answer, "extra-1", "gdt");
		JsonObject data = answer.await().result.getData();

		// The answer echoes the gold and ext, and check_pay is "0" with this stub setup.
		assertEquals("0", data.get("check_pay").getAsString());
		assertEquals(600, data.get("gold").getAsLong());
		assertEquals("ext-1", data.get("ext").getAsString());
		Map<String, String> sent = server.lastRequest("/fusion/order");
		assertEquals("cp-9", sent.get("cp_order_id"));
		assertEquals("r1", sent.get("role_id"));
		assertEquals("extra-1", sent.get("extra"));
		assertEquals("gdt", sent.get("cp"));
	}

	@Test
	public void orderWithoutSessionFails() throws Exception {
		// There is no login here, so Config.session is still null from setUp and the request fails
		// with code 102.
		Answer<OrderResponse> answer = new Answer<>();
		OrderManager.getInstance(activity).createOrder(activity, 600, "", "1", "cp-1", "钻石", "", "", "s1", "", "",
				answer, null, "");
		assertEquals(102, answer.await().error.getCode());
	}

	@Test
	public void onlineTimeAddsUpOnTheServerUntilTheLimit() throws Exception {
		login();
		// With a limit of 60 the server adds up the reports. The first 30 gives 30 and is allowed;
		// 30 more reaches 60, so the second answer says online is no longer allowed, with type 1
		// and the limit.
		server.onlineLimit = 60;
		Answer<UploadOnlineResponse> first = new Answer<>();
		OnlineTimeReporter.getInstance().uploadOnlineTime(activity, first, "r1", "s1", 30);
		UploadOnlineResponse.OnlineData data = first.await().result.data;
		assertEquals(30, data.online_time);
		assertEquals(1, data.is_allow_online);

		Answer<UploadOnlineResponse> second = new Answer<>();
		OnlineTimeReporter.getInstance().uploadOnlineTime(activity, second, "r1", "s1", 30);
		data = second.await().result.data;
		assertEquals(60, data.online_time);
		assertEquals(0, data.is_allow_online);
		assertEquals(1, data.type);
		assertEquals(60, data.limit_time);
	}

	/** 经门面：角色类型 "3" 上报角色并开始在线计时；离开前台不计时；超过上限弹出防沉迷对话框 */
	@Test
	public void enteringTheGameReportsRoleAndOnlineTimeUntilTheAntiAddictionDialog() throws Exception {
		// The first report comes after 60 s, at 60 online. onStop pauses the timer, so the 600 s
		// are not counted. After onStart the next report is due 60 s later, so at 59 s no dialog
		// exists. At 60 s the total of 120 passes the limit of 90 and the anti-addiction dialog
		// appears.
		server.alive = 60;
		server.antiAddiction = true;
		server.onlineLimit = 90;
		ValroVanSdkFacade facade = initFacade();
		login();

		GameRoleBean role = new GameRoleBean();
		role.setRoleid("r7");
		role.setServer_id("s2");
		role.setRolename("勇者");
		role.setType("3");
		facade.setRoleData(activity, role);
		// Role reporting is asynchronous, so the test pumps the looper until the stub has recorded
		// it.
		await(() -> server.lastRequest("/fusion/role") != null);
		assertEquals("勇者", server.lastRequest("/fusion/role").get("rolename"));
		SessionStore store = SessionStore.getInstance(activity);

		pass(60);
		// pass fires the timer, but the upload still needs the looper pumped until the stub sees
		// it.
		await(() -> server.lastRequest("/fusion/online") != null);
		assertEquals("60", server.lastRequest("/fusion/online").get("online_time"));
		assertEquals("r7", server.lastRequest("/fusion/online").get("role_id"));

		facade.onStop(activity);
		pass(600);
		facade.onStart(activity);
		pass(59);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		pass(1);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("防沉迷系统", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// onDestroy discards the session store, so getInstance afterwards builds a new one.
		facade.onDestroy(activity);
		// 销毁后会话被丢弃
		assertNotSame(store, SessionStore.getInstance(activity));
	}

	/** 门面构造时从 assets 读主机，之后改回替身并初始化 */
	private ValroVanSdkFacade initFacade() throws InterruptedException {
		// The constructor reads the host from assets, so Config.host is pointed back at the stub
		// after construction and before init sends anything.
		ValroVanSdkFacade facade = new ValroVanSdkFacade(activity);
		Config.host = server.url();
		// An array holds the flag because the anonymous listener can only capture effectively
		// final locals.
		boolean[] ready = new boolean[1];
		facade.init(activity, new AppInfo(), new CallbackHandler.OnInitListener() {
			public void onSuccess() {
				ready[0] = true;
			}

			public void onFailure(int code, String msg) {
			}
		});
		// Only onSuccess sets the flag, so a failed init makes this await fail on timeout.
		await(() -> ready[0]);
		return facade;
	}

	/** 经门面：在线时长应答 type 2 打开实名界面（不许在线时强制），关闭时实名了仍不许在线则弹出防沉迷对话框 */
	@Test
	public void onlineTimeAnswerOfTypeTwoOpensForcedOrOptionalCert() throws Exception {
		server.alive = 60;
		server.antiAddiction = true;
		server.onlineLimit = 60;
		server.onlineType = 2;
		ValroVanSdkFacade facade = initFacade();
		login();
		GameRoleBean role = new GameRoleBean();
		role.setRoleid("r7");
		role.setServer_id("s2");
		role.setType("3");
		facade.setRoleData(activity, role);
		while (shadowOf(activity).getNextStartedActivity() != null) ;

		// Online reaches 60 after the first cycle, equal to the limit. So the cert screen is
		// forced, and its extra_time equals its extra_current_time.
		Intent cert = nextCert();
		assertTrue(cert.getBooleanExtra("extra_force", false));
		assertEquals("您的在线时长已达上限，请完成实名认证", cert.getStringExtra("extra_msg"));
		assertEquals(cert.getLongExtra("extra_current_time", 0), cert.getLongExtra("extra_time", -1));
		// A close with false as the first flag brings up no dialog. The next two closes pass true
		// first, and their message appears in the dialog.
		CertResult.certClose(false, true, true, "");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		nextCert();
		CertResult.certClose(true, true, false, "今日已达上限");
		assertEquals("今日已达上限", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// 上限提高后仍未实名：允许在线，但提示实名
		server.onlineLimit = 1000;
		// By now 180 s have been reported (three cycles of 60). With a limit of 1000, the optional
		// screen's extra_time is the current time plus 1000 − 180 = 820, the time left.
		cert = nextCert();
		assertFalse(cert.getBooleanExtra("extra_force", true));
		assertEquals("您尚未实名认证，请尽快完成实名认证", cert.getStringExtra("extra_msg"));
		assertEquals(cert.getLongExtra("extra_current_time", 0) + 1000 - 180, cert.getLongExtra("extra_time", 0));
		CertResult.certClose(true, false, false, "实名后仍不可在线");
		assertEquals("实名后仍不可在线", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** 再在线一个周期，等被打开的实名界面 */
	private Intent nextCert() throws InterruptedException {
		// Advances one 60 s report period, then pumps the looper until a started activity appears.
		// The lambda keeps the first intent it finds, because getNextStartedActivity consumes it.
		pass(60);
		Intent[] next = new Intent[1];
		await(() -> next[0] != null || (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(CertActivity.class.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	private static void pass(long seconds) {
		// idleFor moves Robolectric's clock forward and runs the delayed main looper tasks due in
		// that span, so timers fire without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 500 rounds of idling the main looper and sleeping 10 ms, about five seconds, then
		// asserts the condition one last time.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void startReadsPhoneStateOnlyWhenPermitted() {
		// The log is cleared so that only this test's PhoneStateHelper lines are counted.
		ShadowLog.reset();
		// Without READ_PHONE_STATE, start logs nothing under PhoneStateHelper. After the
		// permission is granted, a line containing operator= is logged.
		InitManager.getInstance(activity).start(activity);
		assertTrue(ShadowLog.getLogsForTag("PhoneStateHelper").isEmpty());

		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		InitManager.getInstance(activity).start(activity);
		assertTrue(ShadowLog.getLogsForTag("PhoneStateHelper").stream().anyMatch(l -> l.msg.contains("operator=")));
	}
}
