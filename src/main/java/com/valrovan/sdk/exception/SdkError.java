/*
 * Checked exception that carries an integer error code beside its message. The four-argument form
 * keeps request detail out of getMessage.
 */
package com.valrovan.sdk.exception;

/**
 * SDK 错误：错误码与错误信息。
 */
public class SdkError extends Exception {
	/**
	 * Fixed at construction. It is the value returned by getCode.
	 */
	private final int code;

	public SdkError(int code, String msg) {
		super(msg);
		this.code = code;
	}

	public SdkError(int code, String msg, String detail, Exception cause) {
		// 细节（请求地址、参数）只留在 cause 里，游戏拿到的信息只有 msg
		super(msg, detail == null ? cause : new Exception(detail, cause));
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
