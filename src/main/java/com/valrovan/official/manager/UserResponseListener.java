/*
 * Ties a user reply to the sign-in steps. With signIn true, UserManager.onLoginSuccess runs with
 * the register flag before the caller's callback, so currentUser and the records are already
 * updated when the callback fires. With signIn false, as for a password reset, only the callback
 * sees response.data.
 */
package com.valrovan.official.manager;

import android.app.Activity;

import com.valrovan.official.callback.ResultCallback;
import com.valrovan.official.dto.UserResponse;
import com.valrovan.official.vo.UserBean;

/**
 * USER 应答：signIn 时先完成登录（记录、当前用户、登录回调），再通知回调。
 */
class UserResponseListener extends ResponseListener<UserResponse, UserBean> {
	final Activity activity;
	final boolean signIn;
	final boolean register;

	UserResponseListener(Activity activity, ResultCallback<UserBean> callback, boolean signIn, boolean register) {
		super(callback);
		this.activity = activity;
		this.signIn = signIn;
		this.register = register;
	}

	@Override
	public void onSuccess(UserResponse response) {
		if (signIn)
			UserManager.getInstance(activity).onLoginSuccess(activity, response.data, register);
		if (callback != null)
			callback.onSuccess(response.data);
	}
}
