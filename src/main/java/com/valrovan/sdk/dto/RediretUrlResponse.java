/*
 * Reply to the redirect request. data.url holds the address to open.
 */
package com.valrovan.sdk.dto;

/**
 * 跳转地址的应答：服务器给出要打开的网址。
 */
public class RediretUrlResponse extends BaseResponse {
	public Data data;

	public static class Data {
		public String url;

		public String getUrl() {
			return url;
		}
	}
}
