package com.torderia.utils;

import android.content.Context;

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
			return HTTPUtils.readString(HTTPUtils.open(url).getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
