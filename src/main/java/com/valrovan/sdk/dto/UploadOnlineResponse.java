/*
 * Reply to the online-time upload. OnlineData carries the server's allow or deny decision, the
 * reminder type and the time counters, with every time in seconds.
 */
package com.valrovan.sdk.dto;

/**
 * 在线时长上报的应答。
 */
public class UploadOnlineResponse extends BaseResponse {
	public OnlineData data;

	public static class OnlineData {
		/** 服务器当前时间（秒） */
		public long current_time;
		/** 允许在线的截止时间（秒） */
		public long expire_time;
		/** 1 允许在线，0 不允许 */
		public int is_allow_online;
		/** 1 防沉迷提示，2 实名认证 */
		public int type;
		public String cert_msg;
		/** 累计在线时长（秒） */
		public long online_time;
		/** 在线时长上限（秒），0 表示不限 */
		public long limit_time;
	}
}
