/*
 * Passes the result of InitManager to the caller's OnInitListener. On failure it hands on the
 * exception's code and message unchanged. With a null listener, the result is dropped.
 */
package com.valrovan.official.api;

import com.valrovan.official.callback.ResultCallback;
import com.valrovan.official.dto.InitializeResponse;
import com.valrovan.official.exception.OfficialException;
import com.valrovan.official.open.CallbackHelper;

class InitCallback implements ResultCallback<InitializeResponse> {
	final ApiAgent agent;
	final CallbackHelper.OnInitListener listener;

	InitCallback(ApiAgent agent, CallbackHelper.OnInitListener listener) {
		this.agent = agent;
		this.listener = listener;
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onError(OfficialException e) {
		if (null != this.listener)
			this.listener.onFailure(e.getCode(), e.getMessage());
	}

	@Override
	public void onSuccess(InitializeResponse object) {
		if (null != this.listener)
			this.listener.onSuccess();
	}
}
