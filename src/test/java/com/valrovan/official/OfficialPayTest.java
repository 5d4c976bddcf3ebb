/*
 * Drives the official PyActivity payment screen that Api.valroVanCharge starts. openPay issues a
 * charge and builds the screen from the next started intent; pay clicks the pay button and waits
 * for the HTTP round trip. Because the server keeps orders unpaid by default, the result is a -1
 * failure. The fields sent to /official/pay show how the charge arguments map onto the request.
 * setUp runs init for every test, but only tests that call loginRecord have a user.
 */
package com.valrovan.official;

import static com.valrovan.official.OfficialLogicTest.awaitHttp;
import static com.valrovan.official.OfficialLogicTest.charge;
import static com.valrovan.official.OfficialLogicTest.init;
import static com.valrovan.official.OfficialLogicTest.loginRecord;
import static com.valrovan.official.OfficialLogicTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.valrovan.official.activity.PyActivity;
import com.valrovan.official.open.Api;
import com.valrovan.stub.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 支付界面：计费替身默认未支付（已支付的订单见 FusionSdkTest）；关闭界面取消；没有用户不打开。
 */
@RunWith(RobolectricTestRunner.class)
public class OfficialPayTest {
	SdkServer server;
	Activity game;
	final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		server = SdkServer.start(0);
		server.addAccount(OfficialLogicTest.PHONE, OfficialLogicTest.PASSWORD);
		OfficialLogicTest.reset(events);
		game = Robolectric.buildActivity(Activity.class).setup().get();
		init(game, server);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	PyActivity openPay(String orderId) {
		// Cleared first so each assertion sees only the outcome of this charge.
		events.clear();
		// The string cp-ext comes back as notify_uri in the pay request, and s1, 勇者 and 10 as
		// ext1, ext2 and passback.
		Api.getInstance().valroVanCharge(game, orderId, "钻石", 600, "s1", "勇者", "10", true, "cp-ext", charge(events));
		Intent intent = nextStarted();
		assertEquals(PyActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(PyActivity.class, intent).setup().get();
	}

	void pay(PyActivity py) throws InterruptedException {
		py.findViewById(py.id("ln4_py_pay_btn")).performClick();
		// awaitHttp lets the background request finish before the check that the screen closed
		// itself.
		awaitHttp();
		assertTrue(py.isFinishing());
	}

	@Test
	public void unpaidOrderReportsFailure() throws Exception {
		loginRecord(game);
		PyActivity py = openPay("o1");
		// The labels show the goods name and the amount as passed, with no currency formatting:
		// 600 shows as 金额：600.
		assertEquals("商品：钻石", ((TextView) py.findViewById(py.id("ln4_py_info_goodname_txt"))).getText().toString());
		assertEquals("金额：600", ((TextView) py.findViewById(py.id("ln4_py_info_amount_txt"))).getText().toString());
		pay(py);
		assertEquals("[payFail:-1:订单未支付]", events.toString());
		// lastRequest returns the form fields of the latest call to that path.
		Map<String, String> sent = server.lastRequest("/official/pay");
		assertEquals("s1", sent.get("ext1"));
		assertEquals("勇者", sent.get("ext2"));
		assertEquals("10", sent.get("passback"));
		assertEquals("cp-ext", sent.get("notify_uri"));
	}

	@Test
	public void closingThePayScreenCancelsOnce() throws Exception {
		loginRecord(game);
		PyActivity py = openPay("o3");
		// The close button and then back both lead to a cancel, yet events holds a single payFail
		// entry.
		py.findViewById(py.id("ln4_py_close_btn")).performClick();
		py.onBackPressed();
		assertEquals("[payFail:-102:已取消支付]", events.toString());
	}

	@Test
	public void noPayScreenWithoutUser() {
		// Without loginRecord the charge is dropped silently: no screen starts and no callback
		// fires.
		Api.getInstance().valroVanCharge(game, "o4", "钻石", 600, "s1", "勇者", "10", true, "cp-ext", charge(events));
		assertNull(nextStarted());
		assertTrue(events.isEmpty());
	}
}
