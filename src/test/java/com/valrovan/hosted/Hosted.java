/*
 * Static helpers for the hosted tests that run work the code under test leaves queued: HTTP tasks
 * tracked in OkHttpAsyncTask.httpTaskStack and whatever they post to the Robolectric main looper.
 * Another helper turns a process exit into a status the test can read.
 */
package com.valrovan.hosted;

import android.app.Activity;
import android.os.Looper;

import com.valrovan.sdk.oknet.OkHttpAsyncTask;

import java.security.Permission;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared bits of the hosted-part tests. */
final class Hosted {
	private Hosted() {
	}

	static int id(Activity activity, String name) {
		// getIdentifier returns 0 for an unknown name, so a typo shows up later as a failed view
		// lookup.
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for every HTTP task to end, running what they post to the main thread. */
	static void awaitHttp() throws InterruptedException {
		// Polls every 5 ms for at most 10 s. On timeout it returns quietly, so callers see the
		// failure only in their own asserts.
		long end = System.currentTimeMillis() + 10000;
		do {
			idle();
			Thread.sleep(5);
		} while (!OkHttpAsyncTask.httpTaskStack.isEmpty() && System.currentTimeMillis() < end);
		// A last idle runs what the final task posted after the stack emptied.
		idle();
	}

	/** Runs the action, which must end the process; returns the status System.exit was given. */
	static int exitStatusOf(Runnable action) {
		final int[] status = {-1};
		SecurityManager old = System.getSecurityManager();
		// Every permission is allowed except exit, which records the code and throws so the JVM
		// keeps running; the previous manager comes back in finally.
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
