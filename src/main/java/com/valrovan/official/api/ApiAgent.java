/*
 * ApiAgent drives the login and pay flows of the official SDK. init copies the activity and app
 * info into the static OfficialConfig and starts InitManager, which reports back through
 * InitCallback. login and pay first check flags in the server init config. If a feature is closed,
 * a notice dialog is shown whose decline reports a failure. If notice text exists, the dialog is
 * shown before the flow continues; otherwise the flow continues at once. logout sets
 * mReturnToLogin, so the next routeLogin opens the login screen instead of trying auto login.
 * updateRole keeps the role whose id goes into payments, and the activity hooks show or hide the
 * floating window.
 */
package com.valrovan.official.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valrovan.official.activity.AutoLoginActivity;
import com.valrovan.official.activity.IndexActivity;
import com.valrovan.official.activity.LoginActivity;
import com.valrovan.official.activity.NoticeDialogActivity;
import com.valrovan.official.activity.PyActivity;
import com.valrovan.official.common.OfficialConfig;
import com.valrovan.official.common.i18n.Language;
import com.valrovan.official.manager.UserManager;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.sdk.util.TextUtil;
import com.valrovan.official.vo.AppInfo;
import com.valrovan.official.vo.GameRoleBean;
import com.valrovan.official.vo.UserBean;

@SuppressLint("NewApi")
public class ApiAgent {
	/**
	 * This field is static, so it is shared by all instances and replaced by every init and login
	 * call.
	 */
	public static Activity currentActivity;
	private static final String TAG = "ApiAgent";
	private GameRoleBean role;

	/**
	 * logout sets this flag and routeLogin clears it after one use.
	 */
	private boolean mReturnToLogin = false;


	public void init(final Activity act, AppInfo info, final CallbackHelper.OnInitListener onInitListener) {

		OfficialConfig.activity = act;
		currentActivity = act;
		OfficialConfig.appInfo = info;

		OfficialConfig.host = OfficialConfig.appInfo.getHost();
		OfficialConfig.language = OfficialConfig.appInfo.getLanguage();
		OfficialConfig.sourceLanguage = OfficialConfig.appInfo.getSource_language();

		Language.getInstance();

		com.valrovan.official.manager.InitManager.getInstance(act).init(act, new InitCallback(this, onInitListener));

	}

	public void login(Activity act) {
		currentActivity = act;
		// The login check comes first: if login is closed, the decline listener reports -102. If
		// login_notice text exists, login continues once the notice is handled. Otherwise login is
		// routed at once.
		if (OfficialConfig.isInitialized()) {
			if (!OfficialConfig.initConfig.is_login) {
				NoticeDialogActivity.show(act, Language.loginClosedTitle, OfficialConfig.initConfig.login_notice, new LoginDeclineListener(this));
			} else if (!TextUtil.isEmpty(OfficialConfig.initConfig.login_notice)) {
				NoticeDialogActivity.show(act, Language.noticeTitle, OfficialConfig.initConfig.login_notice, new LoginNoticeListener(this, act));
			} else {
				routeLogin(act);
			}
		} else if (!OfficialConfig.isInitialized()) {
			// A null appInfo means init never ran, so the failure is -104. Otherwise init runs
			// again with LoginInitListener, which calls routeLogin on success.
			if (OfficialConfig.appInfo == null) {
				CallbackHelper.onLoginFailure(-104, Language.notInitializedMessage);
			} else {
				init(act, OfficialConfig.appInfo, new LoginInitListener(this, act));
			}
		}
	}

