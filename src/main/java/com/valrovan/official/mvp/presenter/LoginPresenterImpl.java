/*
 * Checks account and password locally, then hands password login or guest login to UserManager. A
 * LoginResultCallback routes success to the view and errors to a toast.
 */
package com.valrovan.official.mvp.presenter;

import android.app.Activity;
import android.widget.Toast;

import com.valrovan.official.common.i18n.Language;
import com.valrovan.official.manager.UserManager;
import com.valrovan.official.mvp.login.IndexView;
import com.valrovan.official.mvp.login.LoginPresenter;
import com.valrovan.official.vo.UserBean;
import com.valrovan.sdk.util.TextUtil;

/**
 * 登录：成功交给界面的 onLoginSuccess，失败或空输入弹出提示。
 * 可在界面的构造函数里创建，用到界面时它已启动。
 */
public class LoginPresenterImpl implements LoginPresenter {
	private final Activity mActivity;
	private final IndexView mView;

	public LoginPresenterImpl(Activity activity, IndexView view) {
		mActivity = activity;
		mView = view;
	}

	@Override
	public void login(UserBean userBean) {
		// userBean must be non-null. An empty account is reported before an empty password, and no
		// request is made in either case.
		if (TextUtil.isEmpty(userBean.getAccount())) {
			showError(Language.accountEmptyMessage);
		} else if (TextUtil.isEmpty(userBean.getPassword())) {
			showError(Language.passwordEmptyMessage);
		} else {
			UserManager.getInstance(mActivity).login(mActivity, userBean, new LoginResultCallback(this));
		}
	}

	@Override
	public void guestLogin() {
		// Guest login takes no input, so there is nothing to check first.
		UserManager.getInstance(mActivity).guestLogin(mActivity, new LoginResultCallback(this));
	}

	void onLoginSuccess(UserBean userBean) {
		mView.onLoginSuccess(userBean);
	}

	void showError(String message) {
		Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
	}
}
