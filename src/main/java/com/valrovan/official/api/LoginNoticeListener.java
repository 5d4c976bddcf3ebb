/*
 * Reacts to the login notice. Confirming hands the saved activity to ApiAgent.routeLogin to
 * continue the login, and declining or back reports a cancelled login with -102 through
 * CallbackHelper.
 */
package com.valrovan.official.api;

import android.app.Activity;

import com.valrovan.official.activity.NoticeDialogActivity;
import com.valrovan.official.common.i18n.Language;
import com.valrovan.official.open.CallbackHelper;

/**
 * 登录公告：确认后继续登录；拒绝则以 -102 报告登录取消。
 */
class LoginNoticeListener implements NoticeDialogActivity.OnAcceptListener {
	final ApiAgent agent;
	final Activity activity;

	LoginNoticeListener(ApiAgent agent, Activity activity) {
		this.agent = agent;
		this.activity = activity;
	}

	@Override
	public void onAccepted() {
		agent.routeLogin(activity);
	}

	@Override
	public void onDeclined() {
		CallbackHelper.onLoginFailure(-102, Language.loginCancelledMessage);
	}
}
