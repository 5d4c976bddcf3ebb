/*
 * Receives the three stages of an async call; ResponseListener forwards start, success and wrapped
 * errors here.
 */
package com.valrovan.official.callback;

import com.valrovan.official.exception.OfficialException;

/**
 * 官方 SDK 异步操作的回调：开始、成功、失败。
 */
public interface ResultCallback<T> {
	void onStart();

	void onSuccess(T object);

	void onError(OfficialException e);
}
