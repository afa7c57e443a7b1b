/*
 * Checked exception that carries only a message; this package's JSONObject throws it for parse
 * errors.
 */
package com.evnozo.client.json;

/**
 * JSON数据解析错误
 */
public class JSONException extends Exception {
	public JSONException(String message) {
		super(message);
	}
}
