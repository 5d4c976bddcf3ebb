/*
 * Walks every official login path through real activities: quick register, account login, guest
 * login, timed auto-login, account switching, password reset, input checks and forced real-name
 * cert. setUp points the static OfficialConfig at a fresh local SdkServer and clears initConfig
 * and currentUser, so each test starts logged out. RecordingUserListener turns each success or
 * failure the game would receive into one entry in logins. Helpers find views by resource name
 * through BaseActivity.id. Navigation is followed by taking each started intent and building its
 * target activity. await steps the main looper while background requests finish.
 */
package com.valrovan.official.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valrovan.official.api.ApiAgent;
import com.valrovan.official.common.OfficialConfig;
import com.valrovan.official.common.i18n.Language;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.vo.AppInfo;
import com.valrovan.official.vo.CertResult;
import com.valrovan.stub.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * 官方登录界面的每条登录路径，经由界面、UserManager 与服务器替身。
 */
@RunWith(RobolectricTestRunner.class)
public class OfficialLoginScreensTest {
	private SdkServer server;
	private Activity game;
	/** 游戏收到的登录成功账号 */
	private final List<String> logins = new ArrayList<>();

	@Before
	public void setUp() {
		server = SdkServer.start(0);
		// OfficialConfig is static, so host, initConfig and currentUser are reset here. Otherwise
		// the previous test's login or settings would still be in effect.
		OfficialConfig.host = server.url();
		OfficialConfig.initConfig = null;
		OfficialConfig.currentUser = null;
		OfficialConfig.AppConfig.isGuest = true;
		game = Robolectric.buildActivity(Activity.class).setup().get();
		OfficialConfig.activity = game;
		// Every user callback in these tests lands in logins through this listener.
		CallbackHelper.setOnUserListener(new RecordingUserListener(logins));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void indexQuickRegisterRegistersThePhoneWithItsSmsCode() throws Exception {
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		click(index, "ln4_index_quick_reg_btn");
		// Quick register finishes the index screen as it hands over to MobileRegistActivity.
		assertTrue(index.isFinishing());
		MobileRegistActivity regist = next(index, MobileRegistActivity.class);

		type(regist, "ln4_mobile_regist_accout_edt", "13800000001");
		click(regist, "ln4_mobile_regist_code_btn");
		// The server creates the SMS code when the code request arrives. await polls until it
		// exists, because the request runs off the main thread.
		await(() -> server.smsCode("13800000001") != null);
		type(regist, "ln4_mobile_regist_code_edt", server.smsCode("13800000001"));
		type(regist, "ln4_mobile_regist_psw_edt", "secret1");
		click(regist, "ln4_mobile_regist_submit_btn");

		// Registration ends in a login: the phone number reaches logins, and the register request
		// carries it as account.
		await(regist::isFinishing);
		assertEquals(Arrays.asList("13800000001"), logins);
		assertEquals("13800000001", server.lastRequest("/official/register").get("account"));
	}

	@Test
	public void indexAccountLoginLogsInAndKeepsTheRecord() throws Exception {
		server.addAccount("alice", "secret1");
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		click(index, "ln4_index_account_btn");
		assertTrue(index.isFinishing());
		LoginActivity login = next(index, LoginActivity.class);
		login(login, "alice", "secret1");

		assertEquals(Arrays.asList("alice"), logins);
		// 无须实名：不打开实名界面
		assertNull(shadowOf(game).getNextStartedActivity());
		// 下次登录界面带出上次的账号
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("alice", text(again, "ln4_login_accout_edt"));
	}

	@Test
	public void indexGuestLogsInWithAGeneratedAccount() throws Exception {
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		click(index, "ln4_index_guest_btn");

		await(index::isFinishing);
		assertEquals(1, logins.size());
		// Guest login needs no input; the generated account begins with yk.
		assertTrue(logins.get(0).startsWith("yk"));
	}

	@Test
	public void savedRecordLogsInThroughAutoLoginActivityAfterLoginSec() throws Exception {
		server.addAccount("bob", "secret1");
		// Sets the server's auto-login delay to 2 s; the test later advances the looper by the
		// same amount.
		server.loginSec = 2;
		ApiAgent agent = new ApiAgent();
		AppInfo info = new AppInfo();
		info.setAppId("1001");
		info.setAppSeceret("appkey");
		info.setHost(server.url());
		info.setLanguage("zh");
		// Runs ApiAgent.init so the server's settings reach OfficialConfig, then waits for
		// isInitialized.
		agent.init(game, info, null);
		await(OfficialConfig::isInitialized);
		// A normal login first leaves a saved record for auto-login to use. logins is cleared
		// afterwards so only the auto-login counts.
		login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "bob", "secret1");
		logins.clear();

		agent.login(game);
		AutoLoginActivity auto = next(game, AutoLoginActivity.class);
		assertTrue(text(auto, "ln4_auto_login_account_txt").contains("bob"));
		// No request yet, because the auto-login is held back for the delay.
		assertNull(server.lastRequest("/official/auto_login"));

		// Advancing the main looper by 2 s lets the delayed auto-login fire; await then lets its
		// request complete.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		await(auto::isFinishing);
		assertEquals(Arrays.asList("bob"), logins);
		assertEquals("bob", server.lastRequest("/official/auto_login").get("account"));
	}

