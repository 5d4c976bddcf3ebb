/*
 * Holds a target URL and an insertion-ordered map of form fields that OkHttpUtil posts. put chains
 * and stores every value as text.
 */
package com.valrovan.sdk.dto;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一次 HTTP 请求：接口地址与表单参数。
 */
public class BaseRequest {
	private final String apiUrl;
	private final Map<String, String> params = new LinkedHashMap<>();

	public BaseRequest(String apiUrl) {
		this.apiUrl = apiUrl;
	}

	public BaseRequest put(String key, Object value) {
		// A null value becomes an empty string. A repeated key overwrites the earlier value but
		// keeps its first position.
		params.put(key, value == null ? "" : String.valueOf(value));
		return this;
	}

	public String getApiUrl() {
		return apiUrl;
	}

	public Map<String, String> getParams() {
		// Returns the live map held by this object.
		return params;
	}
}
