/*
 * Singleton that wraps one OkHttpClient with a 10 s connect timeout and a 15 s read timeout.
 * doPost copies the request's ordered parameters into a form body, posts it synchronously, and
 * returns the body text. Because the call blocks, it must run off the main thread.
 */
package com.valrovan.sdk.oknet;

import android.content.Context;

import com.valrovan.sdk.common.ErrorCodes;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.sdk.exception.ServerException;
import com.valrovan.sdk.util.TextUtil;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 以表单 POST 发送 BaseRequest 的参数，返回应答正文。
 */
public class OkHttpUtil {
	private static OkHttpUtil sInstance;

	/**
	 * One client is shared by every call, so OkHttp can reuse pooled connections.
	 */
	private final OkHttpClient mClient = new OkHttpClient.Builder()
			.connectTimeout(10, TimeUnit.SECONDS)
			.readTimeout(15, TimeUnit.SECONDS)
			.build();

	public static synchronized OkHttpUtil getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new OkHttpUtil();
		}
		return sInstance;
	}

	/**
	 * 非 2xx 或网络失败抛 ServerException(-100)；正文为空时返回 null。
	 */
	public String doPost(BaseRequest request) throws ServerException {
		FormBody.Builder form = new FormBody.Builder();
		for (Map.Entry<String, String> param : request.getParams().entrySet()) {
			// BaseRequest.put has already turned nulls into empty strings, so every value added
			// here is non-null.
			form.add(param.getKey(), param.getValue());
		}
		Request httpRequest = new Request.Builder().url(request.getApiUrl()).post(form.build()).build();
		// try-with-resources closes the response, and with it the body, on every path.
		try (Response response = mClient.newCall(httpRequest).execute()) {
			if (!response.isSuccessful()) {
				// Games see only the generic network message. The URL and HTTP status go into the
				// cause chain through SdkError.
				throw new ServerException(-100, ErrorCodes.ErrorInfo.networkErrorMessage,
						request.getApiUrl() + ", HTTP " + response.code(), null);
			}
			ResponseBody body = response.body();
			String text = body == null ? null : body.string();
			// Both a missing body and an empty body return null, so callers must handle null as
			// well as a parse failure.
			return TextUtil.isEmpty(text) ? null : text;
		} catch (IOException e) {
			// IOException covers timeouts, connection failures and body read errors. All of them
			// map to the same -100 code.
			throw new ServerException(-100, ErrorCodes.ErrorInfo.networkErrorMessage, request.getApiUrl(), e);
		}
	}
}
