/*
 * Builds Apache HttpClient instances with connection and read timeouts, and builds GET requests
 * for a URL.
 */
package com.fennelin.locker.util;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Apache HttpClient 的创建：给定连接与读取超时（毫秒）。
 */
public class HttpHelper {

	@SuppressWarnings("deprecation")
	public static HttpClient createClient(int connectTimeoutMs, int readTimeoutMs) {
		BasicHttpParams params = new BasicHttpParams();
		// Limits how long opening the connection may take. The socket timeout below limits each
		// wait for data, and 0 in either means no limit.
		HttpConnectionParams.setConnectionTimeout(params, connectTimeoutMs);
		HttpConnectionParams.setSoTimeout(params, readTimeoutMs);
		return new DefaultHttpClient(params);
	}

	public static HttpGet createGet(String url) {
		// An invalid URL makes the HttpGet constructor throw IllegalArgumentException.
		return new HttpGet(url);
	}
}
