/*
 * Singleton that sends a GameRoleBean's fields as the role request through OkHttpAsyncTask. It
 * uses the same false-flag mode as the online-time upload.
 */
package com.valrovan.sdk.manager;

import android.content.Context;

import com.valrovan.sdk.common.LoginListener;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.vo.GameRoleBean;

/**
 * 把游戏角色信息上报融合服务器。
 */
public class RoleReporter {
	private static RoleReporter sInstance;

	public static synchronized RoleReporter getInstance() {
		if (sInstance == null) {
			sInstance = new RoleReporter();
		}
		return sInstance;
	}

	/**
	 * @param listener 可为 null：上报结果无人关心
	 */
	public void report(Context context, GameRoleBean role, LoginListener<BaseResponse> listener) {
		// The Context goes to the task, and the role is read immediately while the request is
		// built.
		new OkHttpAsyncTask<BaseResponse>(listener, BaseResponse.class, context, false)
				.execute(NetMsgHandler.createRoleRequest(role));
	}
}
