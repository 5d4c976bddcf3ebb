package com.valrovan.official.dto;

import com.valrovan.sdk.dto.BaseResponse;

/**
 * /official/cert 的应答。
 */
public class CertResponse extends BaseResponse {
	public Data data;

	public static class Data {
		public String cert_msg;
	}
}
