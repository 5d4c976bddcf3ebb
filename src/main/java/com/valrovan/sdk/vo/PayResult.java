/*
 * Holds a paid amount as a long in no fixed unit, plus a payment identifier; unset values are 0
 * and null.
 */
package com.valrovan.sdk.vo;

/**
 * 支付结果：金额与支付标识。
 */
public class PayResult {
	private long amount;
	private String payIdentify;

	public long getAmount() {
		return amount;
	}

	public void setAmount(long amount) {
		this.amount = amount;
	}

	public String getPayIdentify() {
		return payIdentify;
	}

	public void setPayIdentify(String payIdentify) {
		this.payIdentify = payIdentify;
	}
}
