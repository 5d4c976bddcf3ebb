// Plain stand-in for the ad-tracking service's GDTAction entry (user-action reporting). It sends
// nothing anywhere: it only logs, under the tag "GDTAction", what the SDK hands it.
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class GDTAction {
	static final String TAG = "GDTAction";

	public static void init(Context context, String userActionSetId, String secretKey) {
		Log.i(TAG, "init " + userActionSetId + " " + secretKey);
	}

	public static void setUserUniqueId(String userId) {
		Log.i(TAG, "setUserUniqueId " + userId);
	}

	public static void logAction(String actionType, JSONObject actionParam) {
		Log.i(TAG, "logAction " + actionType + " " + actionParam);
	}
}
