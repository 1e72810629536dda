package com.torderia.utils;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET请求
 */
public class MyHttpConnection {

	/**
	 * GET url（withParams 为 true 时附公共参数），返回响应内容，失败返回null
	 */
	public static String get(String url, Context ctx, boolean withParams) {
		if (withParams) {
			url = MyUtils.packageURL(url, ctx);
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			for (java.util.Map.Entry<String, String> header : MyUtils.getLoginHeader().entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
			return HTTPUtils.readString(conn.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
