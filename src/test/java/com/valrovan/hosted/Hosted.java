package com.valrovan.hosted;

import android.app.Activity;
import android.os.Looper;

import java.security.Permission;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared bits of the hosted-part tests. */
final class Hosted {
	private Hosted() {
	}

	static int id(Activity activity, String name) {
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the action, which must end the process; returns the status System.exit was given. */
	static int exitStatusOf(Runnable action) {
		final int[] status = {-1};
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit " + code);
			}
		});
		try {
			action.run();
			fail("the process was not ended");
		} catch (SecurityException expected) {
			// System.exit was called
		} finally {
			System.setSecurityManager(old);
		}
		return status[0];
	}
}
