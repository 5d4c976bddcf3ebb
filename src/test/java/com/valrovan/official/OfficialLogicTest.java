/*
 * Robolectric tests of the official SDK through its Api singleton, run against an in-process
 * SdkServer whose switches each test sets. Api, OfficialConfig, CertResult and CallbackHelper keep
 * static state, so setUp calls reset. reset makes the singleton rebuild on its next use, clears
 * the configuration and current user, and installs a user listener that writes compact event
 * strings. init and loginRecord are the usual preconditions: init points the SDK at the stub
 * server and waits for the answer, then loginRecord logs the seeded account in. awaitHttp follows
 * every call that may hit the network, so callbacks and activity starts are in place before the
 * asserts.
 */
package com.valrovan.official;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.valrovan.official.activity.CertActivity;
import com.valrovan.official.activity.IndexActivity;
import com.valrovan.official.activity.LoginActivity;
import com.valrovan.official.common.OfficialConfig;
import com.valrovan.official.manager.UserManager;
import com.valrovan.official.open.Api;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.vo.AppInfo;
import com.valrovan.official.vo.CertResult;
import com.valrovan.official.vo.GameRoleBean;
import com.valrovan.official.vo.PayResult;
import com.valrovan.official.vo.UserBean;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.stub.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 官方 SDK 经 Api 的初始化、登录各路径、登出、角色上报、悬浮窗与自动登录时的实名认证，对着 SdkServer。
 */
@RunWith(RobolectricTestRunner.class)
public class OfficialLogicTest {
	/**
	 * Seeded into the stub server in setUp, so loginRecord and silent logins succeed with it.
	 */
	static final String PHONE = "13800000001";
	static final String PASSWORD = "secret1";

	SdkServer server;
	Activity game;
	/** 用户、注册与支付回调依次记下的事件 */
	final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		server = SdkServer.start(0);
		server.addAccount(PHONE, PASSWORD);
		reset(events);
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** 清掉上一个测试留下的静态状态，并装上记录事件的回调 */
	static void reset(final List<String> events) throws Exception {
		// Clearing the private static instance by reflection makes the next getInstance build a
		// fresh Api, which drops state such as the mark set by logout.
		Field instance = Api.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		events.clear();
		OfficialConfig.initConfig = null;
		OfficialConfig.appInfo = null;
		OfficialConfig.currentUser = null;
		// Certification status and callback are static too, so a cert test would otherwise leak
		// its force status of 1 into later tests.
		OfficialConfig.CertStatusStore.setForce_cert_status(0);
		CertResult.setCertCallback(null);
		CallbackHelper.setOnUserListener(new CallbackHelper.OnUserListener() {
			public void onLogout() {
				events.add("logout");
			}

			public void onLoginSuccess(String account, String unionUid, String token) {
				// Records only whether uid and token are non-empty, which keeps the string stable
				// whatever values the server issues; a null uid or token would throw here.
				events.add("login:" + account + ":" + !unionUid.isEmpty() + ":" + !token.isEmpty());
			}

			public void onLoginFailure(int code, String msg) {
				events.add("loginFail:" + code + ":" + msg);
			}
		});
		// No charge listener is installed by default; charge() builds a recording one in the same
		// event style.
		CallbackHelper.setOnChargeListener(null);
	}

