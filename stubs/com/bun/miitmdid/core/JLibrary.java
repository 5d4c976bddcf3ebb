// Plain stand-in for the device ID service's loader (JLibrary). InitEntry only keeps the
// application context that MdidSdkHelper later makes this device's ID from.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
	static Context sContext;

	public static void InitEntry(Context context) {
		sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}
}
