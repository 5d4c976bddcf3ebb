/*
 * Holds one user listener, one register listener and one charge listener in static fields and
 * relays events to them. The set methods replace any earlier listener. Each notification method
 * drops its event silently when no listener of that kind is set, so events raised before
 * registration are lost, not queued. Init and exit listeners are only declared here and are passed
 * directly to calls instead.
 */
package com.valrovan.official.open;

import com.valrovan.official.vo.PayResult;

import org.json.JSONObject;

/**
 * 官方 SDK 回调的存放处与通知入口。
 */
public class CallbackHelper {
	/**
	 * Static, so a single listener serves the whole process; setting null stops these
	 * notifications.
	 */
	private static OnUserListener sUserListener;
	private static OnRegisterListener sRegisterListener;
	private static OnChargeListener sChargeListener;

	public interface OnInitListener {
		void onSuccess();

		void onFailure(int code, String msg);
	}

	public interface OnUserListener {
		void onLogout();

		void onLoginSuccess(String account, String unionUid, String token);

		void onLoginFailure(int code, String msg);
	}

	public interface OnExitListener {
		void onGameExit();

		void onChannelExit();
	}

	public interface OnChargeListener {
		void onSuccess(PayResult result);

		void onFailure(int code, String msg);
	}

	public interface OnRegisterListener {
		void onRegister(String userId, JSONObject attrs);
	}

	public static void setOnUserListener(OnUserListener listener) {
		sUserListener = listener;
	}

	public static void setOnRegister(OnRegisterListener listener) {
		sRegisterListener = listener;
	}

	public static void setOnChargeListener(OnChargeListener listener) {
		sChargeListener = listener;
	}

	public static void onLoginSuccess(String account, String unionUid, String token) {
		if (sUserListener != null)
			sUserListener.onLoginSuccess(account, unionUid, token);
	}

	public static void onLoginFailure(int code, String msg) {
		if (sUserListener != null)
			sUserListener.onLoginFailure(code, msg);
	}

	public static void onLogoutSuccess() {
		if (sUserListener != null)
			sUserListener.onLogout();
	}

	/**
	 * attrs is passed by reference, so the listener sees the same JSONObject the caller built.
	 */
	public static void onRegister(String userId, JSONObject attrs) {
		if (sRegisterListener != null)
			sRegisterListener.onRegister(userId, attrs);
	}

	public static void onChargeSuccess(PayResult result) {
		if (sChargeListener != null)
			sChargeListener.onSuccess(result);
	}

	public static void onChargeFailure(int code, String msg) {
		if (sChargeListener != null)
			sChargeListener.onFailure(code, msg);
	}
}
