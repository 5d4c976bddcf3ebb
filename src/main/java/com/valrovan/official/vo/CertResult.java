/*
 * One static slot holds whoever is waiting for the verification screen to close. certClose takes
 * the callback and clears the slot, so each registration is notified at most once.
 */
package com.valrovan.official.vo;

/**
 * 实名认证界面关闭时通知等待它的一方（防沉迷、实名后充值）。
 */
public class CertResult {
	private static CertCallback sCertCallback;

	public interface CertCallback {
		void onClose(boolean isCert, boolean isCancel, boolean isAllowOnline, String certMsg);
	}

	public static void setCertCallback(CertCallback callback) {
		sCertCallback = callback;
	}

	/**
	 * 每次认证只通知一次：回调交出后即清空。
	 */
	public static void certClose(boolean isCert, boolean isForce, boolean isAllowOnline, String message) {
		CertCallback callback = sCertCallback;
		sCertCallback = null;
		if (callback != null) {
			// isCancel is always the negation of isCert, so any close without verification reaches
			// the callback as a cancel.
			callback.onClose(isCert, !isCert, isAllowOnline, message);
		}
	}
}
