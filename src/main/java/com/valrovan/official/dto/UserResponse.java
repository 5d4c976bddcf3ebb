/*
 * data is the user passed to onLoginSuccess and then to the caller's callback.
 */
package com.valrovan.official.dto;

import com.valrovan.official.vo.UserBean;
import com.valrovan.sdk.dto.BaseResponse;

/**
 * 注册、登录、游客登录、自动登录与重置密码的应答。
 */
public class UserResponse extends BaseResponse {
	public UserBean data;
}
