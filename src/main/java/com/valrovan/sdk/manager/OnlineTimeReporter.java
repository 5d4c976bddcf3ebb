/*
 * Singleton that posts one online-time sample, with its role and server ids, through
 * OkHttpAsyncTask. OnlineTimeCallback is the interface through which OnlineTimer hands over the
 * seconds to report.
 */
package com.valrovan.sdk.manager;

import android.content.Context;

import com.valrovan.sdk.common.LoginListener;
import com.valrovan.sdk.dto.UploadOnlineResponse;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;

/**
 * 把 OnlineTimer 计得的在线时长上报融合服务器；服务器按账号、角色累计。
 */
public class OnlineTimeReporter {
	private static OnlineTimeReporter sInstance;

	public interface OnlineTimeCallback {
		/** @param onlineTime 上次回调以来的在线秒数 */
		void onOnlineTime(long onlineTime);
	}

	public static synchronized OnlineTimeReporter getInstance() {
		if (sInstance == null) {
			sInstance = new OnlineTimeReporter();
		}
		return sInstance;
	}

	/**
	 * Each call sends a new request at once, with no batching or merging. The server accumulates
	 * whatever increments arrive.
	 */
	public void uploadOnlineTime(Context context, LoginListener<UploadOnlineResponse> listener, String roleId,
			String serverId, long onlineTime) {
		// 后台上报，网络错误时不弹重试框
		new OkHttpAsyncTask<UploadOnlineResponse>(listener, UploadOnlineResponse.class, context, false)
				.execute(NetMsgHandler.createOnlineTimeRequest(roleId, serverId, onlineTime));
	}
}
