/*
 * Runs when the user declines the login-closed notice and reports login failure -102 with the
 * localized closed message.
 */
package com.valrovan.official.api;

import com.valrovan.official.activity.NoticeDialogActivity;
import com.valrovan.official.common.i18n.Language;
import com.valrovan.official.open.CallbackHelper;

class LoginDeclineListener implements NoticeDialogActivity.OnDeclineListener {
	final ApiAgent agent;

	LoginDeclineListener(ApiAgent agent) {
		this.agent = agent;
	}

	@Override
	public void onDeclined() {
		CallbackHelper.onLoginFailure(-102, Language.loginClosedMessage);

	}
}
