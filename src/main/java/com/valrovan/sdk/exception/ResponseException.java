/*
 * SdkError subtype with no behaviour of its own. Both constructors pass straight through to
 * SdkError.
 */
package com.valrovan.sdk.exception;

public class ResponseException extends SdkError {
	public ResponseException(int code, String msg) {
		super(code, msg);
	}

	public ResponseException(int code, String msg, String detail, Exception cause) {
		super(code, msg, detail, cause);
	}
}