	@Test
	public void switchAccountStopsAutoLoginAndOffersTheSavedRecords() throws Exception {
		server.addAccount("bob", "secret1");
		server.addAccount("carol", "secret2");
		login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "bob", "secret1");
		login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "carol", "secret2");
		// initConfig is built by hand with a 3 s delay instead of running init.
		OfficialConfig.initConfig = new OfficialConfig.InitConfig();
		OfficialConfig.initConfig.login_sec = 3;

		AutoLoginActivity auto = Robolectric.buildActivity(AutoLoginActivity.class).setup().get();
		// The auto-login screen shows the most recent record, the second account logged in.
		assertTrue(text(auto, "ln4_auto_login_account_txt").contains("carol"));
		click(auto, "ln4_auto_login_switch_txt");
		assertTrue(auto.isFinishing());
		LoginActivity login = next(auto, LoginActivity.class);
		// Idling 5 s, past the 3 s delay, plus a short real sleep for any late request, shows that
		// switching cancelled the pending auto-login.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Thread.sleep(300);
		assertNull(server.lastRequest("/official/auto_login"));

		// 记录列表：最近的在前，点选 bob 填入账号
		View records = login.findViewById(login.id("ln4_login_record_layout"));
		// The checkbox opens the record list.
		click(login, "ln4_login_account_chk");
		assertEquals(View.VISIBLE, records.getVisibility());
		((android.view.ViewGroup) records).getChildAt(1).performClick();
		assertEquals("bob", text(login, "ln4_login_accout_edt"));
		assertEquals(View.GONE, records.getVisibility());
	}

	@Test
	public void forgottenPasswordResetsWithTheSmsCodeAndLogsIn() throws Exception {
		server.addAccount("13800000002", "oldpass1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, "ln4_login_forget_psw_txt");
		// Peeked before next() consumes it, so the same request intent can be fed back through
		// receiveResult later.
		Intent request = shadowOf(login).peekNextStartedActivityForResult().intent;
		ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);

		type(forget, "ln4_forget_password_accout_edt", "13800000002");
		click(forget, "ln4_forget_password_code_btn");
		await(() -> server.smsCode("13800000002") != null);
		// Once the code is sent, its button stays disabled.
		assertFalse(forget.findViewById(forget.id("ln4_forget_password_code_btn")).isEnabled());
		type(forget, "ln4_forget_password_code_edt", server.smsCode("13800000002"));
		type(forget, "ln4_forget_password_psw_edt", "newpass1");
		click(forget, "ln4_forget_password_submit_btn");

		await(forget::isFinishing);
		// A successful reset finishes with RESULT_SUCCESS and also logs in. The login request
		// carries the new password.
		assertEquals(ForgetPasswordActivity.RESULT_SUCCESS, shadowOf(forget).getResultCode());
		assertEquals(Arrays.asList("13800000002"), logins);
		assertEquals("newpass1", server.lastRequest("/official/login").get("password"));
		// Delivering that result to LoginActivity closes it too.
		shadowOf(login).receiveResult(request, ForgetPasswordActivity.RESULT_SUCCESS, null);
		assertTrue(login.isFinishing());
	}

	@Test
	public void emptyFieldsAndAWrongPasswordAreRefused() throws Exception {
		server.addAccount("dave", "secret1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// An empty account, then an empty password, are caught locally with toasts, so no login
		// request is ever sent.
		click(login, "ln4_login_submit_btn");
		assertEquals(Language.accountEmptyMessage, ShadowToast.getTextOfLatestToast());
		type(login, "ln4_login_accout_edt", "dave");
		click(login, "ln4_login_submit_btn");
		assertEquals(Language.passwordEmptyMessage, ShadowToast.getTextOfLatestToast());
		assertNull(server.lastRequest("/official/login"));

		type(login, "ln4_login_psw_edt", "wrong");
		click(login, "ln4_login_submit_btn");
		// A wrong password does reach the server. Its error text shows as a toast and the screen
		// stays open.
		await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertEquals(Collections.emptyList(), logins);

		// 退出登录界面：取消登录报告给游戏
		login.onBackPressed();
		assertTrue(login.isFinishing());
		// The back press reports -102 with the ln4_index_cancel string, which the listener records
		// as code, space, message.
		assertEquals(Arrays.asList("-102 " + login.string("ln4_index_cancel")), logins);
	}

	@Test
	public void loginThatNeedsRealNameOpensForcedCertActivity() throws Exception {
		// The server requires a real-name check with force level 2, so CertActivity shows no back
		// button and no time notice.
		server.needCert = true;
		server.forceCert = 2;
		server.addAccount("erin", "secret1");
		List<Boolean> closed = new ArrayList<>();
		// Records isCert each time the cert screen closes.
		CertResult.setCertCallback((isCert, isCancel, isAllowOnline, certMsg) -> closed.add(isCert));
		login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "erin", "secret1");

		CertActivity cert = next(game, CertActivity.class);
		assertEquals(View.GONE, cert.findViewById(cert.id("lnfusion_cert_back_ibtn")).getVisibility());
		assertEquals(cert.string("ln4_cert_warning_login"), text(cert, "lnfusion_show_msg"));
		assertEquals(View.GONE, cert.findViewById(cert.id("lnfusion_show_time")).getVisibility());
		type(cert, "lnfusion_cert_name_edt", "张三");
		type(cert, "lnfusion_cert_num_edt", "11010519491231002X");
		click(cert, "lnfusion_cert_submit_btn");

		await(cert::isFinishing);
		// One close, with isCert true, and the stored force status now equals the server's value
		// 2.
		assertEquals(Arrays.asList(true), closed);
		assertEquals(2, OfficialConfig.CertStatusStore.getForce_cert_status());
		assertEquals("11010519491231002X", server.lastRequest("/official/cert").get("id_number"));
	}

	/**
	 * Fills both fields, submits and waits for LoginActivity to finish, which only a successful
	 * login does. A failing login ends in await's timeout.
	 */
	private void login(LoginActivity login, String account, String password) throws Exception {
		type(login, "ln4_login_accout_edt", account);
		type(login, "ln4_login_psw_edt", password);
		click(login, "ln4_login_submit_btn");
		await(login::isFinishing);
	}

	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent it returns, so each started screen can be
		// taken only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Polls every 10 ms for up to 10 s and idles the main looper each round, so callbacks posted
	 * from HTTP threads get to run. Past the deadline the assertion fails with "timed out".
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * These helpers resolve resource names through BaseActivity.id, so they only take BaseActivity
	 * screens.
	 */
	private static void type(BaseActivity a, String id, String text) {
		((EditText) a.findViewById(a.id(id))).setText(text);
	}

	private static void click(BaseActivity a, String id) {
		a.findViewById(a.id(id)).performClick();
	}

	private static String text(BaseActivity a, String id) {
		return ((TextView) a.findViewById(a.id(id))).getText().toString();
	}
}

/**
 * Flattens user callbacks into one list. Success adds the account; failure adds code and message,
 * e.g. -102 followed by the cancel text; logout adds nothing.
 */
class RecordingUserListener implements CallbackHelper.OnUserListener {
	final List<String> logins;

	RecordingUserListener(List<String> logins) {
		this.logins = logins;
	}

	@Override
	public void onLoginSuccess(String account, String unionUid, String token) {
		logins.add(account);
	}

	@Override
	public void onLoginFailure(int code, String msg) {
		logins.add(code + " " + msg);
	}

	@Override
	public void onLogout() {
	}
}
