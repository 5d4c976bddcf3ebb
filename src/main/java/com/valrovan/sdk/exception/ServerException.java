/*
 * SdkError subtype that OkHttpUtil throws, with code -100, for network and HTTP failures.
 */
package com.valrovan.sdk.exception;

public class ServerException extends SdkError {
	public ServerException(int code, String msg) {
		super(code, msg);
	}

	public ServerException(int code, String msg, String detail, Exception cause) {
		super(code, msg, detail, cause);
	}
}
