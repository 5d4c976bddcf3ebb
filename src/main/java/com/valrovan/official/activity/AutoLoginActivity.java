/*
 * Shows the last saved account and schedules an auto login on a main-thread handler. The task is
 * cancelled in onDestroy and when the user switches account, so it never fires after this screen
 * is gone or replaced. The result goes through LoginResultCallback, which falls back to the
 * account login screen when the login fails.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.common.OfficialConfig;
import com.valrovan.official.manager.UserManager;
import com.valrovan.official.vo.UserBean;

/**
 * 自动登录：显示上次登录的账号，login_sec 秒后用保存的令牌登录；其间可切换账号。
 */
public class AutoLoginActivity extends BaseActivity {

	TextView mAccountText;
	TextView mSwitchText;
	UserBean mUser;
	/**
	 * Bound to the main looper, so the delayed login runs on the UI thread.
	 */
	final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * One task instance, created with the activity, so removeCallbacks can find and cancel exactly
	 * what was posted.
	 */
	final Runnable mAutoLoginTask = new AutoLoginTask(this);

	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, AutoLoginActivity.class));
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
		setContentView(layout("ln4_auto_login"));

		mAccountText = (TextView) findViewById(id("ln4_auto_login_account_txt"));
		mSwitchText = (TextView) findViewById(id("ln4_auto_login_switch_txt"));
		mSwitchText.setOnClickListener(new AutoLoginSwitchListener(this));

		mUser = UserManager.getInstance(this).getLastUser(this);
		mAccountText.setText(String.format(string("ln4_auto_login_message"), mUser.getAccount()));
		// 未初始化时没有 initConfig，立即登录
		int seconds = OfficialConfig.initConfig == null ? 0 : OfficialConfig.initConfig.login_sec;
		// The seconds are widened to long before multiplying; login_sec 3 gives a 3000 ms delay,
		// and 0 runs the login on the next pass of the looper.
		mHandler.postDelayed(mAutoLoginTask, seconds * 1000L);
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(mAutoLoginTask);
		super.onDestroy();
	}

	/** 切换账号：取消自动登录，转到账号登录 */
	void switchAccount() {
		// Cancelled first, so a pending login cannot run while the account login screen is
		// opening.
		mHandler.removeCallbacks(mAutoLoginTask);
		LoginActivity.start(this);
		finish();
	}
}

class AutoLoginTask implements Runnable {
	final AutoLoginActivity activity;

	AutoLoginTask(AutoLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// The true flag makes a failed auto login open LoginActivity and close this screen.
		UserManager.getInstance(activity).autoLogin(activity, activity.mUser, new LoginResultCallback(activity, true));
	}
}

class AutoLoginSwitchListener implements View.OnClickListener {
	final AutoLoginActivity activity;

	AutoLoginSwitchListener(AutoLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.switchAccount();
	}
}
