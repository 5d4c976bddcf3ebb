/*
 * Broadcast receiver that reacts only to the UNITY_NOTIFRECEIVE action. It starts the app's launch
 * activity in a new task.
 */
package com.valrovan.sdk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 点击本地通知（UNITY_NOTIFRECEIVE）时打开应用的启动界面。
 */
public class NotifivationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (!"UNITY_NOTIFRECEIVE".equals(intent.getAction())) {
			return;
		}
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Null when the package has no launcher activity, in which case the broadcast is ignored.
		if (launch == null) {
			return;
		}
		// NEW_TASK is required to start an activity from a receiver's context.
		// RESET_TASK_IF_NEEDED returns an existing task to its launch state.
		launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		context.startActivity(launch);
	}
}
