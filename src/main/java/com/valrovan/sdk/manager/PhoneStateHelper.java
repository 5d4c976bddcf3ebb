/*
 * Collects the operator, SIM operator, phone type, network type and device id from
 * TelephonyManager into an ordered map. The map is only written to the debug log, and nothing is
 * stored or returned. InitManager.start calls this only after confirming the permission is
 * granted.
 */
package com.valrovan.sdk.manager;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 读取 READ_PHONE_STATE 权限允许的手机状态（运营商、SIM、网络类型、设备号）。
 */
public class PhoneStateHelper {
	private static final String TAG = "PhoneStateHelper";
	private static PhoneStateHelper sInstance;

	public static synchronized PhoneStateHelper getInstance(Activity activity) {
		if (sInstance == null) {
			sInstance = new PhoneStateHelper();
		}
		return sInstance;
	}

	public void readPhoneState(Activity activity) {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// Null when the system returns no telephony service. Nothing is logged in that case.
		if (tm == null) {
			return;
		}
		Map<String, String> state = new LinkedHashMap<>();
		state.put("operator", tm.getNetworkOperatorName());
		state.put("sim_operator", tm.getSimOperator());
		state.put("phone_type", String.valueOf(tm.getPhoneType()));
		// Only these two reads are guarded. A SecurityException here still logs the three earlier
		// entries, and also network_type if only the device id failed.
		try {
			state.put("network_type", String.valueOf(tm.getNetworkType()));
			state.put("device_id", tm.getDeviceId());
		} catch (SecurityException e) {
			// 新系统上设备号需要特权，读不到时留空
			Log.w(TAG, "readPhoneState: " + e.getMessage());
		}
		Log.d(TAG, "phone state " + state);
	}
}
