/*
 * Tokener built either from a string or from the whole text of a Reader, which is read up front.
 */
package com.evnozo.client.json;

import java.io.IOException;
import java.io.Reader;

/**
 * 基于Android的org.json，可从字符串或Reader读取
 */
public class JSONTokener extends org.json.JSONTokener {
	public JSONTokener(String s) {
		super(s);
	}

	/**
	 * 先读出全部内容；读取失败按网络错误（IOException）抛出
	 */
	public JSONTokener(Reader reader) throws IOException {
		super(ReadAll(reader));
	}

	/**
	 * Reads 4096-char chunks until read() returns -1; the reader is left open for the caller to
	 * close.
	 */
	private static String ReadAll(Reader reader) throws IOException {
		StringBuilder sb = new StringBuilder();
		char[] buffer = new char[4096];
		int len;
		while ((len = reader.read(buffer)) != -1)
			sb.append(buffer, 0, len);
		return sb.toString();
	}
}
