/*
 * Screen callbacks for the send-code button state, the countdown, and logging in after a reset.
 */
package com.valrovan.official.mvp.forget;

/**
 * 忘记密码界面。
 */
public interface ForgetPasswordView {
	void disableSendCode();

	void showCountdown(int second);

	void enableSendCode();

	void onLoginRequest(String account, String password);
}
