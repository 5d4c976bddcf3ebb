/*
 * PyActivity reads paid to pick success or failure; amount and pay_identify go into PayResult.
 */
package com.valrovan.official.dto;

import com.valrovan.sdk.dto.BaseResponse;

/**
 * /official/pay 的应答：paid 为 true 时订单已支付。
 */
public class PayResponse extends BaseResponse {
	public Data data;

	public static class Data {
		public long amount;
		public boolean paid;
		public String pay_identify;
	}
}
