/*
 * Continues a login that had to initialize first: on success it calls routeLogin. On failure it
 * reports -104, and the original code and message are not passed on.
 */
package com.valrovan.official.api;

import android.app.Activity;

import com.valrovan.official.common.i18n.Language;
import com.valrovan.official.open.CallbackHelper;

class LoginInitListener implements CallbackHelper.OnInitListener {
	final ApiAgent agent;
	final Activity activity;

	LoginInitListener(ApiAgent agent, Activity activity) {
		this.agent = agent;
		this.activity = activity;
	}

	@Override
	public void onSuccess() {
		agent.routeLogin(activity);

	}

	@Override
	public void onFailure(int code, String message) {
		CallbackHelper.onLoginFailure(-104, Language.initFailedMessage);
	}
}
