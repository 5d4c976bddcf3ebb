/*
 * Generic start, success and failure callback for network tasks; certification uses it as well as
 * login.
 */
package com.valrovan.sdk.common;

import com.valrovan.sdk.exception.SdkError;

/**
 * 异步请求的回调：开始、成功、失败。
 */
public interface LoginListener<T> {
	void onStart();

	void onSuccess(T t);

	void onFailure(SdkError error);
}
