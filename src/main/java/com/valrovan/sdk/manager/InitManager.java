/*
 * Sends the init request through OkHttpAsyncTask, optionally behind a loading dialog. The reply
 * goes to InitAnswerListener, which closes the dialog and has the singleton store the result in
 * Config.initResult. It then shows an update notice when one is needed and forwards the result to
 * the caller's listener. The singleton keeps no state, so the Activity passed to getInstance is
 * ignored. start separately reads phone state when that permission is already granted.
 */
package com.valrovan.sdk.manager;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.TextUtils;
import android.view.Window;

import com.valrovan.activity.UpdateDialogActivity;
import com.valrovan.sdk.common.Config;
import com.valrovan.sdk.common.LoginListener;
import com.valrovan.sdk.dto.InitResponse;
import com.valrovan.sdk.exception.SdkError;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.vo.InitResult;

/**
 * 融合初始化：向融合服务器请求 InitResult，保存到 Config.initResult 后交给监听器；
 * 应答带更新地址时打开更新提示。
 */
public class InitManager {
	private static InitManager sInstance;

	public static synchronized InitManager getInstance(Activity activity) {
		if (sInstance == null) {
			sInstance = new InitManager();
		}
		return sInstance;
	}

	public void init(Activity activity, LoginListener<InitResult> listener) {
		request(activity, listener, null);
	}

	/**
	 * 同 init，等待应答时显示加载界面（布局 lnsdk_progress_layout）。
	 */
	public void initWithLoadingUi(Activity activity, LoginListener<InitResult> listener) {
		Dialog loading = null;
		// The layout is looked up by name at run time. If the app has no such layout the id is 0,
		// and the request runs without a dialog.
		int layout = activity.getResources().getIdentifier("lnsdk_progress_layout", "layout", activity.getPackageName());
		if (layout != 0) {
			loading = new Dialog(activity);
			loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
			loading.setContentView(layout);
			// Shown before the request starts, so it stays visible for the whole wait.
			// InitAnswerListener dismisses it on both success and failure.
			loading.show();
		}
		request(activity, listener, loading);
	}

	private void request(Activity activity, LoginListener<InitResult> listener, Dialog loading) {
		// Every call creates a fresh task and request. Overlapping init calls each get their own
		// reply.
		new OkHttpAsyncTask<InitResponse>(new InitAnswerListener(activity, listener, loading), InitResponse.class, activity)
				.execute(NetMsgHandler.createInitRequest());
	}

	/**
	 * 不经 PermissionHelper 时由 onStart 直接调用：已获准读取手机状态时读取它。
	 */
	public void start(Activity activity) {
		// Passing this process's own pid and uid checks the app's existing grant without prompting
		// the user.
		if (activity.checkPermission(Manifest.permission.READ_PHONE_STATE, Process.myPid(), Process.myUid())
				== PackageManager.PERMISSION_GRANTED) {
			PhoneStateHelper.getInstance(activity).readPhoneState(activity);
		}
	}

	void onInitResult(Activity activity, InitResult result) {
		Config.initResult = result;
		// A null or empty update_url means no update. Otherwise the notice gets the message, the
		// URL and the force flag.
		if (!TextUtils.isEmpty(result.update_url)) {
			UpdateDialogActivity.showNoticeDialog(activity, null, result.update_msg, result.update_url, result.update_force);
		}
	}
}

/**
 * 初始化应答：关闭加载界面，保存结果并转给调用者。
 */
class InitAnswerListener implements LoginListener<InitResponse> {
	final Activity activity;

	final LoginListener<InitResult> listener;

	/**
	 * Null when no loading layout exists, which dismiss checks for.
	 */
	final Dialog loading;

	InitAnswerListener(Activity activity, LoginListener<InitResult> listener, Dialog loading) {
		this.activity = activity;
		this.listener = listener;
		this.loading = loading;
	}

	@Override
	public void onStart() {
		if (listener != null) {
			listener.onStart();
		}
	}

	@Override
	public void onSuccess(InitResponse response) {
		// The dialog is closed before the result is handled, so it is gone even if onInitResult
		// throws.
		dismiss();
		// The result is stored before the caller hears of it, so the caller's onSuccess can
		// already read Config.initResult.
		InitManager.getInstance(activity).onInitResult(activity, response.data);
		if (listener != null) {
			listener.onSuccess(response.data);
		}
	}

	@Override
	public void onFailure(SdkError error) {
		dismiss();
		if (listener != null) {
			listener.onFailure(error);
		}
	}

	private void dismiss() {
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
	}
}
