/*
 * Operations the forgot-password screen invokes: set up, request a code for an account, and reset
 * with that code.
 */
package com.valrovan.official.mvp.forget;

/**
 * 忘记密码：发送验证码、重置密码。
 */
public interface ForgetPasswordPresenter {
	void init();

	void requestCode(String account);

	void resetPassword(String account, String code, String newPassword);
}
