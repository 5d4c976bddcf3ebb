/*
 * Two static helpers. exit finishes every activity in the task affinity and then kills the
 * process. scaleBitmap returns a filtered scaled copy.
 */
package com.valrovan.sdk.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Process;

public class AppUtil {
	/**
	 * 关闭应用的全部界面并结束进程。
	 */
	public static void exit(Activity activity) {
		activity.finishAffinity();
		// The kill follows right after finishAffinity, so the activities' onDestroy callbacks may
		// not get to run.
		Process.killProcess(Process.myPid());
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
