/*
 * Account login screen. It fills the form from saved login records, sends the account and password
 * to LoginPresenterImpl, and closes after the real-name check on success. One LoginClickListener
 * serves every clickable view, telling them apart by tag or by identity. LoginResultCallback is
 * the shared result handler for login flows; its flag decides whether a failure falls back to this
 * screen.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.callback.ResultCallback;
import com.valrovan.official.exception.OfficialException;
import com.valrovan.official.manager.UserManager;
import com.valrovan.official.mvp.login.IndexView;
import com.valrovan.official.mvp.presenter.LoginPresenterImpl;
import com.valrovan.official.vo.UserBean;

/**
 * 账号登录：账号、密码，可从保存的登录记录中选择，另有忘记密码与手机注册入口。
 */
public class LoginActivity extends BaseActivity implements IndexView {

	EditText mAccountEdit;
	EditText mPasswordEdit;
	CheckBox mRecordCheck;
	LinearLayout mRecordLayout;
	Button mSubmitButton;
	TextView mForgetText;
	TextView mRegistText;

	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, LoginActivity.class));
	}

	/** 退出登录界面即取消登录，和首页一样报告给游戏 */
	@Override
	public void onBackPressed() {
		CallbackHelper.onLoginFailure(-102, string("ln4_index_cancel"));
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout("ln4_login"));

		LoginClickListener listener = new LoginClickListener(this);
		mAccountEdit = (EditText) findViewById(id("ln4_login_accout_edt"));
		mPasswordEdit = (EditText) findViewById(id("ln4_login_psw_edt"));
		mRecordCheck = (CheckBox) findViewById(id("ln4_login_account_chk"));
		mRecordLayout = (LinearLayout) findViewById(id("ln4_login_record_layout"));
		mSubmitButton = (Button) findViewById(id("ln4_login_submit_btn"));
		mForgetText = (TextView) findViewById(id("ln4_login_forget_psw_txt"));
		mRegistText = (TextView) findViewById(id("ln4_login_regist_txt"));
		mRecordCheck.setOnClickListener(listener);
		mSubmitButton.setOnClickListener(listener);
		mForgetText.setOnClickListener(listener);
		mRegistText.setOnClickListener(listener);

		// 登录记录：每条一行，点选后填入账号密码
		for (UserBean record : UserManager.getInstance(this).getLoginRecords(this)) {
			// Rows are inflated without attaching and then added explicitly. Each row carries its
			// UserBean as a tag, so the shared listener can tell it from the other views.
			View row = getLayoutInflater().inflate(layout("ln4_login_record_row"), mRecordLayout, false);
			((TextView) row.findViewById(id("ln4_login_record_txt"))).setText(record.getAccount());
			row.setTag(record);
			row.setOnClickListener(listener);
			mRecordLayout.addView(row);
		}
		// With a saved record, the form is prefilled with the last user; without one, the record
		// toggle is hidden because its list is empty.
		if (UserManager.getInstance(this).hasLoginRecord(this)) {
			pickRecord(UserManager.getInstance(this).getLastUser(this));
		} else {
			mRecordCheck.setVisibility(View.GONE);
		}
	}

	void pickRecord(UserBean record) {
		mAccountEdit.setText(record.getAccount());
		mPasswordEdit.setText(record.getPassword());
		// After a pick the toggle is unchecked and the list hidden, keeping the two in step.
		mRecordCheck.setChecked(false);
		mRecordLayout.setVisibility(View.GONE);
	}

	void submit() {
		UserBean user = new UserBean();
		// Only the account is trimmed; the password is sent exactly as typed, including spaces.
		user.setAccount(mAccountEdit.getText().toString().trim());
		user.setPassword(mPasswordEdit.getText().toString());
		// A new presenter is made per submit, with this screen as its view, so a successful result
		// arrives in onLoginSuccess.
		new LoginPresenterImpl(this, this).login(user);
	}

	@Override
	public void onLoginSuccess(UserBean userBean) {
		checkCert(userBean);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 找回密码后已登录，本界面一并关闭
		if (requestCode == ForgetPasswordActivity.REQUEST_CODE && resultCode == ForgetPasswordActivity.RESULT_SUCCESS) {
			finish();
		}
	}
}

class LoginClickListener implements View.OnClickListener {
	final LoginActivity activity;

	LoginClickListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Record rows are recognised first by their tag; the other views are compared by identity
		// with the activity's fields.
		if (v.getTag() instanceof UserBean) {
			activity.pickRecord((UserBean) v.getTag());
		} else if (v == activity.mRecordCheck) {
			// The record list follows the checkbox: visible when it is checked, hidden otherwise.
			activity.mRecordLayout.setVisibility(activity.mRecordCheck.isChecked() ? View.VISIBLE : View.GONE);
		} else if (v == activity.mSubmitButton) {
			activity.submit();
		} else if (v == activity.mForgetText) {
			ForgetPasswordActivity.start(activity);
		} else if (v == activity.mRegistText) {
			MobileRegistActivity.start(activity);
			// Registration replaces this screen instead of stacking on top of it.
			activity.finish();
		}
	}
}

/**
 * 登录、注册、自动登录的结果：成功时检查实名并关闭界面；失败时提示服务器的原因，
 * 自动登录失败再转到账号登录。
 */
class LoginResultCallback implements ResultCallback<UserBean> {
	final BaseActivity activity;
	/**
	 * When true, an error also opens LoginActivity and closes the current screen; when false, the
	 * user stays where they are.
	 */
	final boolean toLoginOnError;

	LoginResultCallback(BaseActivity activity, boolean toLoginOnError) {
		this.activity = activity;
		this.toLoginOnError = toLoginOnError;
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onSuccess(UserBean user) {
		BaseActivity.checkCert(user);
		activity.finish();
	}

	@Override
	public void onError(OfficialException e) {
		// The exception's message is shown as a short toast before any fallback.
		Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
		if (toLoginOnError) {
			LoginActivity.start(activity);
			activity.finish();
		}
	}
}
