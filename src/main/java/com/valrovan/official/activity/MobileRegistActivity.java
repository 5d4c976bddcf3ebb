/*
 * Collects a phone number, SMS code and password, asks UserManager to send a "register" code, and
 * then registers the user, which also signs them in. Both buttons share one
 * MobileRegistClickListener that calls back into requestCode or submit. SendCodeCallback starts a
 * 60-second countdown on success, or re-enables the code button on error. The code button stays
 * disabled from the request until that error callback or the countdown's onFinish. onDestroy
 * cancels any running timer, and leaving with back reports a cancelled login.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.callback.ResultCallback;
import com.valrovan.official.exception.OfficialException;
import com.valrovan.official.manager.UserManager;
import com.valrovan.official.vo.UserBean;

/**
 * 手机注册：手机号、短信验证码、密码，注册成功即登录。
 */
public class MobileRegistActivity extends BaseActivity {

	EditText mPhoneEdit;
	EditText mCodeEdit;
	EditText mPasswordEdit;
	Button mCodeButton;
	Button mSubmitButton;
	/**
	 * Set only by startCountdown, so it stays null if no code was ever sent; that is why onDestroy
	 * checks it before cancelling.
	 */
	CountDownTimer mCountDown;

	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, MobileRegistActivity.class));
	}

	/** 退出登录界面即取消登录，和首页一样报告给游戏 */
	@Override
	public void onBackPressed() {
		// -102 goes with the cancel message, the same code the other screens use for a user
		// cancel.
		CallbackHelper.onLoginFailure(-102, string("ln4_index_cancel"));
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout("ln4_mobile_regist"));

		MobileRegistClickListener listener = new MobileRegistClickListener(this);
		mPhoneEdit = (EditText) findViewById(id("ln4_mobile_regist_accout_edt"));
		mCodeEdit = (EditText) findViewById(id("ln4_mobile_regist_code_edt"));
		mPasswordEdit = (EditText) findViewById(id("ln4_mobile_regist_psw_edt"));
		mCodeButton = (Button) findViewById(id("ln4_mobile_regist_code_btn"));
		mSubmitButton = (Button) findViewById(id("ln4_mobile_regist_submit_btn"));
		mCodeButton.setOnClickListener(listener);
		mSubmitButton.setOnClickListener(listener);
	}

	@Override
	protected void onDestroy() {
		if (mCountDown != null) {
			mCountDown.cancel();
		}
		super.onDestroy();
	}

	void requestCode() {
		String phone = mPhoneEdit.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, string("ln4_user_mobile_null"), Toast.LENGTH_SHORT).show();
			return;
		}
		// Disabled before the request so repeated taps cannot send several codes; only
		// SendCodeCallback.onError or the countdown's onFinish enables it again.
		mCodeButton.setEnabled(false);
		UserManager.getInstance(this).sendCode(this, phone, "register", new SendCodeCallback(this));
	}

	/** 验证码已发出：60 秒后才能再次获取 */
	void startCountdown() {
		// 60000 ms in total with a tick every 1000 ms; for example, with 42500 ms left the label
		// reads "  42s  " because integer division drops the fraction.
		mCountDown = new CountDownTimer(60000L, 1000L) {
			@Override
			public void onTick(long millisUntilFinished) {
				mCodeButton.setText("  " + (millisUntilFinished / 1000L) + "s  ");
			}

			@Override
			public void onFinish() {
				mCodeButton.setText(string("ln4_mobile_regist_sms"));
				mCodeButton.setEnabled(true);
			}
		}.start();
	}

	void submit() {
		String phone = mPhoneEdit.getText().toString().trim();
		String code = mCodeEdit.getText().toString().trim();
		// Unlike phone and code, the password is not trimmed, so leading or trailing spaces stay
		// part of it.
		String password = mPasswordEdit.getText().toString();
		// Checks run in order and stop at the first empty field, so only one toast shows per tap.
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, string("ln4_user_mobile_null"), Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(code)) {
			Toast.makeText(this, string("ln4_user_authcode_invalid"), Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, string("ln4_user_psw_format"), Toast.LENGTH_SHORT).show();
		} else {
			UserBean user = new UserBean();
			user.setAccount(phone);
			user.setPassword(password);
			// UserManager.register marks the request as both sign-in and register, so on success
			// the user is saved and logged in and the register callback also fires.
			UserManager.getInstance(this).register(this, user, code, new LoginResultCallback(this, false));
		}
	}
}

class MobileRegistClickListener implements View.OnClickListener {
	final MobileRegistActivity activity;

	MobileRegistClickListener(MobileRegistActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Matches by view identity against the activity's fields, which onCreate assigns before it
		// attaches this listener.
		if (v == activity.mCodeButton) {
			activity.requestCode();
		} else if (v == activity.mSubmitButton) {
			activity.submit();
		}
	}
}

class SendCodeCallback implements ResultCallback<Object> {
	final MobileRegistActivity activity;

	SendCodeCallback(MobileRegistActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onSuccess(Object object) {
		// Success carries no data to use; the button stays disabled until the countdown finishes.
		activity.startCountdown();
	}

	@Override
	public void onError(OfficialException e) {
		Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
		// Re-enabled only here on failure, so the user can retry at once.
		activity.mCodeButton.setEnabled(true);
	}
}
