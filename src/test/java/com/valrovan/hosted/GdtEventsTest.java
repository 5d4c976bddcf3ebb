/*
 * Robolectric tests of GdtPlatform's ad-tracking events, read back from log lines under the
 * GDTAction tag. setUp starts a stub server and points the static Config.host at it. It also
 * installs a default InitResult, loads channel.properties from the activity's assets and
 * initialises the platform, waiting until its HTTP work and posted callbacks finish. Each test
 * then drives lifecycle or registration calls and compares the logged messages. tearDown stops the
 * server and clears the static InitResult so that later tests start without it.
 */
package com.valrovan.hosted;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.valrovan.official.manager.UserManager;
import com.valrovan.official.vo.UserBean;
import com.valrovan.sdk.common.Config;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.platform.GdtPlatform;
import com.valrovan.sdk.vo.InitResult;
import com.valrovan.stub.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static com.valrovan.hosted.Hosted.awaitHttp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GdtPlatform reports app start and register to the ad-tracking service (login, checkout and purchase: FusionSdkTest). */
@RunWith(RobolectricTestRunner.class)
public class GdtEventsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> results = new ArrayList<>();
	private SdkServer server;
	private Activity game;
	private GdtPlatform gdt;

	@Before
	public void setUp() throws Exception {
		server = SdkServer.start(0);
		Config.host = server.url();
		Config.initResult = new InitResult();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		Properties channel = new Properties();
		try (InputStream in = game.getAssets().open("channel.properties")) {
			channel.load(in);
		}
		gdt = new GdtPlatform();
		gdt.init(game, channel, new CallbackHandler.OnInitListener() {
			public void onSuccess() {
				results.add("init");
			}

			public void onFailure(int code, String msg) {
				results.add("initFail:" + msg);
			}
		});
		awaitHttp();
		// Exactly one success and no failure must be recorded before any test body runs.
		assertEquals("[init]", results.toString());
		// Clears the log so that tracked() sees only what the test itself triggers, not what init
		// logged.
		ShadowLog.reset();
	}

	@After
	public void tearDown() {
		server.stop();
		Config.initResult = null;
	}

	private static List<String> tracked() {
		return ShadowLog.getLogsForTag("GDTAction").stream().map(l -> l.msg).collect(Collectors.toList());
	}

	private static UserBean user(String account, String password) {
		UserBean user = new UserBean();
		user.setAccount(account);
		user.setPassword(password);
		return user;
	}

	@Test
	public void appStartIsReportedOnceThePhonePermissionIsGranted() {
		// Without READ_PHONE_STATE granted, resuming reports nothing.
		gdt.onResume(game);
		assertEquals("[]", tracked().toString());
		// A denial shows a toast and opens the app-details settings screen for this package.
		gdt.onRequestPermissionsResult(1024, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PERMISSION_DENIED});
		assertEquals("应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", ShadowToast.getTextOfLatestToast());
		Intent settings = shadowOf(game).getNextStartedActivity();
		// If no settings intent was started, the queue runs out and the loop fails on a null
		// intent.
		while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.getAction())) {
			settings = shadowOf(game).getNextStartedActivity(); // skips the permission request itself
		}
		assertEquals("package:" + app.getPackageName(), settings.getDataString());
		// Kept so the next resume can be shown to make no new request.
		Object asked = shadowOf(game).getLastRequestedPermission();
		gdt.onResume(game); // back from settings without the right: no new request, no loop
		assertSame(asked, shadowOf(game).getLastRequestedPermission());

		// Once the right is granted, the next resume logs a single START_APP action with
		// length_of_stay 1.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		gdt.onResume(game);
		assertEquals("[logAction START_APP {\"length_of_stay\":1}]", tracked().toString());
	}

	@Test
	public void registerIsTracked() throws Exception {
		// Registers a fresh account through the official UserManager with a null callback. The
		// check uses contains rather than equals, so other tracked lines may appear next to the
		// register event.
		UserManager.getInstance(game).register(game, user("player7", "secret7"), "", null);
		awaitHttp();
		assertTrue(tracked().toString(), tracked().contains("onRegister valrovan true"));
	}
}
