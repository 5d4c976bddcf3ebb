/*
 * Robolectric tests of app startup through CompatApplication, the application class the test
 * runtime builds. The first test checks what a normal start leaves behind: a delegate logs an
 * ad-tracking init line, an OAID in UUID form is saved in the "oaid" preferences, and resources
 * and theme come from the base context. The second test builds a fresh host and attaches the real
 * base context by reflection. It then runs onCreate with delegate class names placed in the app's
 * meta-data and records each delegate's onCreate in the shared events list.
 */
package com.valrovan.hosted;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

import com.valrovan.application.CompatApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	/**
	 * Static because the host creates the delegates from their class names, so they have no other
	 * way back to the test; the second test clears it before its run.
	 */
	static final List<String> events = new ArrayList<>();

	public static class GameApp extends Application {
		@Override
		public void onCreate() {
			// Records whether a base context was attached before onCreate; "game:true" shows that
			// the host attaches one first.
			events.add("game:" + (getBaseContext() != null));
		}
	}

	public static class AssistApp extends Application {
		@Override
		public void onCreate() {
			events.add("assist:" + (getBaseContext() != null));
		}
	}

	@Test
	public void startRunsSdkDelegateAndStoresOaid() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof CompatApplication);
		// GdtApplication, named by LN_SDK_APPLICATION, initialised the ad-tracking service
		assertTrue(ShadowLog.getLogsForTag("GDTAction").stream().anyMatch(l -> l.msg.equals("init 1108 gdt-secret")));
		String oaid = app.getSharedPreferences("oaid", Context.MODE_PRIVATE).getString("ln_oaid", null);
		// The value doubles as the failure message, so a wrong format shows the stored string; a
		// missing value makes matches throw instead.
		assertTrue(oaid, oaid.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
		// no patch ships: resources are the base context's, and the app's theme is built on them
		assertSame(((ContextWrapper) app).getBaseContext().getResources(), app.getResources());
		assertSame(app.getResources(), app.getTheme().getResources());
	}

	@Test
	public void delegatesFromMetaDataRunInOrderAndBadNamesAreSkipped() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
		meta.putString("LN_GAME_APPLICATION", GameApp.class.getName());
		// Two names separated by a comma and a space, with a nonexistent class first; the expected
		// events show that the missing class is skipped and the next name still runs.
		meta.putString("LN_ASSIST_APPLICATION", "com.valrovan.hosted.Missing, " + AssistApp.class.getName());
		events.clear();
		CompatApplication host = new CompatApplication();
		// attachBaseContext is protected, so reflection hands the host the real base context
		// before onCreate, as the system would.
		Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
		attach.setAccessible(true);
		attach.invoke(host, ((ContextWrapper) app).getBaseContext());
		try {
			host.onCreate();
		} finally {
			meta.remove("LN_GAME_APPLICATION"); // the parsed manifest may be shared by later tests
			meta.remove("LN_ASSIST_APPLICATION");
		}
		assertEquals(List.of("game:true", "assist:true"), events);
	}
}
