/*
 * Receives the signed-in user when a login presenter succeeds.
 */
package com.valrovan.official.mvp.login;

import com.valrovan.official.vo.UserBean;

/**
 * 能完成登录的界面。
 */
public interface IndexView {
	void onLoginSuccess(UserBean userBean);
}
