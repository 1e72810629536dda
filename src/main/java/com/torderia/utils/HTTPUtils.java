package com.torderia.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 表单POST请求
 */
public class HTTPUtils {

	// 签名密钥
	private static final String SIGN_KEY = "YOUR_SIGN_KEY";

	/**
	 * 以表单POST参数（附公共参数与签名、登录头），返回解析后的JSON，失败返回null
	 */
	public static JSONObject postSimple(Context ctx, String url, Map<String, String> params) {
		HashMap<String, String> param = new HashMap<String, String>(params);
		MyUtils.packageURL(param, ctx, SIGN_KEY);

		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : param.entrySet()) {
			if (entry.getValue() == null) {
				continue;
			}
			if (body.length() > 0) {
				body.append("&");
			}
			body.append(entry.getKey()).append("=").append(MyUtils.httpRequestCharReplace(entry.getValue()));
		}

		try {
			HttpURLConnection conn = open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(body.toString().getBytes("UTF-8"));
			os.close();
			return new JSONObject(readString(conn.getInputStream()));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 打开连接：超时15秒，带登录头
	 */
	static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		for (Map.Entry<String, String> header : MyUtils.getLoginHeader().entrySet()) {
			conn.setRequestProperty(header.getKey(), header.getValue());
		}
		return conn;
	}

	static String readString(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int numread;
		while ((numread = is.read(buf)) > 0) {
			bos.write(buf, 0, numread);
		}
		is.close();
		return bos.toString("UTF-8");
	}
}
