/*
 * Base for the manager listeners: every method accepts a null callback, and subclasses add only
 * onSuccess. A failure's SdkError code and message are wrapped unchanged in an OfficialException.
 */
package com.valrovan.official.manager;

import com.valrovan.official.callback.ResultCallback;
import com.valrovan.official.exception.OfficialException;
import com.valrovan.sdk.common.LoginListener;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.exception.SdkError;

/**
 * 把 OkHttpAsyncTask 的结果转给 ResultCallback；失败时错误码与信息原样变成 OfficialException。
 */
abstract class ResponseListener<T extends BaseResponse, R> implements LoginListener<T> {
	final ResultCallback<R> callback;

	ResponseListener(ResultCallback<R> callback) {
		this.callback = callback;
	}

	@Override
	public void onStart() {
		if (callback != null)
			callback.onStart();
	}

	@Override
	public void onFailure(SdkError error) {
		if (callback != null)
			callback.onError(new OfficialException(error.getCode(), error.getMessage()));
	}
}
