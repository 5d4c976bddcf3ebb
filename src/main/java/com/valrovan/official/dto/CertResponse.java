/*
 * Reply to the cert request; is_allow_online tells whether play may go on after verification.
 */
package com.valrovan.official.dto;

import com.valrovan.sdk.dto.BaseResponse;

/**
 * /official/cert 的应答。
 */
public class CertResponse extends BaseResponse {
	public Data data;

	public static class Data {
		public String cert_msg;
		/** 实名后是否允许在线（未成年人受防沉迷限制为 false） */
		public boolean is_allow_online;
	}
}
