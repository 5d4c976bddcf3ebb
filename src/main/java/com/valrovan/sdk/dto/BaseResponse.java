/*
 * Status fields, ret and msg, extended by every response class here.
 */
package com.valrovan.sdk.dto;

/**
 * 服务器应答：ret 为 0 且 msg 不为空时成功。
 */
public class BaseResponse {
	public int ret;
	public String msg;
}
