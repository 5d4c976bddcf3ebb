/*
 * Checks the entered name and ID number, then posts them with the current user's account and token
 * and reports back through CertView. The request runs on OkHttpAsyncTask. CertResponseListener
 * routes its outcome to onCertSuccess or onCertFailed, and both close the progress dialog that
 * submitCert opened. A logged-in user, meaning a non-null OfficialConfig.currentUser, is required
 * before anything is sent.
 */
package com.valrovan.official.mvp.presenter;

import android.app.Activity;

import com.valrovan.official.common.OfficialConfig;
import com.valrovan.official.common.i18n.Language;
import com.valrovan.official.dto.CertResponse;
import com.valrovan.official.mvp.cert.CertView;
import com.valrovan.official.vo.UserBean;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.TextUtil;

/**
 * 实名认证：把当前用户的姓名与身份证号提交到 /official/cert。
 */
public class CertPresenter {
	private final Activity mActivity;
	private final CertView mView;

	public CertPresenter(Activity activity, CertView view) {
		mActivity = activity;
		mView = view;
	}

	/**
	 * 第二、四个参数界面传 "" 和 "0"，这里不用。
	 */
	public void submitCert(String name, String mobile, String certNum, String type) {
		UserBean user = OfficialConfig.currentUser;
		// Empty input is checked before login state, so an empty form shows the empty-field
		// message even when nobody is logged in.
		if (TextUtil.isEmpty(name) || TextUtil.isEmpty(certNum)) {
			mView.showError(Language.certEmptyMessage);
		} else if (user == null) {
			mView.showError(Language.notLoggedInMessage);
		} else {
			mView.showProgressDialog();
			BaseRequest request = new BaseRequest(OfficialConfig.host + "/official/cert")
					.put("account", user.getAccount())
					.put("token", user.getToken())
					.put("name", name)
					.put("id_number", certNum);
			new OkHttpAsyncTask<CertResponse>(new CertResponseListener(this), CertResponse.class, mActivity)
					.execute(request);
		}
	}

	/**
	 * 认证通过：用户不再需要实名；是否强制沿用当前实名状态，是否允许在线由服务器按实名信息答出。
	 */
	void onCertSuccess(String certMsg, boolean allowOnline) {
		mView.hideProgressDialog();
		// Clearing need_cert on the shared user object means later checks of this user see
		// verification as done.
		if (OfficialConfig.currentUser != null)
			OfficialConfig.currentUser.setNeed_cert(false);
		// forceCert is true only when the stored force status equals 2.
		mView.onCertSuccess(certMsg, OfficialConfig.CertStatusStore.getForce_cert_status() == 2, allowOnline, certMsg);
	}

	void onCertFailed(String message) {
		mView.hideProgressDialog();
		mView.showError(message);
	}
}
