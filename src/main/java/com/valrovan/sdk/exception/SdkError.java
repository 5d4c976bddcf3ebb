package com.valrovan.sdk.exception;

/**
 * SDK 错误：错误码与错误信息。
 */
public class SdkError extends Exception {
	private final int code;

	public SdkError(int code, String msg) {
		super(msg);
		this.code = code;
	}

	public SdkError(int code, String msg, String detail, Exception cause) {
		super(detail == null ? msg : msg + " (" + detail + ")", cause);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
