/*
 * Singleton that turns the game's order fields into the order request and posts it through
 * OkHttpAsyncTask. The reply reaches the listener as an OrderResponse, and the listener picks the
 * payment path. The Context passed to getInstance is ignored, and the one passed to createOrder
 * goes to the task.
 */
package com.valrovan.sdk.manager;

import android.content.Context;

import com.valrovan.sdk.common.LoginListener;
import com.valrovan.sdk.dto.OrderResponse;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;

/**
 * 向融合服务器下单，应答（check_pay、order_id ……）交给监听器决定支付渠道。
 */
public class OrderManager {
	private static OrderManager sInstance;

	public static synchronized OrderManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new OrderManager();
		}
		return sInstance;
	}

	public void createOrder(Context context, long amount, String extension, String roleLevel, String orderId,
			String goodName, String gameRoleId, String roleName, String serverId, String notifyUrl, String flag,
			LoginListener<OrderResponse> listener, String orderExtra, String currentCp) {
		// Uses the three-argument task form, while the background online-time and role reports
		// pass false as a fourth argument.
		new OkHttpAsyncTask<OrderResponse>(listener, OrderResponse.class, context)
				.execute(NetMsgHandler.createOrderRequest(amount, extension, roleLevel, orderId, goodName, gameRoleId,
						roleName, serverId, notifyUrl, flag, orderExtra, currentCp));
	}
}
