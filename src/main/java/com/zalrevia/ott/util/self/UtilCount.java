/*
 * Reports one event in two ways: to Umeng through MobclickAgent on the calling thread, and as an
 * HTTP GET to a URL built by UtilgetValue, sent on a new background thread. The GET's outcome only
 * reaches the log, and the caller never learns of it.
 */
package com.zalrevia.ott.util.self;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.zalrevia.ott.util.log.Logger;
import com.zalrevia.ott.value.UtilgetValue;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class UtilCount {

	private final static String TAG = "info-CountUtil";

	/** 事件采集 包括友盟事件 加后台(6) **/
	public static void onEvent(Context con, String... args) {
		// Built before the thread starts so the thread gets a finished string; args needs at least
		// two entries because args[1] is read next.
		String url = UtilgetValue.getQuestStr(6, args);
		MobclickAgent.onEvent(con, args[1]);
		// A new thread per event keeps the network call off the caller's thread; nothing joins or
		// tracks it.
		new Thread() {
			public void run() {
				sendCountRequest(url);
			};
		}.start();
	}

	private static void sendCountRequest(String urlPath) {
		Logger.w(TAG, "统计请求URL=" + urlPath);
		URL url = null;
		// Each failure below is logged and ends this attempt early.
		try {
			url = new URL(urlPath);
		} catch (MalformedURLException e) {
			Logger.w(TAG, "url地址不能解析为一个URL(即url地址格式不规范，该url为：" + urlPath);
			Logger.w(TAG, e);
			return;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
		} catch (IOException e) {
			Logger.w(TAG, "打开url连接时如果发生错误，该url为：" + urlPath);
			Logger.w(TAG, e);
			return;
		}
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		try {
			conn.setRequestMethod("GET");
		} catch (ProtocolException e) {
			Logger.w(TAG, "设置的请求方式字符不规范，该url为：" + urlPath);
			Logger.w(TAG, e);
			return;
		}
		int response = 0;
		try {
			// getResponseCode sends the request; a non-200 code is logged but not retried.
			response = conn.getResponseCode();
			if (response != 200) {
				Logger.w(TAG, "请求url返回的响应码不是200，响应码为：" + response
						+ "，该url为：" + urlPath);
			}
		} catch (Exception e) {
			Logger.w(TAG, "在获取响应码期间发生IO错误(IOException)，"
					+ "或连接超时(SocketTimeoutException),"
					+ "或访问网络的权限没加(SocketException)，该url为：" + urlPath);
			Logger.w(TAG, e);
		} finally {
			// Runs on both success and failure, so the connection is released either way.
			conn.disconnect();
		}
	}

}
