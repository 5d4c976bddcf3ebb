/*
 * Shows the order passed in the Intent and, on pay, posts it with the current user's account and
 * token to /official/pay. The checked radio button decides pay_type. PayResponseListener reports
 * success with the amount and pay identifier when the order is paid, and failure otherwise. Close,
 * back, a missing login and request errors all go through reportFailure. mReported lets only the
 * first report through, and each report finishes the screen before calling CallbackHelper.
 */
package com.valrovan.official.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valrovan.official.common.OfficialConfig;
import com.valrovan.official.common.i18n.Language;
import com.valrovan.official.dto.PayResponse;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.vo.PayResult;
import com.valrovan.official.vo.UserBean;
import com.valrovan.sdk.common.LoginListener;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.sdk.exception.SdkError;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;

/**
 * 支付界面：显示订单，选择支付方式后向 /official/pay 支付。已支付报告成功（金额、支付标识），
 * 未支付、出错或关闭报告失败；结果只报告一次，之后关闭界面。
 */
public class PyActivity extends BaseActivity {
	private final static String EXTRA_ORDER_ID = "extra_order_id";
	private final static String EXTRA_PRODUCT_NAME = "extra_product_name";
	private final static String EXTRA_PRICE = "extra_price";
	private final static String EXTRA_EXT1 = "extra_ext1";
	private final static String EXTRA_ROLE_ID = "extra_role_id";
	private final static String EXTRA_EXT2 = "extra_ext2";
	private final static String EXTRA_PASSBACK = "extra_passback";
	private final static String EXTRA_NOTIFY_URI = "extra_notify_uri";

	/** 支付未完成（订单未支付） */
	static final int CODE_UNPAID = -1;

	private RadioGroup mChannelGroup;
	private Button mPayButton;
	/**
	 * False until the first report; a late reply after close or back is then dropped instead of
	 * reported a second time.
	 */
	private boolean mReported;

	public static void start(Context context, String orderId, String productName, long price, String ext1,
			String roleId, String ext2, String passbackParams, String notifyUri, boolean isFixed) {
		Intent intent = new Intent(context, PyActivity.class);
		intent.putExtra(EXTRA_ORDER_ID, orderId);
		intent.putExtra(EXTRA_PRODUCT_NAME, productName);
		intent.putExtra(EXTRA_PRICE, price);
		intent.putExtra(EXTRA_EXT1, ext1);
		intent.putExtra(EXTRA_ROLE_ID, roleId);
		intent.putExtra(EXTRA_EXT2, ext2);
		intent.putExtra(EXTRA_PASSBACK, passbackParams);
		intent.putExtra(EXTRA_NOTIFY_URI, notifyUri);
		// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof android.app.Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout("ln4_py"));

		Intent intent = getIntent();
		// May be null here; the account line then shows an empty string, and pay() reports -104.
		UserBean user = OfficialConfig.currentUser;
		((TextView) findViewById(id("ln4_py_info_goodname_txt")))
				.setText(String.format(string("ln4_py_goodname"), intent.getStringExtra(EXTRA_PRODUCT_NAME)));
		((TextView) findViewById(id("ln4_py_info_amount_txt")))
				.setText(String.format(string("ln4_py_amount"), intent.getLongExtra(EXTRA_PRICE, 0L)));
		((TextView) findViewById(id("ln4_py_info_account_txt")))
				.setText(String.format(string("ln4_py_account"), user == null ? "" : user.getAccount()));
		mChannelGroup = (RadioGroup) findViewById(id("ln4_py_selector_layout"));
		mPayButton = (Button) findViewById(id("ln4_py_pay_btn"));

		PyClickListener listener = new PyClickListener();
		mPayButton.setOnClickListener(listener);
		findViewById(id("ln4_py_close_btn")).setOnClickListener(listener);
	}

	@Override
	public void onBackPressed() {
		reportFailure(-102, string("ln4_py_cancel"));
	}

	private void pay() {
		UserBean user = OfficialConfig.currentUser;
		if (user == null) {
			reportFailure(-104, Language.notLoggedInMessage);
			return;
		}
		Intent intent = getIntent();
		// Only the ln4_py_right_btn id sends "wechat"; any other checked id, or none (-1), sends
		// "alipay".
		String payType = mChannelGroup.getCheckedRadioButtonId() == id("ln4_py_right_btn") ? "wechat" : "alipay";
		BaseRequest request = new BaseRequest(OfficialConfig.host + "/official/pay")
				.put("account", user.getAccount())
				.put("token", user.getToken())
				.put("order_id", intent.getStringExtra(EXTRA_ORDER_ID))
				.put("product_name", intent.getStringExtra(EXTRA_PRODUCT_NAME))
				.put("price", intent.getLongExtra(EXTRA_PRICE, 0L))
				.put("role_id", intent.getStringExtra(EXTRA_ROLE_ID))
				.put("ext1", intent.getStringExtra(EXTRA_EXT1))
				.put("ext2", intent.getStringExtra(EXTRA_EXT2))
				.put("passback", intent.getStringExtra(EXTRA_PASSBACK))
				.put("notify_uri", intent.getStringExtra(EXTRA_NOTIFY_URI))
				.put("pay_type", payType);
		// Not re-enabled anywhere, since every reply ends in a report that finishes the screen.
		mPayButton.setEnabled(false);
		new OkHttpAsyncTask<PayResponse>(new PayResponseListener(), PayResponse.class, this).execute(request);
	}

	private void reportSuccess(PayResult result) {
		if (mReported)
			return;
		// Set before finish and the callback, so any report triggered during either is ignored.
		mReported = true;
		finish();
		CallbackHelper.onChargeSuccess(result);
	}

	private void reportFailure(int code, String msg) {
		if (mReported)
			return;
		mReported = true;
		finish();
		CallbackHelper.onChargeFailure(code, msg);
	}

	private class PyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Compares ids, so any other click (the close button) reports a -102 cancel.
			if (v.getId() == mPayButton.getId()) {
				pay();
			} else {
				reportFailure(-102, string("ln4_py_cancel"));
			}
		}
	}

	private class PayResponseListener implements LoginListener<PayResponse> {

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(PayResponse response) {
			// paid alone decides the outcome; amount and pay_identify are used only on success.
			if (response.data.paid) {
				reportSuccess(new PayResult(response.data.amount, response.data.pay_identify));
			} else {
				reportFailure(CODE_UNPAID, string("ln4_py_fail"));
			}
		}

		@Override
		public void onFailure(SdkError error) {
			reportFailure(error.getCode(), error.getMessage());
		}
	}
}
