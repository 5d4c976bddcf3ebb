/*
 * Drives the forgot-password screen. requestCode disables the send button and asks UserManager for
 * a code with purpose "reset". On success, CodeResultCallback starts a countdown that this object
 * runs itself as a Runnable on the main looper. resetPassword checks all three fields, and on
 * success ResetResultCallback hands back the account and new password so the view can log in with
 * them. Errors appear as short toasts.
 */
package com.valrovan.official.mvp.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.valrovan.official.common.i18n.Language;
import com.valrovan.official.manager.UserManager;
import com.valrovan.official.mvp.forget.ForgetPasswordPresenter;
import com.valrovan.official.mvp.forget.ForgetPasswordView;
import com.valrovan.sdk.util.TextUtil;

/**
 * 忘记密码：向账号绑定的手机发验证码（之后 60 秒倒计时），验证码正确则重置密码并用新密码登录。
 */
public class ForgetPasswordPresenterImpl implements ForgetPasswordPresenter, Runnable {
	static final int COUNTDOWN_SECONDS = 60;
	private final Activity mActivity;
	private final ForgetPasswordView mView;
	/**
	 * Bound to the main looper so that countdown ticks touch the view on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Seconds left on the countdown; startCountdown sets it and run counts it down.
	 */
	private int mSeconds;

	public ForgetPasswordPresenterImpl(Activity activity, ForgetPasswordView view) {
		mActivity = activity;
		mView = view;
	}

	@Override
	public void init() {
		mView.enableSendCode();
	}

	@Override
	public void requestCode(String account) {
		if (TextUtil.isEmpty(account)) {
			showError(Language.accountEmptyMessage);
			return;
		}
		// The button is disabled before the request is sent; it comes back either through
		// onCodeFailed or when the countdown ends.
		mView.disableSendCode();
		UserManager.getInstance(mActivity).sendCode(mActivity, account, "reset", new CodeResultCallback(this));
	}

	@Override
	public void resetPassword(String account, String code, String newPassword) {
		if (TextUtil.isEmpty(account)) {
			showError(Language.accountEmptyMessage);
		} else if (TextUtil.isEmpty(code)) {
			showError(Language.codeEmptyMessage);
		} else if (TextUtil.isEmpty(newPassword)) {
			showError(Language.passwordEmptyMessage);
		} else {
			UserManager.getInstance(mActivity).resetPassword(mActivity, account, code, newPassword,
					new ResetResultCallback(this, account, newPassword));
		}
	}

	void startCountdown() {
		mSeconds = COUNTDOWN_SECONDS;
		mView.showCountdown(mSeconds);
		mHandler.postDelayed(this, 1000);
	}

	void onCodeFailed(String message) {
		showError(message);
		mView.enableSendCode();
	}

	void onReset(String account, String password) {
		mView.onLoginRequest(account, password);
	}

	@Override
	public void run() {
		// Each tick decrements first. Starting at 60, the view shows 59 down to 1, and the tick
		// that reaches 0 re-enables sending instead of posting again, about 60 seconds after
		// startCountdown.
		mSeconds--;
		if (mSeconds > 0) {
			mView.showCountdown(mSeconds);
			mHandler.postDelayed(this, 1000);
		} else {
			mView.enableSendCode();
		}
	}

	void showError(String message) {
		Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
	}
}
