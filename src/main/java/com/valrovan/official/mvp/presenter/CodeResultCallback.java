/*
 * Reacts to the send-code request. Success starts the presenter's countdown. An error shows its
 * message and re-enables the send button through onCodeFailed.
 */
package com.valrovan.official.mvp.presenter;

import com.valrovan.official.callback.ResultCallback;
import com.valrovan.official.exception.OfficialException;

class CodeResultCallback implements ResultCallback<Object> {
	final ForgetPasswordPresenterImpl presenter;

	CodeResultCallback(ForgetPasswordPresenterImpl presenter) {
		this.presenter = presenter;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onSuccess(Object object) {
		presenter.startCountdown();
	}

	@Override
	public void onError(OfficialException e) {
		presenter.onCodeFailed(e.getMessage());
	}
}
