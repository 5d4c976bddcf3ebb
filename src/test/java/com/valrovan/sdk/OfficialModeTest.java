/*
 * Checks that a build which is not repackaged hands init, login, the mobile check and charge
 * straight to the official SDK, with nothing sent to the fusion endpoints. Each test resets shared
 * SDK state, starts a fresh stub server, builds a Robolectric activity and points Config.host at
 * the stub. Because the server is new for every test, lastRequest sees only this test's traffic,
 * so a null result proves a fusion path was never called.
 */
package com.valrovan.sdk;

import static com.valrovan.sdk.FusionSdkTest.await;
import static com.valrovan.sdk.FusionSdkTest.events;
import static com.valrovan.sdk.FusionSdkTest.has;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.valrovan.official.activity.PyActivity;
import com.valrovan.official.common.OfficialConfig;
import com.valrovan.sdk.callback.ValroVanSdkFacade;
import com.valrovan.sdk.common.Config;
import com.valrovan.sdk.open.ValroVanSdk;
import com.valrovan.sdk.vo.AppInfo;
import com.valrovan.stub.SdkServer;
import com.valrovan.test.OfficialOnlyRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * 不是融合包（没有 ln_version.properties）：一切直接交给官方 SDK。
 */
@RunWith(OfficialOnlyRunner.class)
public class OfficialModeTest {
	SdkServer server;
	Activity activity;
	ValroVanSdk sdk;

	@Before
	public void setUp() throws Exception {
		// Config keeps static fields such as host, initResult and session, so leftovers from
		// earlier tests are cleared before the SDK instance is fetched.
		FusionSdkTest.resetSdk();
		// A new stub per test, stopped in tearDown, so recorded requests never carry over between
		// tests.
		server = SdkServer.start(0);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		sdk = ValroVanSdk.getInstance(activity);
		Config.host = server.url();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void initLoginAndChargeGoStraightToTheOfficialSdk() {
		assertFalse(ValroVanSdkFacade.isRepackaged());
		AppInfo appInfo = new AppInfo();
		appInfo.setAppId("10001");
		appInfo.setAppSeceret("valrovan-app-key");
		sdk.valroVanInit(activity, appInfo, FusionSdkTest.initListener());
		await(() -> has("init"));
		assertEquals("init ok", events.get(0));
		// Only the official init ran, so no fusion init result was stored.
		assertNull(Config.initResult);
		assertEquals("10001", server.lastRequest("/official/init").get("appid"));
		assertEquals("valrovan", sdk.getChannelLabel(activity));

		// 官方登录的令牌直接交给游戏，没有融合登录
		events.clear();
		FusionSdkTest.login(activity, server);
		// The game receives the official union_uid and token unchanged, with no fusion login in
		// between.
		assertEquals("login player1 " + OfficialConfig.currentUser.getUnion_uid() + " " + OfficialConfig.currentUser.getToken(),
				events.get(0));
		assertNull(server.lastRequest("/fusion/login"));
		assertNull(Config.session);
		sdk.valroVanVerifiMobile(activity, (verified, mobile) -> events.add("mobile " + verified + " " + mobile));
		// Read at index 1 right after the call, so the callback has already fired, reporting false
		// and an empty mobile string.
		assertEquals("mobile false ", events.get(1));

		// 充值不向融合服务器下单：游戏的订单号直接进官方支付界面
		Application app = RuntimeEnvironment.getApplication();
		while (shadowOf(app).getNextStartedActivity() != null) ;
		sdk.valroVanCharge(activity, "cp-9", "金币", 600, "s1", "勇者", "10", true, "cp-ext", FusionSdkTest.chargeListener());
		Intent pay = shadowOf(app).getNextStartedActivity();
		assertEquals(PyActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("cp-9", pay.getStringExtra("extra_order_id"));
		assertEquals(600, pay.getLongExtra("extra_price", 0));
		assertNull(server.lastRequest("/fusion/order"));
		// Only the login and mobile events remain, so charging has not called the charge listener
		// yet.
		assertTrue(events.size() == 2);
	}
}
