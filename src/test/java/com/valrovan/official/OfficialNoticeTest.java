/*
 * Runs the official login and charge entry points through Api against a local SdkServer and checks
 * the notice dialog that comes before them. When the server marks login or pay closed, both dialog
 * buttons end in a -102 "not open" failure. When it is open and has a notice, accepting goes on to
 * IndexActivity or PyActivity, and closing reports a -102 cancel. Each test sets the server fields
 * before calling init(game, server). notice() then takes the next started intent, builds the
 * dialog from it and presses one button. Shared helpers come from OfficialLogicTest.
 */
package com.valrovan.official;

import static com.valrovan.official.OfficialLogicTest.assertStarted;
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

import com.valrovan.official.activity.IndexActivity;
import com.valrovan.official.activity.NoticeDialogActivity;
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

/**
 * 登录与充值公告：关闭时只能拒绝并报告 -102；开放且有公告时确认继续、拒绝报告取消。
 */
@RunWith(RobolectricTestRunner.class)
public class OfficialNoticeTest {
	SdkServer server;
	Activity game;
	/**
	 * Handed to OfficialLogicTest.reset and charge, which fill it with listener results.
	 * Assertions compare its toString, e.g. [loginFail:-102:...], so both the order of entries and
	 * their exact text count.
	 */
	final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		// A fresh server per test, stopped in tearDown, so fields changed by one test, such as
		// isLogin or payNotice, never reach another.
		server = SdkServer.start(0);
		// Registers the shared PHONE/PASSWORD account on this server for the tests that log in.
		server.addAccount(OfficialLogicTest.PHONE, OfficialLogicTest.PASSWORD);
		OfficialLogicTest.reset(events);
		// A bare Activity plays the game screen that calls into Api.
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** 打开刚启动的公告界面，检查标题与内容，再点确认或关闭 */
	NoticeDialogActivity notice(String title, String content, boolean accept) {
		Intent intent = nextStarted();
		assertEquals(NoticeDialogActivity.class.getName(), intent.getComponent().getClassName());
		// Built from the captured intent, so the dialog sees exactly what the SDK launched it
		// with.
		NoticeDialogActivity dialog = Robolectric.buildActivity(NoticeDialogActivity.class, intent).setup().get();
		assertEquals(title, ((TextView) dialog.findViewById(dialog.id("ln_notice_title_txt"))).getText().toString());
		assertEquals(content, ((TextView) dialog.findViewById(dialog.id("ln_notice_content_txt"))).getText().toString());
		// The accept flag chooses the OK button or the close icon. In the closed-login test even
		// OK must end as a refusal.
		dialog.findViewById(dialog.id(accept ? "ln_notice_ok_btn" : "ln_notice_ibtn_close")).performClick();
		// Either button finishes the dialog. Callers then judge the outcome only from events and
		// nextStarted.
		assertTrue(dialog.isFinishing());
		return dialog;
	}

	@Test
	public void closedLoginShowsItsNoticeAndEveryButtonDeclines() throws Exception {
		// Login closed plus a notice gives the title 登录暂停 with the notice text as its body.
		server.isLogin = false;
		server.officialLoginNotice = "维护中";
		init(game, server);
		Api.getInstance().valroVanLogin(game);
		// Accepting here only dismisses: the login still fails with the not-open message.
		notice("登录暂停", "维护中", true);
		assertEquals("[loginFail:-102:登录暂未开放，请稍后再试]", events.toString());
		// Nothing else opens after the refusal, so no login screen follows.
		assertNull(nextStarted());
	}

	@Test
	public void openLoginNoticeAcceptGoesOnDeclineCancels() throws Exception {
		server.officialLoginNotice = "新区开放";
		init(game, server);
		Api.getInstance().valroVanLogin(game);
		notice("公告", "新区开放", true);
		// Accepting an open-login notice opens IndexActivity and sends no callback yet.
		assertStarted(IndexActivity.class);
		assertTrue(events.isEmpty());

		// A second login shows the same notice again. Closing it this time yields the cancel text,
		// not the not-open text.
		Api.getInstance().valroVanLogin(game);
		notice("公告", "新区开放", false);
		assertEquals("[loginFail:-102:已取消登录]", events.toString());
		assertNull(nextStarted());
	}

	@Test
	public void closedPayDeclineReachesTheChargeListener() throws Exception {
		// With pay closed the refusal goes to the charge listener passed to valroVanCharge,
		// recorded as payFail.
		server.isPay = false;
		server.payNotice = "充值维护";
		init(game, server);
		loginRecord(game);
		// Drops whatever loginRecord left, so only the charge outcome remains.
		events.clear();
		Api.getInstance().valroVanCharge(game, "o1", "钻石", 600, "s1", "勇者", "10", true, "ext", charge(events));
		notice("充值暂停", "充值维护", false);
		assertEquals("[payFail:-102:充值暂未开放，请稍后再试]", events.toString());
	}

	@Test
	public void openPayNoticeAcceptOpensPayDeclineCancels() throws Exception {
		server.payNotice = "首充双倍";
		init(game, server);
		loginRecord(game);
		events.clear();
		Api.getInstance().valroVanCharge(game, "o1", "钻石", 600, "s1", "勇者", "10", true, "ext", charge(events));
		notice("公告", "首充双倍", true);
		// Accepting the pay notice launches PyActivity and leaves events empty until the payment
		// ends.
		Intent pay = nextStarted();
		assertEquals(PyActivity.class.getName(), pay.getComponent().getClassName());
		assertTrue(events.isEmpty());

		// A new order id for the second attempt; declining its notice reports the payment cancel.
		Api.getInstance().valroVanCharge(game, "o2", "钻石", 600, "s1", "勇者", "10", true, "ext", charge(events));
		notice("公告", "首充双倍", false);
		assertEquals("[payFail:-102:已取消支付]", events.toString());
		assertNull(nextStarted());
	}
}