	/**
	 * With a saved login record and login_sec of 0, the last user is logged in silently. A
	 * non-zero login_sec, or config that is not initialized, opens AutoLoginActivity instead. With
	 * no record, IndexActivity opens. This method is package-private so the listeners can resume
	 * here.
	 */
	final void routeLogin(Activity act) {
		if (mReturnToLogin) {
			LoginActivity.start(act);
			mReturnToLogin = false;
		} else if (UserManager.getInstance(act).hasLoginRecord(act)) {
			if (OfficialConfig.isInitialized() && OfficialConfig.initConfig.login_sec == 0) {
				UserBean user = UserManager.getInstance(act).getLastUser(act);
				UserManager.getInstance(act).autoLogin(act, user, new AutoLoginCallback(this, act));
			} else {
				AutoLoginActivity.start(act);
			}
		} else {
			IndexActivity.start(act);
		}
	}

	public void exit(Activity act, CallbackHelper.OnExitListener exitlistener){
		// A null listener makes exit do nothing.
		if(exitlistener != null){
			exitlistener.onGameExit();
		}
	}

	public void pay(Context ctx, String orderId, String productName,
					long price, String ext1, String ext2, String passback_params,
					boolean isFixed, String notifyUri, CallbackHelper.OnChargeListener onChargeListener) {
		// The listener is registered before any check, so PayDeclineListener's failure reaches it.
		// When config is not initialized, pay ends right after this call.
		CallbackHelper.setOnChargeListener(onChargeListener);

		if (OfficialConfig.isInitialized()) {
			if (!OfficialConfig.initConfig.is_pay) {
				NoticeDialogActivity.show(ctx, Language.payClosedTitle, OfficialConfig.initConfig.pay_notice, new PayDeclineListener(this));
			} else if (!TextUtil.isEmpty(OfficialConfig.initConfig.pay_notice)) {
				NoticeDialogActivity.show(ctx, Language.noticeTitle, OfficialConfig.initConfig.pay_notice, new PayNoticeListener(this, ctx, orderId, productName, price, ext1,
						ext2, passback_params, isFixed, notifyUri, onChargeListener));
				return;
			} else
				startPayActivity(ctx, orderId, productName, price, ext1, ext2, passback_params, isFixed, notifyUri, onChargeListener);
		}
	}

	final void startPayActivity(Context ctx, String orderId, String productName,
								long price, String ext1, String ext2, String passback_params,
								boolean isFixed, String notifyUri, CallbackHelper.OnChargeListener onChargeListener) {
		// A payment starts only with a logged-in user. The role id is "" if updateRole was never
		// called.
		if (OfficialConfig.currentUser != null)
			PyActivity.start(ctx, orderId, productName, price, ext1, role == null ? "" : role.getRoleid(), ext2, passback_params, notifyUri, isFixed);
	}

	public void logout(Activity ctx) {
		// The flag is set before logging out, so the next login skips auto login.
		mReturnToLogin = true;
		UserManager.getInstance(ctx).logout(ctx,OfficialConfig.currentUser);
		CallbackHelper.onLogoutSuccess();
	}

	public void updateRole(Context ctx, GameRoleBean role) {
		// The role is kept for startPayActivity, and RoleManager receives it with no callback.
		this.role = role;

		com.valrovan.official.manager.RoleManager.getInstance().updateRole(ctx, role, null);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	public void onNewIntent(Intent intent) {
	}

	public void onCreate(Activity act) {
	}

	public void onRestart(Activity act) {
	}

	public void onStart(Activity act) {
	}

	public void onResume(Activity act) {
		// Every window hook checks floatEnabled, so a disabled window is never shown or hidden.
		if (OfficialConfig.floatEnabled)
			com.valrovan.official.manager.FloatWindowManager.getInstance(act).show();
	}

	public void onStop(Activity act) {
	}

	public void onDestroy(Activity act) {
		if (OfficialConfig.floatEnabled) {
			com.valrovan.official.manager.FloatWindowManager.getInstance(act).hide();
		}
		// Any activity's destroy stops all running OkHttpAsyncTask requests, not only this
		// activity's.
		OkHttpAsyncTask.stopAllHttpTask();
	}

	public void onPause(Activity act) {
		if (OfficialConfig.floatEnabled) {
			com.valrovan.official.manager.FloatWindowManager.getInstance(act).hide();
		}
	}
}
