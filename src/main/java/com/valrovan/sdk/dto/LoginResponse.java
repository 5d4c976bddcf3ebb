/*
 * Reply to the login request. data holds the session, the account identifiers and the mobile
 * verification state.
 */
package com.valrovan.sdk.dto;

/**
 * 融合登录的应答。
 */
public class LoginResponse extends BaseResponse {
	public Data data;

	public static class Data {
		public String session;
		public String account;
		public String union_uid;
		public String mobile;
		public boolean mobile_verified;
	}
}
