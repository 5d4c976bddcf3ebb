/*
 * Lazily created singleton that holds one Gson instance and parses JSON text into a given class.
 */
package com.valrovan.sdk.util;

import com.google.gson.Gson;

/**
 * 用 Gson 把 JSON 文本解析为对象。
 */
public class JsonUtil {
	private static JsonUtil sInstance;
	private final Gson mGson = new Gson();

	public static synchronized JsonUtil getInstance() {
		if (sInstance == null) {
			sInstance = new JsonUtil();
		}
		return sInstance;
	}

	/**
	 * Gson returns null for null or empty input and throws JsonSyntaxException on malformed text.
	 */
	public <T> T fromJson(Class<T> clazz, String json) {
		return mGson.fromJson(json, clazz);
	}
}
