/*
 * Collects text fields and named file streams in insertion order.
 */
package com.yy.util.net;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数: 文字参数和文件流(带文件名)，有文件流时按 multipart 发送
 */
public class HttpRequestParams {
	public final Map<String, String> params = new LinkedHashMap<String, String>();
	public final Map<String, InputStream> streams = new LinkedHashMap<String, InputStream>();
	public final Map<String, String> fileNames = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		// Null values are dropped; a repeated key replaces the earlier value.
		if (value != null) {
			params.put(key, value);
		}
	}

	public void put(String key, InputStream stream, String fileName) {
		if (stream != null) {
			// streams and fileNames share the key, so each stream keeps its file name; a null
			// stream stores neither.
			streams.put(key, stream);
			fileNames.put(key, fileName);
		}
	}
}
