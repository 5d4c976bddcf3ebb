/*
 * A process-wide gate consulted before a login starts. canLogin rejects a null or finishing
 * activity. It also rejects a second call from the same activity within MIN_INTERVAL. Each
 * accepted call is recorded as the new reference point. All state is guarded by the instance lock.
 */
package com.valrovan.sdk.manager;

import android.app.Activity;
import android.os.SystemClock;

import java.lang.ref.WeakReference;

/**
 * 融合登录的闸门：挡住已结束的 Activity 上的登录，以及同一 Activity 上紧跟上一次登录的重复登录（连点）。
 */
public class LoginGuard {
	/** 同一 Activity 两次登录之间的最短间隔（毫秒） */
	static final long MIN_INTERVAL = 2000;
	private static LoginGuard sInstance;

	/**
	 * A weak reference does not keep a closed activity alive. Once that activity is collected, get
	 * returns null and never matches.
	 */
	private WeakReference<Activity> mLastActivity = new WeakReference<>(null);
	private long mLastLogin;

	public static synchronized LoginGuard getInstance() {
		if (sInstance == null) {
			sInstance = new LoginGuard();
		}
		return sInstance;
	}

	public synchronized boolean canLogin(Activity activity) {
		if (activity == null || activity.isFinishing()) {
			return false;
		}
		long now = SystemClock.elapsedRealtime();
		// Example: a call accepted at 10000 ms makes a call from the same activity at 11500 ms
		// fail, while one at 12000 ms passes. A refused call does not move the reference point. A
		// different activity always passes.
		if (mLastActivity.get() == activity && now - mLastLogin < MIN_INTERVAL) {
			return false;
		}
		mLastActivity = new WeakReference<>(activity);
		mLastLogin = now;
		return true;
	}
}
