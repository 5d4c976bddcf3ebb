package com.valrovan.sdk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 保存回调报告的会话信息（当前账号、角色、支付记录），并接收门面转来的生命周期调用。
 */
public class SessionStore {
	private static final String TAG = "SessionStore";
	private static SessionStore sInstance;

	/** 渠道设置（channel.properties 与版本信息） */
	private Properties mProps = new Properties();
	private String mAccount;
	private JSONObject mRole;
	private final List<JSONObject> mPayments = new ArrayList<>();

	public static synchronized SessionStore getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new SessionStore();
		}
		return sInstance;
	}

	public void init(Activity activity, Properties props) {
		mProps = props;
		Log.d(TAG, "init channel=" + props.getProperty("ln_channel"));
	}

	public Properties getProps() {
		return mProps;
	}

	public String getAccount() {
		return mAccount;
	}

	public JSONObject getRole() {
		return mRole;
	}

	public List<JSONObject> getPayments() {
		return mPayments;
	}

	public void onLogin(Activity activity, String userId) {
		mAccount = userId;
	}

	/** 只登出当前账号；角色随账号一起清除 */
	public void onLogout(Activity activity, String account) {
		if (account != null && account.equals(mAccount)) {
			mAccount = null;
			mRole = null;
		}
	}

	/** {event, roleid, level, server_id, roleCreateTime, ext} */
	public void onRoleEvent(Activity activity, JSONObject role) {
		mRole = role;
	}

	/** {order_id, amount} */
	public void onPay(Activity activity, JSONObject payment) {
		mPayments.add(payment);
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

	/** 游戏 Activity 销毁后丢弃整个会话，下次 getInstance 重新开始 */
	public void release(Activity activity) {
		synchronized (SessionStore.class) {
			if (sInstance == this) {
				sInstance = null;
			}
		}
		mAccount = null;
		mRole = null;
		mPayments.clear();
	}

	public void onNewIntent(Intent intent) {
		Log.d(TAG, "onNewIntent " + intent);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.d(TAG, "onRequestPermissionsResult " + requestCode);
	}
}
