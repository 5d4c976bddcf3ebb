/*
 * Process-wide static settings and state, read and written directly with no locking. isInitialized
 * only tests initResult for null, so it turns true as soon as that response is assigned.
 */
package com.valrovan.sdk.common;

import android.app.Activity;

import com.valrovan.sdk.vo.InitResult;

/**
 * 融合 SDK 的全局配置与运行状态。
 */
public class Config {
	public static String host;
	public static String language;
	public static String channel;
	public static String source;
	public static String fusionAppKey;
	public static String fusionAppId;
	public static String fusionVer;
	public static String fusionAdVer;
	public static String verGame;
	public static String verFusion;
	public static String verOfficial;
	public static String verPush;
	public static String verChannel;
	public static String packageDateTime;
	public static String patchDateTime;
	public static String sourceMd5;

	public static Activity currentActivity;
	/** 融合初始化的应答，初始化前为 null */
	public static InitResult initResult;
	/** 融合登录的会话，登出时清空 */
	public static String session;
	/** 下单时带给服务器的附加信息 */
	public static String orderExtra;
	public static String currentAccount;
	public static String certMsg;
	public static long certExpireTime;

	public static boolean isInitialized() {
		return initResult != null;
	}

	public static void attach(Activity activity) {
		currentActivity = activity;
	}

	public static void detach(Activity activity) {
		// Identity check so that a late detach from an old Activity does not clear a newer one.
		// For example, A attaches, B attaches, then A detaches: B stays current.
		if (currentActivity == activity) {
			currentActivity = null;
		}
	}
}
