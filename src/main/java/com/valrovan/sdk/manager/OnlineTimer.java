/*
 * All state is static and every entry point is synchronized on the class, so there is one timer
 * per process, ticking on the main looper. sRunningSince doubles as the running flag. pause folds
 * the elapsed time into sAccumulated, so resume only schedules the remainder of the interval.
 */
package com.valrovan.sdk.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 在线计时：每在线 alive 秒回调一次这段时间内的在线秒数。离开前台时暂停（暂停期间不计时），
 * 回到前台继续；登出或销毁时停止。alive 为 0 时不计时。
 */
public class OnlineTimer {
	private static Handler sHandler;
	private static OnlineTimeReporter.OnlineTimeCallback sCallback;
	private static long sAliveMs;
	/** 上次回调之后、本次计时开始之前已累计的在线毫秒数 */
	private static long sAccumulated;
	/** 本次计时开始的时刻（uptimeMillis），暂停时为 -1 */
	private static long sRunningSince = -1;

	private static final Runnable sTick = new Runnable() {
		@Override
		public void run() {
			long now = SystemClock.uptimeMillis();
			// Example: with alive at 60 s, a pause after 40 s, and 20 s after resume, 40000 plus
			// 20000 gives 60000 ms, reported as 60.
			long online = sAccumulated + now - sRunningSince;
			sAccumulated = 0;
			sRunningSince = now;
			sHandler.postDelayed(this, sAliveMs);
			if (sCallback != null) {
				// Integer division drops the leftover milliseconds, so 59999 ms reports 59.
				sCallback.onOnlineTime(online / 1000);
			}
		}
	};

	public static synchronized void start(Activity activity, long alive, OnlineTimeReporter.OnlineTimeCallback callback) {
		// Clears any earlier timer first, so repeated start calls never leave two ticks posted.
		stop();
		if (alive <= 0 || callback == null) {
			return;
		}
		sHandler = new Handler(Looper.getMainLooper());
		sCallback = callback;
		// alive is in seconds, while the handler delays are in milliseconds.
		sAliveMs = alive * 1000;
		sAccumulated = 0;
		sRunningSince = SystemClock.uptimeMillis();
		sHandler.postDelayed(sTick, sAliveMs);
	}

	public static synchronized void pause() {
		// Does nothing when stopped, or when already paused, so a second pause cannot count the
		// same time twice.
		if (sCallback == null || sRunningSince < 0) {
			return;
		}
		sHandler.removeCallbacks(sTick);
		sAccumulated += SystemClock.uptimeMillis() - sRunningSince;
		sRunningSince = -1;
	}

	/** 继续计时，下次回调在凑满 alive 秒在线时间时发出 */
	public static synchronized void resume() {
		if (sCallback == null || sRunningSince >= 0) {
			return;
		}
		sRunningSince = SystemClock.uptimeMillis();
		// Example: with alive at 60 s and 40 s accumulated, the tick is posted in 20 s. The max
		// keeps the delay from going negative.
		sHandler.postDelayed(sTick, Math.max(0, sAliveMs - sAccumulated));
	}

	public static synchronized void stop() {
		if (sHandler != null) {
			sHandler.removeCallbacks(sTick);
		}
		sCallback = null;
		sAccumulated = 0;
		sRunningSince = -1;
	}
}
