/*
 * Forwards the raw BaseResponse as an Object result, and accepts the null callback that logout
 * passes.
 */
package com.valrovan.official.manager;

import com.valrovan.official.callback.ResultCallback;
import com.valrovan.sdk.dto.BaseResponse;

/**
 * 应答没有要处理的数据（验证码、登出、角色上报）：成功时把应答交给回调。
 */
class PlainResponseListener extends ResponseListener<BaseResponse, Object> {

	PlainResponseListener(ResultCallback<Object> callback) {
		super(callback);
	}

	@Override
	public void onSuccess(BaseResponse response) {
		if (callback != null)
			callback.onSuccess(response);
	}
}
