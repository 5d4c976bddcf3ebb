// Plain stand-in for the ad-tracking service's ActionUtils event helpers. It sends nothing
// anywhere: it only logs, under the tag "GDTAction", each event and its arguments.
package com.qq.gdt.action;

import android.util.Log;

public class ActionUtils {

	public static void onLogin(String method, boolean success) {
		Log.i(GDTAction.TAG, "onLogin " + method + " " + success);
	}

	public static void onRegister(String method, boolean success) {
		Log.i(GDTAction.TAG, "onRegister " + method + " " + success);
	}

	public static void onCheckout(String type, String name, String id, int num, boolean virtual,
			String channel, String currency, boolean success) {
		Log.i(GDTAction.TAG, "onCheckout " + type + " " + name + " " + id + " " + num + " " + virtual
				+ " " + channel + " " + currency + " " + success);
	}

	public static void onPurchase(String type, String name, String id, int num, String channel,
			String currency, int value, boolean success) {
		Log.i(GDTAction.TAG, "onPurchase " + type + " " + name + " " + id + " " + num + " " + channel
				+ " " + currency + " " + value + " " + success);
	}
}
