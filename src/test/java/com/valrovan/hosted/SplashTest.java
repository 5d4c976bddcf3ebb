/*
 * Robolectric tests of SplashActivity's start flow. It asks for the phone and storage permissions
 * at once. It then either shows the splash image and opens the game activity named in its own
 * meta-data, or shows a dialog for what is missing. startSplash builds the activity, checks which
 * permissions were requested, answers the request with the given results and drains the main
 * looper so the reaction has run. Meta-data and the PermissionHelper singleton are changed in
 * place, so the after-hook releases the helper and sets is_request_window back to 0.
 */
package com.valrovan.hosted;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrovan.activity.SplashActivity;
import com.valrovan.sdk.util.PermissionHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static com.valrovan.hosted.Hosted.exitStatusOf;
import static com.valrovan.hosted.Hosted.id;
import static com.valrovan.hosted.Hosted.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	/**
	 * Order matters: startSplash compares the request with this array and answers in the same
	 * order, phone first and storage second.
	 */
	private static final String[] ASKED = {READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE};
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void releaseHelper() {
		PermissionHelper.getInstance().release();
		appMetaData().putInt("is_request_window", 0); // the parsed manifest may be shared by later tests
	}

	private android.os.Bundle appMetaData() {
		return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
	}

	private SplashActivity startSplash(int phone, int storage) {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Reads the request the activity actually made, so the answer reuses its request code
		// rather than a fixed number.
		ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
		assertArrayEquals(ASKED, request.requestedPermissions);
		splash.onRequestPermissionsResult(request.requestCode, ASKED, new int[]{phone, storage});
		idle();
		return splash;
	}

	@Test
	public void grantedPermissionsShowSplashThenOpenGame() throws Exception {
		SplashActivity splash = startSplash(PERMISSION_GRANTED, PERMISSION_GRANTED);
		assertNotNull(((ImageView) splash.findViewById(id(splash, "ln_splash_img"))).getDrawable());
		// Waits at most 100 times 50 ms, 5 s in all, against the 2 s timer, and stops as soon as
		// the splash finishes.
		for (int i = 0; i < 100 && !splash.isFinishing(); i++) {
			Thread.sleep(50); // the splash stays 2 s, then a timer opens the game and finishes
		}
		// The game start is read from the application's record, and its class must equal the
		// mainActivity meta-data of the splash entry.
		Intent game = shadowOf(app).getNextStartedActivity();
		String mainActivity = app.getPackageManager()
				.getActivityInfo(splash.getComponentName(), PackageManager.GET_META_DATA).metaData.getString("mainActivity");
		assertEquals(mainActivity, game.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void appWithoutMetaDataStillAsksForPermissions() {
		android.content.pm.ApplicationInfo info = shadowOf(app.getPackageManager())
				.getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
		android.os.Bundle metaData = info.metaData;
		// Removes the application meta-data entirely; the request must still happen, and the
		// original bundle is restored in finally.
		info.metaData = null;
		try {
			startSplash(PERMISSION_GRANTED, PERMISSION_GRANTED);
		} finally {
			info.metaData = metaData;
		}
	}

	@Test
	public void deniedPhonePermissionDialogOpensSettingsOrQuits() {
		SplashActivity splash = startSplash(PERMISSION_DENIED, PERMISSION_GRANTED);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		String text = ((TextView) dialog.findViewById(id(splash, "tv_per_content"))).getText().toString();
		// The dialog lists the missing rights by number; here that is only the phone right.
		assertTrue(text, text.startsWith("您有以下权限未开启：") && text.contains("1.\t电话"));

		dialog.findViewById(id(splash, "btn_per_setting")).performClick();
		// The settings button closes the dialog and opens this package's app-details screen.
		assertFalse(dialog.isShowing());
		Intent settings = shadowOf(splash).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + app.getPackageName(), settings.getDataString());

		// Shown again to test quit. The stubbed exit throws, so the dismissal and finishing
		// checked afterwards must happen before System.exit is reached with status 0.
		dialog.show();
		assertEquals(0, exitStatusOf(() -> dialog.findViewById(id(splash, "btn_per_quit")).performClick()));
		assertFalse(dialog.isShowing());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void overlayRequestedWithoutRightShowsOverlayDialog() {
		// Overlay checking is switched on through meta-data and the right is withheld, so the
		// overlay dialog appears even with both permissions granted.
		appMetaData().putInt("is_request_window", 1);
		ShadowSettings.setCanDrawOverlays(false);
		SplashActivity splash = startSplash(PERMISSION_GRANTED, PERMISSION_GRANTED);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("为保证您能正常进行游戏请开启悬浮窗权限~",
				((TextView) dialog.findViewById(id(splash, "tv_per_content"))).getText().toString());

		dialog.findViewById(id(splash, "btn_per_setting")).performClick();
		assertFalse(dialog.isShowing());
		// The overlay screen is started for a result, unlike the app-details screen, and targets
		// this package.
		ShadowActivity.IntentForResult overlay = shadowOf(splash).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
		assertEquals("package:" + app.getPackageName(), overlay.intent.getDataString());
	}
}
