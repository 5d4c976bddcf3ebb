/*
 * Bridges UserManager's login result to LoginPresenterImpl. The user returned on success goes to
 * onLoginSuccess, an error's message is toasted, and onStart is ignored.
 */
package com.valrovan.official.mvp.presenter;

import com.valrovan.official.callback.ResultCallback;
import com.valrovan.official.exception.OfficialException;
import com.valrovan.official.vo.UserBean;

class LoginResultCallback implements ResultCallback<UserBean> {
	final LoginPresenterImpl presenter;

	LoginResultCallback(LoginPresenterImpl presenter) {
		this.presenter = presenter;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onSuccess(UserBean object) {
		presenter.onLoginSuccess(object);
	}

	@Override
	public void onError(OfficialException e) {
		presenter.showError(e.getMessage());
	}
}
