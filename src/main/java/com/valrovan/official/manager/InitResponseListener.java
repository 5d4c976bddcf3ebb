/*
 * On success stores the reply body as initConfig, which makes isInitialized true. It then copies
 * the float flag, UI flags and contact fields into static config and only then notifies the
 * callback. Failures go through ResponseListener.onFailure and change no config.
 */
package com.valrovan.official.manager;

import com.valrovan.official.callback.ResultCallback;
import com.valrovan.official.common.OfficialConfig;
import com.valrovan.official.dto.InitializeResponse;

/**
 * 初始化成功：保存开关、公告、界面配置与客服联系方式，再通知回调。
 */
class InitResponseListener extends ResponseListener<InitializeResponse, InitializeResponse> {

	InitResponseListener(ResultCallback<InitializeResponse> callback) {
		super(callback);
	}

	@Override
	public void onSuccess(InitializeResponse response) {
		InitializeResponse.Data data = response.data;
		OfficialConfig.initConfig = data;
		OfficialConfig.floatEnabled = data.float_enabled;
		OfficialConfig.AppConfig.isGuest = data.is_guest;
		OfficialConfig.AppConfig.isValroVan = data.is_valrovan;
		OfficialConfig.AppConfig.isHideAllValroVan = data.is_hide_all_valrovan;
		OfficialConfig.AppConfig.qq = data.qq;
		OfficialConfig.AppConfig.weixin = data.weixin;
		OfficialConfig.AppConfig.phone = data.phone;
		OfficialConfig.AppConfig.txt_qq = data.txt_qq;
		OfficialConfig.AppConfig.txt_weixin = data.txt_weixin;
		OfficialConfig.AppConfig.txt_phone = data.txt_phone;
		// The config above is saved even when no callback was given.
		if (callback != null)
			callback.onSuccess(response);
	}
}
