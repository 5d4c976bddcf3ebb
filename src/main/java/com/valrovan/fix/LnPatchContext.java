package com.valrovan.fix;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

/**
 * 热更新上下文：当前补丁的版本、代码路径与资源。本包不带补丁，版本为 "base"，
 * 包名、代码路径与资源都是应用自身的。
 */
public class LnPatchContext {
	public static String getVersion() {
		return "base";
	}

	public static boolean hasPatch() {
		return false;
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getCodePath(Context context) {
		// sourceDir is the path of the installed APK.
		return context.getApplicationInfo().sourceDir;
	}

	/**
	 * 基础 Context 的资源。CompatApplication.getResources 会调到这里，所以不能再回调 context 自己的
	 * getResources。
	 */
	public static Resources getResources(Context context) {
		// Unwraps only one level: a ContextWrapper's base context is used, and any other context
		// is used as it is.
		Context base = context instanceof ContextWrapper ? ((ContextWrapper) context).getBaseContext() : context;
		return base.getResources();
	}
}
