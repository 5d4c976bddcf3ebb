/*
 * Order reply whose data stays an untyped JsonObject, read field by field.
 */
package com.valrovan.sdk.dto;

import com.google.gson.JsonObject;

/**
 * 融合下单的应答：check_pay、order_id、ext、gold 等，原样保存供支付使用。
 */
public class OrderResponse extends BaseResponse {
	public JsonObject data;

	public JsonObject getData() {
		return data;
	}
}
