/*
 * Runs when the user declines the pay-closed notice and reports charge failure -102 with the
 * localized message.
 */
package com.valrovan.official.api;

import com.valrovan.official.activity.NoticeDialogActivity;
import com.valrovan.official.common.i18n.Language;
import com.valrovan.official.open.CallbackHelper;

class PayDeclineListener implements NoticeDialogActivity.OnDeclineListener {
	final ApiAgent agent;

	PayDeclineListener(ApiAgent agent) {
		this.agent = agent;
	}

	@Override
	public void onDeclined() {
		CallbackHelper.onChargeFailure(-102, Language.payClosedMessage);

	}
}
