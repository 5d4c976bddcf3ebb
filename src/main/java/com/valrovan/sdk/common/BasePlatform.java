/*
 * Base class for each SDK platform the facade forwards to. Subclasses implement init, login,
 * lifecycle and payment; this class supplies fusion login, the mobile check and a pass-through
 * order payment. doFusionSdkLogin builds the platform's own login JSON and posts it. On success it
 * stores the response data in a static field and the session in Config before calling the
 * listener, and verifiMobile later reads that stored data. Optional callbacks such as permissions
 * and configuration changes do nothing by default.
 */
package com.valrovan.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.valrovan.official.common.OfficialConfig;
import com.valrovan.official.vo.UserBean;
import com.valrovan.sdk.callback.ValroVanSdkFacade;
import com.valrovan.sdk.dto.LoginResponse;
import com.valrovan.sdk.exception.SdkError;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.vo.GameRoleBean;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个可接入的 SDK 平台（官方或第三方）。门面把游戏的每个调用转给这里。
 */
public abstract class BasePlatform {
	/** 最近一次融合登录的应答，验证手机号时用 */
	private static LoginResponse.Data sFusionLogin;

	public abstract void init(Activity activity, Properties properties, CallbackHandler.OnInitListener listener);

	public abstract void login(Activity activity);

	public abstract void logout(Activity activity);

	public abstract void exit(Activity activity, CallbackHandler.OnExitListener listener);

	public abstract void setRoleData(Context context, GameRoleBean roleBean);

	public abstract void onCreate(Activity activity);

	public abstract void onStop(Activity activity);

	public abstract void onDestroy(Activity activity);

	public abstract void onResume(Activity activity);

	public abstract void onPause(Activity activity);

	public abstract void onStart(Activity activity);

	public abstract void onRestart(Activity activity);

	public abstract void onNewIntent(Intent intent);

	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * 用下单结果（服务器订单与游戏的 cp_ 字段）拉起本平台的支付。
	 */
	public abstract void parseOrderAndPay(Context context, JsonObject result, CallbackHandler.OnChargeListener listener);

	/**
	 * param[0] account, param[1] union_uid, param[2] login_token
	 */
	protected abstract JSONObject getLoginParam(String... param) throws JSONException;

	/**
	 * Not abstract, so a subclass may override it; by default it behaves exactly like
	 * parseOrderAndPay.
	 */
	public void orderAndPay(Context context, JsonObject result, CallbackHandler.OnChargeListener listener) {
		parseOrderAndPay(context, result, listener);
	}

	/**
	 * 下单时带给服务器的渠道广告标识（cp）。
	 */
	public String getChannelAdver() {
		// Defaults to the fusion ad version from Config; a platform may override it to report its
		// own.
		return Config.fusionAdVer;
	}

	/**
	 * 平台自己处理的扩展方法；默认不处理。
	 */
	public Object invokeMethod(Activity activity, String methodName, String params) {
		return null;
	}

	/**
	 * 报告当前账号的手机号是否已验证：融合包看融合登录的应答，否则看官方 SDK 的当前用户。
	 * 未登录时报告未验证。
	 */
	public void verifiMobile(Context context, CallbackHandler.OnVerifiMobileListener listener) {
		// Without a listener there is nothing to report, so nothing is computed.
		if (listener == null) {
			return;
		}
		if (ValroVanSdkFacade.isRepackaged()) {
			// The stored fusion data counts only while Config.session is non-null. Once the
			// session is cleared, the check reports unverified with an empty mobile even if old
			// data remains.
			LoginResponse.Data data = Config.session == null ? null : sFusionLogin;
			listener.onVerifiMobile(data != null && data.mobile_verified, data == null ? "" : data.mobile);
		} else {
			UserBean user = OfficialConfig.currentUser;
			// A null user gives false and ""; otherwise the user's own flag and mobile are
			// reported.
			listener.onVerifiMobile(user != null && user.isMobile_verified(), user == null ? "" : user.getMobile());
		}
	}

	/**
	 * 官方 SDK 登录成功后先做融合登录，结果交给 CallbackHandler。
	 */
	protected void doFusionSdkLogin(Activity activity, String account, String unionUid, String token) {
		// Always shows network errors. The fusion response's account, union_uid and session become
		// the game's login-success call, so the game receives the fusion session in the token
		// position.
		doFusionSdkLogin(activity, true, new LoginListener<LoginResponse>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(LoginResponse response) {
				CallbackHandler.onLoginSuccess(response.data.account, response.data.union_uid, response.data.session);
			}

			@Override
			public void onFailure(SdkError error) {
				CallbackHandler.onLoginFailure(error.getCode(), error.getMessage());
			}
		}, account, unionUid, token);
	}

	/**
	 * 融合登录：成功时先记下会话，再交给 listener。
	 */
	public void doFusionSdkLogin(Activity activity, boolean isShowNetworkError, final LoginListener<LoginResponse> listener,
			String account, String unionUid, String token) {
		JSONObject loginParam;
		try {
			loginParam = getLoginParam(account, unionUid, token);
		} catch (JSONException e) {
			// A JSON build failure never reaches the network. listener.onStart is not called in
			// that case, only onFailure with code -105.
			listener.onFailure(new SdkError(-105, ErrorCodes.ErrorInfo.requestError, e.toString(), e));
			return;
		}
		new OkHttpAsyncTask<LoginResponse>(new LoginListener<LoginResponse>() {
			@Override
			public void onStart() {
				// The wrapper passes onStart and onFailure straight through; only success adds
				// state.
				listener.onStart();
			}

			@Override
			public void onSuccess(LoginResponse response) {
				// Stored before the listener runs, so a listener that calls verifiMobile or reads
				// Config.session already sees the new login.
				sFusionLogin = response.data;
				Config.session = response.data.session;
				listener.onSuccess(response);
			}

			@Override
			public void onFailure(SdkError error) {
				listener.onFailure(error);
			}
		}, LoginResponse.class, activity, isShowNetworkError).execute(NetMsgHandler.createLoginRequest(loginParam));
	}
}
