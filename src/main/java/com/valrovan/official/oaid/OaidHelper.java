/*
 * Starts the device identifier SDK with this object as its listener. The result goes to
 * OaidListener as a support flag, the OAID, and the OAID's length as text.
 */
package com.valrovan.official.oaid;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * 向设备标识服务查询 OAID，结果交给 OaidListener。
 */
public class OaidHelper implements IIdentifierListener {

	private static final String TAG = "ln-OaidHelper";

	private final OaidListener mListener;

	public OaidHelper(OaidListener listener) {
		mListener = listener;
	}

	public void getDeviceIds(Context context) {
		int code = MdidSdkHelper.InitSdk(context, true, this);
		Log.d(TAG, "InitSdk: " + code);
		// A failed init is reported at once as unsupported, with an empty id and length "0". This
		// matches what OnSupport sends for a missing id.
		if (code != MdidSdkHelper.INIT_OK && mListener != null) {
			mListener.onIdsValid(false, "", "0");
		}
	}

	@Override
	public void OnSupport(boolean isSupport, IdSupplier supplier) {
		if (mListener == null) {
			return;
		}
		String oaid = supplier == null ? null : supplier.getOAID();
		// A missing OAID is sent as "" with length "0"; otherwise a 36-character id, for example,
		// reports "36".
		if (oaid == null) {
			oaid = "";
		}
		mListener.onIdsValid(isSupport && supplier.isSupported(), oaid, String.valueOf(oaid.length()));
	}

	public interface OaidListener {
		void onIdsValid(boolean supported, String oaid, String length);
	}
}