	/** 等所有网络任务结束，并把它们投递到主线程的结果都跑完 */
	static void awaitHttp() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		} while (!OkHttpAsyncTask.httpTaskStack.isEmpty() && System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
		// Unlike the hosted helper, a task still running after 10 s fails the test instead of
		// passing silently.
		assertTrue("http tasks still running", OkHttpAsyncTask.httpTaskStack.isEmpty());
	}

	/**
	 * Builds the official AppInfo with the stub server's URL as host, runs valroVanInit, and
	 * returns "ok" or "code:msg" for each callback in order.
	 */
	static List<String> init(Activity game, SdkServer server) throws InterruptedException {
		final List<String> result = new ArrayList<String>();
		AppInfo info = new AppInfo();
		info.setAppId("10001");
		info.setAppSeceret("valrovan-app-key");
		info.setHost(server.url());
		info.setLanguage("zh");
		Api.getInstance().valroVanInit(game, info, new CallbackHelper.OnInitListener() {
			public void onSuccess() {
				result.add("ok");
			}

			public void onFailure(int code, String msg) {
				result.add(code + ":" + msg);
			}
		});
		awaitHttp();
		return result;
	}

	/** 保存一条登录记录并成为当前用户 */
	static void loginRecord(Activity game) throws InterruptedException {
		UserBean user = new UserBean();
		user.setAccount(PHONE);
		user.setPassword(PASSWORD);
		// Null callback: success shows only through the listener installed by reset and the state
		// it leaves.
		UserManager.getInstance(game).login(game, user, null);
		awaitHttp();
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Consumes the next start recorded on the application, so two checks in a row need two starts.
	 */
	static void assertStarted(Class<?> cls) {
		Intent intent = nextStarted();
		assertNotNull("nothing started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void initSavesTheServerSwitchesAndReportsFailure() throws Exception {
		// The stub's login_sec is copied into initConfig, and the request carries the app id set
		// by init.
		server.loginSec = 5;
		assertEquals("[ok]", init(game, server).toString());
		assertEquals(5, OfficialConfig.initConfig.login_sec);
		assertTrue(OfficialConfig.initConfig.is_pay);
		assertEquals("800000000", OfficialConfig.AppConfig.qq);
		assertEquals("10001", server.lastRequest("/official/init").get("appid"));

		// After a refusal the init listener gets code 1 and the server's message, and no "ok".
		server.failInit = true;
		assertEquals("[1:初始化失败：服务器拒绝]", init(game, server).toString());
	}

	@Test
	public void loginWithoutInitFailsOrInitializesFirst() throws Exception {
		// Before any init, login fails at once through onLoginFailure with code -104.
		Api.getInstance().valroVanLogin(game);
		assertEquals("[loginFail:-104:SDK 尚未初始化]", events.toString());

		init(game, server);
		// With the Api initialised but initConfig cleared, login waits on network work and then
		// opens IndexActivity instead of failing.
		OfficialConfig.initConfig = null;
		Api.getInstance().valroVanLogin(game);
		awaitHttp();
		assertStarted(IndexActivity.class);
	}

	@Test
	public void loginRoutesByRecordAndLoginSec() throws Exception {
		init(game, server);
		// No saved record yet, so IndexActivity opens at once, without waiting on HTTP.
		Api.getInstance().valroVanLogin(game);
		assertStarted(IndexActivity.class);

		loginRecord(game);
		events.clear();
		// With a saved record, login_sec 0 and no current user, login runs silently: the listener
		// gets the account with a uid and a token, and currentUser is set again.
		OfficialConfig.initConfig.login_sec = 0;
		OfficialConfig.currentUser = null;
		Api.getInstance().valroVanLogin(game);
		awaitHttp();
		assertEquals("[login:" + PHONE + ":true:true]", events.toString());
		assertEquals(PHONE, OfficialConfig.currentUser.getAccount());
	}

	@Test
	public void expiredAutoLoginFallsBackToLoginActivity() throws Exception {
		init(game, server);
		loginRecord(game);
		Api.getInstance().valroVanLogout(game);
		awaitHttp();
		// 登出后令牌失效；新的 Api 没有“返回登录”的标记，走自动登录
		reset(events);
		init(game, server);
		Api.getInstance().valroVanLogin(game);
		awaitHttp();
		// The stale token fails without any listener event, and the login screen opens instead.
		assertTrue(events.isEmpty());
		assertStarted(LoginActivity.class);
	}

	@Test
	public void logoutThenLoginGoesToLoginActivity() throws Exception {
		init(game, server);
		loginRecord(game);
		events.clear();
		Api.getInstance().valroVanLogout(game);
		awaitHttp();
		// Logout calls back once, clears currentUser and reaches the server's logout endpoint.
		assertEquals("[logout]", events.toString());
		assertNull(OfficialConfig.currentUser);
		assertNotNull(server.lastRequest("/official/logout"));

		Api.getInstance().valroVanLogin(game);
		// Started synchronously, without awaiting HTTP.
		assertStarted(LoginActivity.class);
		// 只有登出后的第一次
		Api.getInstance().valroVanLogin(game);
		awaitHttp();
		// The repeat call must not produce a successful silent login for the logged-out account.
		assertFalse(events.contains("login:" + PHONE + ":true:true"));
	}

	@Test
	public void realNameFromLoginSubmitsThroughCertPresenter() throws Exception {
		// The stub asks for certification without forcing it, so logging in with the saved record
		// opens CertActivity.
		server.needCert = true;
		server.forceCert = 0;
		init(game, server);
		loginRecord(game);
		Api.getInstance().valroVanLogin(game);
		awaitHttp();
		Intent intent = nextStarted();
		assertEquals(CertActivity.class.getName(), intent.getComponent().getClassName());

		final List<String> closed = new ArrayList<String>();
		CertResult.setCertCallback(new CertResult.CertCallback() {
			public void onClose(boolean isCert, boolean isCancel, boolean isAllowOnline, String certMsg) {
				closed.add(isCert + ":" + isCancel + ":" + isAllowOnline + ":" + certMsg);
			}
		});
		CertActivity cert = Robolectric.buildActivity(CertActivity.class, intent).setup().get();
		EditText name = (EditText) cert.findViewById(cert.id("lnfusion_cert_name_edt"));
		EditText number = (EditText) cert.findViewById(cert.id("lnfusion_cert_num_edt"));
		// An empty submit and then a too-short number are both refused with a toast, and neither
		// reaches the cert callback.
		cert.findViewById(cert.id("lnfusion_cert_submit_btn")).performClick();
		assertEquals("请输入真实姓名和身份证号", ShadowToast.getTextOfLatestToast());
		name.setText("张三");
		number.setText("12345");
		cert.findViewById(cert.id("lnfusion_cert_submit_btn")).performClick();
		awaitHttp();
		assertEquals("身份证号格式不正确", ShadowToast.getTextOfLatestToast());
		assertTrue(closed.isEmpty());

		// 未成年人：实名通过，但服务器答不许在线
		number.setText("110105201501010027");
		cert.findViewById(cert.id("lnfusion_cert_submit_btn")).performClick();
		awaitHttp();
		// One close callback arrives: certified, not cancelled, online not allowed, with the
		// server's message. The screen finishes, the force status becomes 1 and the user no longer
		// needs certification.
		assertEquals("[true:false:false:实名认证成功，未成年人每日在线时长受限]", closed.toString());
		assertTrue(cert.isFinishing());
		assertEquals(1, OfficialConfig.CertStatusStore.getForce_cert_status());
		assertFalse(OfficialConfig.currentUser.isNeed_cert());
	}

	@Test
	public void roleUpdateReportsTheLoggedInUsersRole() throws Exception {
		init(game, server);
		GameRoleBean role = new GameRoleBean();
		role.setRoleid("r1");
		role.setServer_id("s1");
		role.setRolename("勇者");
		role.setLevel("10");
		Api.getInstance().setRoleData(game, role);
		awaitHttp();
		// Before any login the role is not sent at all.
		assertNull(server.lastRequest("/official/role"));

		loginRecord(game);
		Api.getInstance().setRoleData(game, role);
		awaitHttp();
		// After login the report carries the current account plus the role fields as set.
		Map<String, String> sent = server.lastRequest("/official/role");
		assertEquals(PHONE, sent.get("account"));
		assertEquals("r1", sent.get("roleid"));
		assertEquals("勇者", sent.get("rolename"));
		assertEquals("10", sent.get("level"));
	}

	@Test
	public void floatWindowFollowsResumeAndPauseWhenEnabled() throws Exception {
		// The float window is counted as a child view added to the game's decor view.
		ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
		int children = decor.getChildCount();
		init(game, server);
		Api.getInstance().onResume(game);
		assertEquals(children, decor.getChildCount());

		server.floatEnabled = true;
		init(game, server);
		Api.getInstance().onResume(game);
		// Two resumes add only one view, so resume does not duplicate it, and pause removes it.
		Api.getInstance().onResume(game);
		assertEquals(children + 1, decor.getChildCount());
		Api.getInstance().onPause(game);
		assertEquals(children, decor.getChildCount());
	}

	/**
	 * Returns a charge listener that records "paid:amount:identifier" or "payFail:code:msg" in the
	 * given list.
	 */
	static CallbackHelper.OnChargeListener charge(final List<String> events) {
		return new CallbackHelper.OnChargeListener() {
			public void onSuccess(PayResult result) {
				events.add("paid:" + result.getAmount() + ":" + result.getPayIdentify());
			}

			public void onFailure(int code, String msg) {
				events.add("payFail:" + code + ":" + msg);
			}
		};
	}
}
