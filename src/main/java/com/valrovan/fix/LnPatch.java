/*
 * A single static install call that writes one info line with the package name and the version
 * from LnPatchContext, and changes nothing else.
 */
package com.valrovan.fix;

import android.app.Application;
import android.util.Log;

/**
 * 热更新安装入口（attachBaseContext 中、MultiDex 之后调用）。本包不带补丁：install 只记日志，
 * LnPatchContext 给出 "base" 版本和应用自身的代码与资源。
 */
public class LnPatch {
	private static final String TAG = "ln-LnPatch";

	public static void install(Application application) {
		Log.i(TAG, "no patch for " + application.getPackageName() + ", version " + LnPatchContext.getVersion());
	}
}
