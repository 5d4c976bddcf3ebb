/*
 * Callbacks through which CertPresenter drives the verification screen's progress dialog, error
 * display and outcome.
 */
package com.valrovan.official.mvp.cert;

/**
 * 实名认证界面。
 */
public interface CertView {
	void quit();

	void showProgressDialog();

	void hideProgressDialog();

	void showError(String error);

	void onCertSuccess(String msg, boolean forceCert, boolean allowOnline, String message);
}
