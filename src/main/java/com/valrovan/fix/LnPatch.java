package com.valrovan.fix;

import android.app.Application;
import android.util.Log;

/**
 * 热更新安装入口（attachBaseContext 中、MultiDex 之后调用）。本包不带补丁：install 记下没有补丁，
 * 此后 LnPatchContext 给出 "base" 版本和应用自身的代码与资源。
 */
public class LnPatch {
	private static final String TAG = "ln-LnPatch";

	public static void install(Application application) {
		LnPatchContext.sVersion = LnPatchContext.BASE_VERSION;
		LnPatchContext.sHasPatch = false;
		Log.i(TAG, "no patch for " + application.getPackageName() + ", version " + LnPatchContext.getVersion());
	}
}
