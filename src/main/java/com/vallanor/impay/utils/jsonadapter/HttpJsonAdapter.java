/*
 * Turns JSON text into an object of the requested class with one Gson instance, held by an adapter
 * created on the first getInstance call and reused after that.
 */
package com.vallanor.impay.utils.jsonadapter;

import com.google.gson.Gson;

/**
 * JSON文本转对象
 */
public class HttpJsonAdapter {

	private static HttpJsonAdapter instance;
	private final Gson gson = new Gson();

	public static HttpJsonAdapter getInstance() {
		instance = instance != null ? instance : new HttpJsonAdapter();
		return instance;
	}

	public <T> T get(String json, Class<T> type) throws Exception {
		return gson.fromJson(json, type);
	}
}
