/*
 * Immutable charge result: amount and pay identifier are fixed at construction and can only be
 * read afterwards.
 */
package com.valrovan.official.vo;

/**
 * 支付结果：金额与支付标识。
 */
public class PayResult {
	private final long amount;
	private final String payIdentify;

	public PayResult(long amount, String payIdentify) {
		this.amount = amount;
		this.payIdentify = payIdentify;
	}

	public long getAmount() {
		return amount;
	}

	public String getPayIdentify() {
		return payIdentify;
	}
}
