// Plain stand-in for the device ID service (MdidSdkHelper). It answers an OAID it makes for this
// device (a name-based UUID of the Android ID, or of the build fingerprint without one), at once
// and on the caller's thread.
package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {
	/** 成功：结果已交给监听 */
	public static final int INIT_OK = 0;
	/** 未先调用 JLibrary.InitEntry */
	public static final int INIT_ERROR_LOAD_CONFIGFILE = 1008614;

	public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
		if (JLibrary.sContext == null) {
			return INIT_ERROR_LOAD_CONFIGFILE;
		}
		String seed = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (seed == null || seed.isEmpty()) {
			seed = Build.FINGERPRINT;
		}
		final String oaid = UUID.nameUUIDFromBytes(("oaid:" + seed).getBytes()).toString();
		listener.OnSupport(true, new IdSupplier() {
			@Override
			public boolean isSupported() {
				return true;
			}

			@Override
			public String getOAID() {
				return oaid;
			}
		});
		return INIT_OK;
	}
}
