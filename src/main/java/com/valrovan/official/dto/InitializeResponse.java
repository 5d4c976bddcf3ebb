/*
 * Data extends InitConfig so InitResponseListener can store the reply body as
 * OfficialConfig.initConfig itself and copy the extra UI and contact fields into static config.
 */
package com.valrovan.official.dto;

import com.valrovan.official.common.OfficialConfig;
import com.valrovan.sdk.dto.BaseResponse;

/**
 * /official/init 的应答。
 */
public class InitializeResponse extends BaseResponse {
	public Data data;

	public static class Data extends OfficialConfig.InitConfig {
		public boolean float_enabled;
		public boolean is_guest;
		public boolean is_valrovan;
		public boolean is_hide_all_valrovan;
		public String qq;
		public String weixin;
		public String phone;
		public String txt_qq;
		public String txt_weixin;
		public String txt_phone;
	}
}
