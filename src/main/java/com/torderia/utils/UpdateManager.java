package com.torderia.utils;

import android.content.Context;

import org.json.JSONObject;

/**
 * 检查更新：从 checkUrl 取版本信息 {"versionCode","message","url"}，有新版本时交给 DownloadManager 下载。
 */
public class UpdateManager {

	// 已提示过更新
	public static boolean hasAlert = false;

	private Context mContext;
	private String checkUrl;

	public UpdateManager(Context context, String checkUrl) {
		this.mContext = context;
		this.checkUrl = checkUrl;
	}

	/**
	 * 工作线程调用。已是最新版或获取失败返回false
	 *
	 * @param isBack     是否后台下载
	 * @param alertAgain 已提示过时是否再次提示
	 */
	public boolean checkUpdate(boolean isBack, boolean alertAgain) {
		String result = MyHttpConnection.get(checkUrl, mContext, true);
		if (result == null) {
			return false;
		}
		try {
			JSONObject message = new JSONObject(result);
			if (Integer.parseInt(message.getString("versionCode")) <= Integer.parseInt(MyUtils.getVersionCode(mContext))) {
				return false;
			}
			if (hasAlert && !alertAgain) {
				return true;
			}
			hasAlert = true;
			String filename = FileUtil.getFileName(message.getString("url"));
			new DownloadManager(mContext, filename, isBack).checkUpdate(message);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
