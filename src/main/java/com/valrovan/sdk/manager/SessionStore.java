/*
 * Singleton sink for login, logout, role, payment and lifecycle events. Every method only writes a
 * debug log line, and no state is kept. CallbackHandler feeds it logins and logouts using
 * Config.currentActivity. release drops the singleton so the next getInstance builds a fresh one,
 * but only if this object is still the current instance.
 */
package com.valrovan.sdk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONObject;

import java.util.Properties;

/**
 * 接收回调报告的会话事件（登录、登出、角色、支付）与门面转来的生命周期调用，记入日志。
 */
public class SessionStore {
	private static final String TAG = "SessionStore";
	private static SessionStore sInstance;

	/**
	 * The Context is never used, so every caller, even one passing null, gets the same instance.
	 */
	public static synchronized SessionStore getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new SessionStore();
		}
		return sInstance;
	}

	public void init(Activity activity, Properties props) {
		// props must not be null. A missing ln_channel key logs as null.
		Log.d(TAG, "init channel=" + props.getProperty("ln_channel"));
	}

	public void onLogin(Activity activity, String account) {
		Log.d(TAG, "onLogin " + account);
	}

	public void onLogout(Activity activity, String account) {
		Log.d(TAG, "onLogout " + account);
	}

	/** {event, roleid, level, server_id, roleCreateTime, ext} */
	public void onRoleEvent(Activity activity, JSONObject role) {
		Log.d(TAG, "onRoleEvent " + role);
	}

	/** {order_id, amount} */
	public void onPay(Activity activity, JSONObject payment) {
		Log.d(TAG, "onPay " + payment);
	}

	public void invokeMethod(Activity activity, String methodName, String params) {
		Log.d(TAG, "invokeMethod " + methodName + " " + params);
	}

	public void onCreate(Activity activity) {
		Log.d(TAG, "onCreate " + activity);
	}

	public void onStart(Activity activity) {
		Log.d(TAG, "onStart " + activity);
	}

	public void onRestart(Activity activity) {
		Log.d(TAG, "onRestart " + activity);
	}

	public void onResume(Activity activity) {
		Log.d(TAG, "onResume " + activity);
	}

	public void onPause(Activity activity) {
		Log.d(TAG, "onPause " + activity);
	}

	public void onStop(Activity activity) {
		Log.d(TAG, "onStop " + activity);
	}

	public void onDestroy(Activity activity) {
		Log.d(TAG, "onDestroy " + activity);
	}

	/** 游戏 Activity 销毁后丢弃本会话，下次 getInstance 重新开始 */
	public void release(Activity activity) {
		// Locks the class object, which is the same monitor the static synchronized getInstance
		// uses, so release and getInstance never interleave.
		synchronized (SessionStore.class) {
			// A stale instance calling release after a newer one was created leaves the newer one
			// in place.
			if (sInstance == this) {
				sInstance = null;
			}
		}
	}

	public void onNewIntent(Intent intent) {
		Log.d(TAG, "onNewIntent " + intent);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the two codes are logged, not the Intent data.
		Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.d(TAG, "onRequestPermissionsResult " + requestCode);
	}
}
