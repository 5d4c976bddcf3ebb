/*
 * Remembers the account and new password given to resetPassword, so that on success the presenter
 * can ask the view to log in with them. The returned user object is not used, and errors are
 * toasted.
 */
package com.valrovan.official.mvp.presenter;

import com.valrovan.official.callback.ResultCallback;
import com.valrovan.official.exception.OfficialException;
import com.valrovan.official.vo.UserBean;

class ResetResultCallback implements ResultCallback<UserBean> {
	final ForgetPasswordPresenterImpl presenter;
	final String account;
	final String password;

	ResetResultCallback(ForgetPasswordPresenterImpl presenter, String account, String password) {
		this.presenter = presenter;
		this.account = account;
		this.password = password;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onSuccess(UserBean object) {
		presenter.onReset(account, password);
	}

	@Override
	public void onError(OfficialException e) {
		presenter.showError(e.getMessage());
	}
}
