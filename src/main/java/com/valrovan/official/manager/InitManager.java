/*
 * Posts appid, appkey and language from OfficialConfig to /official/init, and InitResponseListener
 * stores the reply before the caller's callback sees it. OfficialConfig.host and appInfo must be
 * set first, since init reads them without any check.
 */
package com.valrovan.official.manager;

import android.app.Activity;

import com.valrovan.official.callback.ResultCallback;
import com.valrovan.official.common.OfficialConfig;
import com.valrovan.official.dto.InitializeResponse;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;

/**
 * 官方 SDK 初始化：向 /official/init 取登录、充值开关与界面配置。
 */
public class InitManager {
	private static InitManager instance;

	public static synchronized InitManager getInstance(Activity act) {
		if (instance == null) {
			instance = new InitManager();
		}
		return instance;
	}

	public void init(Activity act, ResultCallback<InitializeResponse> callback) {
		BaseRequest request = new BaseRequest(OfficialConfig.host + "/official/init")
				.put("appid", OfficialConfig.appInfo.getAppId())
				.put("appkey", OfficialConfig.appInfo.getAppSeceret())
				.put("language", OfficialConfig.language);
		new OkHttpAsyncTask<InitializeResponse>(new InitResponseListener(callback), InitializeResponse.class, act)
				.execute(request);
	}
}
