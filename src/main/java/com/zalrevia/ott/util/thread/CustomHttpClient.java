/*
 * Supplies Apache HttpClient instances with 10-second connect and read timeouts. getHttpClient
 * builds one shared client on first use. That client runs over a thread-safe connection manager
 * that registers only the http scheme on port 80. getNewHttpClient returns a fresh client with the
 * same timeouts on every call.
 */
package com.zalrevia.ott.util.thread;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CustomHttpClient {
	/**
	 * Milliseconds, used for both the connection and the socket timeout.
	 */
	private static final int TIMEOUT = 10000;
	private static HttpClient client;

	/**
	 * 共用的HttpClient,可以多线程同时使用
	 */
	public static synchronized HttpClient getHttpClient() {
		if (client == null) {
			HttpParams params = createParams();
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
		}
		return client;
	}

	/**
	 * 新建一个HttpClient
	 */
	public static HttpClient getNewHttpClient() {
		return new DefaultHttpClient(createParams());
	}

	private static HttpParams createParams() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		return params;
	}
}
