/*
 * Adapts the network task's callbacks to CertPresenter. Success passes cert_msg and
 * is_allow_online from the response data, failure passes the error's message, and onStart does
 * nothing.
 */
package com.valrovan.official.mvp.presenter;

import com.valrovan.official.dto.CertResponse;
import com.valrovan.sdk.common.LoginListener;
import com.valrovan.sdk.exception.SdkError;

class CertResponseListener implements LoginListener<CertResponse> {
	final CertPresenter presenter;

	CertResponseListener(CertPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onSuccess(CertResponse response) {
		presenter.onCertSuccess(response.data.cert_msg, response.data.is_allow_online);
	}

	@Override
	public void onFailure(SdkError error) {
		presenter.onCertFailed(error.getMessage());
	}
}
