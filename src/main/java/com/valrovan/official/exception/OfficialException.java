/*
 * Carries a numeric code with the message; ResponseListener builds one from an SdkError's code and
 * message.
 */
package com.valrovan.official.exception;

/**
 * 官方 SDK 错误：错误码与错误信息。
 */
public class OfficialException extends Exception {
	private final int code;

	public OfficialException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
