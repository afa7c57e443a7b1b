/*
 * Parses through org.json and copies the parsed key/value pairs into itself. It rethrows org.json
 * parse failures as this package's checked JSONException.
 */
package com.evnozo.client.json;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 基于Android的org.json；解析错误以com.evnozo.client.json.JSONException抛出
 */
public class JSONObject extends org.json.JSONObject {
	public JSONObject(JSONTokener x) throws JSONException {
		super(Parse(x));
	}

	/**
	 * Parsing happens in a static helper because the superclass constructor call must come before
	 * any other statement. The returned map holds every top-level key with its parsed value.
	 */
	private static Map<String, Object> Parse(JSONTokener x) throws JSONException {
		try {
			org.json.JSONObject o = new org.json.JSONObject(x);
			Map<String, Object> values = new HashMap<String, Object>();
			for (Iterator<String> keys = o.keys(); keys.hasNext();) {
				String key = keys.next();
				values.put(key, o.opt(key));
			}
			return values;
		} catch (org.json.JSONException ex) {
			// Only the message is carried over; the original exception is not attached as a cause.
			throw new JSONException(ex.getMessage());
		}
	}
}
