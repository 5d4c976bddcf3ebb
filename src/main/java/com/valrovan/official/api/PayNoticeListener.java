/*
 * Carries a whole charge request across the pay notice so that confirming continues it unchanged:
 * onAccepted passes every stored field and the charge listener to ApiAgent.startPayActivity.
 * Declining, including back, reports -102 with the pay-cancelled message to that listener only,
 * not through CallbackHelper, and reports nothing when the listener is null.
 */
package com.valrovan.official.api;

import android.content.Context;

import com.valrovan.official.activity.NoticeDialogActivity;
import com.valrovan.official.common.i18n.Language;
import com.valrovan.official.open.CallbackHelper;

/**
 * 充值公告：确认后打开支付界面；拒绝则以 -102 报告支付取消。
 */
class PayNoticeListener implements NoticeDialogActivity.OnAcceptListener {
	final ApiAgent agent;
	final Context context;
	final String orderId;
	final String productName;
	final long price;
	final String ext1;
	final String ext2;
	final String passback_params;
	final boolean isFixed;
	final String notifyUri;
	/**
	 * May be null; onDeclined then does nothing.
	 */
	final CallbackHelper.OnChargeListener onChargeListener;

	PayNoticeListener(ApiAgent agent, Context context, String orderId, String productName, long price, String ext1,
			String ext2, String passback_params, boolean isFixed, String notifyUri,
			CallbackHelper.OnChargeListener onChargeListener) {
		this.agent = agent;
		this.context = context;
		this.orderId = orderId;
		this.productName = productName;
		this.price = price;
		this.ext1 = ext1;
		this.ext2 = ext2;
		this.passback_params = passback_params;
		this.isFixed = isFixed;
		this.notifyUri = notifyUri;
		this.onChargeListener = onChargeListener;
	}

	@Override
	public void onAccepted() {
		agent.startPayActivity(context, orderId, productName, price, ext1, ext2, passback_params, isFixed, notifyUri,
				onChargeListener);
	}

	@Override
	public void onDeclined() {
		if (onChargeListener != null)
			onChargeListener.onFailure(-102, Language.payCancelledMessage);
	}
}
