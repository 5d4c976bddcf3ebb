/*
 * Reply to the init request. data carries the InitResult that InitManager stores.
 */
package com.valrovan.sdk.dto;

import com.valrovan.sdk.vo.InitResult;

/**
 * 融合初始化的应答。
 */
public class InitResponse extends BaseResponse {
	public InitResult data;
}
