/*
 * Entry points a login screen calls for password login or guest login.
 */
package com.valrovan.official.mvp.login;

import com.valrovan.official.vo.UserBean;

/**
 * 账号登录与游客登录。
 */
public interface LoginPresenter {
	void login(UserBean userBean);

	void guestLogin();
}
