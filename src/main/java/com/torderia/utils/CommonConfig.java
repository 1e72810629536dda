/*
 * Holds one shared, eagerly built instance of app-wide settings: the server host, project name,
 * keys, share text, ad ids and style colors. Endpoint getters join host, projectName and a fixed
 * path segment into a query-ready URL. Colors are stored as strings and parsed only when read.
 * Nothing is validated on set, so callers must set the host and project name before asking for any
 * URL.
 */
package com.torderia.utils;

import android.graphics.Color;

public class CommonConfig {

	// 私有化构造，只设置默认参数，保证单例
	private CommonConfig() {
	}

	/**
	 * Created when the class initializes, so getCommonConfig never returns null and every caller
	 * shares the same fields.
	 */
	private static CommonConfig commonConfig = new CommonConfig();

	public static CommonConfig getCommonConfig() {
		return commonConfig;
	}

	// IP
	private String host = null;
	// Project Name
	private String projectName = null;
	@SuppressWarnings("unused")
	// 微信ID
	private String WXID = null;
	private String WX_KEY = null;
	// QQID
	@SuppressWarnings("unused")
	private String QQID = null;
	@SuppressWarnings("unused")
	private String QQ_AD_INSERT_POSID = null;

	// URL

	// 签到URL
	private String URL_SIGN_IN = "SignIn";

	// 任务URL
	private String URL_TASK = "Task";

	// 处理服务器URL
	private String URL_HANDLE_SERVICE = "HandleService";

	// 图片处理URL
	private String URL_IMAGE_SERVICE = "ImageService";
	
	// 支付URL
	private String URL_PAY = "Pay";
	
	// 风格参数
	@SuppressWarnings("unused")
	private String BG_COLOR = "#eeeae4";
	@SuppressWarnings("unused")
	private String NAVI_COLOR = "#ff971d";
	@SuppressWarnings("unused")
	private String TEXT_COLOR = "#ffffff";
	@SuppressWarnings("unused")
	private String CUSTOM_TEXT_COLOR = "#7c3217";
	
	// 应用名
	private String APP_NAME = null;
		
	// 分享参数

	@SuppressWarnings("unused")
	private String SHARE_TITLE = null;
	@SuppressWarnings("unused")
	private String SHARE_TEXT = null;
	@SuppressWarnings("unused")
	private String SHARE_ICON_URL = null;
	@SuppressWarnings("unused")
	private String SHARE_TARGET_URL = null;

	//为智盟配置

	@SuppressWarnings("unused")
	private String ZHIMENG_ID = null;
	@SuppressWarnings("unused")
	private String ZHIMENG_KEY = null;
	
	//为聚有
	@SuppressWarnings("unused")
	private String JUYOU_ID = null;


	/**
	 * No separator is inserted between the host and the project name, so the host string must end
	 * with "/" itself.
	 */
	public void setHost(String host) {
		this.host = host;
	}

	public String getHost() {
		return host;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setWXID(String wXID) {
		WXID = wXID;
	}

	public String getWXID() {
		return WXID;
	}

	public String getQQID() {
		return QQID;
	}

	public void setQQID(String qQID) {
		QQID = qQID;
	}

	public String getQQ_AD_INSERT_POSID() {
		return QQ_AD_INSERT_POSID;
	}

	public void setQQ_AD_INSERT_POSID(String qQ_AD_INSERT_POSID) {
		QQ_AD_INSERT_POSID = qQ_AD_INSERT_POSID;
	}

	public String getURL_SIGN_IN() {
		return getHost() + getProjectName() + "/" + URL_SIGN_IN + "?";
	}

	/**
	 * Same joining rule as getURL_SIGN_IN, with the "Task" segment.
	 */
	public String getURL_TASK() {
		return getHost() + getProjectName() + "/" + URL_TASK + "?";
	}

	/**
	 * Same joining rule as getURL_SIGN_IN, with the "HandleService" segment.
	 */
	public String getURL_HANDLE_SERVICE() {
		return getHost() + getProjectName() + "/" + URL_HANDLE_SERVICE + "?";
	}

	public String getURL_IMAGE_SERVICE() {
		return getHost() + getProjectName() + "/" + URL_IMAGE_SERVICE + "?";
	}
	
	public String getURL_PAY() {
		return getHost() + getProjectName() + "/" + URL_PAY + "?";
	}

	public String getWX_KEY() {
		return WX_KEY;
	}

	public void setWX_KEY(String wX_KEY) {
		WX_KEY = wX_KEY;
	}

	/**
	 * Color.parseColor accepts "#RRGGBB" or "#AARRGGBB" (for example "#eeeae4") and throws
	 * IllegalArgumentException otherwise. The setter does not check the value, so a bad string
	 * only fails here, when it is read.
	 */
	public int getBG_COLOR() {
		return Color.parseColor(BG_COLOR);
	}

	/**
	 * The value is stored as given and parsed later by getBG_COLOR.
	 */
	public void setBG_COLOR(String bG_COLOR) {
		BG_COLOR = bG_COLOR;
	}

	public int getNAVI_COLOR() {
		return Color.parseColor(NAVI_COLOR);
	}

	public void setNAVI_COLOR(String nAVI_COLOR) {
		NAVI_COLOR = nAVI_COLOR;
	}

	public int getCUSTOM_TEXT_COLOR() {
		return Color.parseColor(CUSTOM_TEXT_COLOR);
	}

	public void setCUSTOM_TEXT_COLOR(String cUSTOM_TEXT_COLOR) {
		CUSTOM_TEXT_COLOR = cUSTOM_TEXT_COLOR;
	}

	public String getAPP_NAME() {
		return APP_NAME;
	}

	public void setAPP_NAME(String aPP_NAME) {
		APP_NAME = aPP_NAME;
	}

	public String getSHARE_TITLE() {
		return SHARE_TITLE;
	}

	public void setSHARE_TITLE(String sHARE_TITLE) {
		SHARE_TITLE = sHARE_TITLE;
	}

	public String getSHARE_TEXT() {
		return SHARE_TEXT;
	}

	public void setSHARE_TEXT(String sHARE_TEXT) {
		SHARE_TEXT = sHARE_TEXT;
	}

	public String getSHARE_ICON_URL() {
		return SHARE_ICON_URL;
	}

	public void setSHARE_ICON_URL(String sHARE_ICON_URL) {
		SHARE_ICON_URL = sHARE_ICON_URL;
	}

	public String getSHARE_TARGET_URL() {
		return SHARE_TARGET_URL;
	}

	public void setSHARE_TARGET_URL(String sHARE_TARGET_URL) {
		SHARE_TARGET_URL = sHARE_TARGET_URL;
	}

	public String getZHIMENG_ID() {
		return ZHIMENG_ID;
	}

	public void setZHIMENG_ID(String zHIMENG_ID) {
		ZHIMENG_ID = zHIMENG_ID;
	}

	public String getZHIMENG_KEY() {
		return ZHIMENG_KEY;
	}

	public void setZHIMENG_KEY(String zHIMENG_KEY) {
		ZHIMENG_KEY = zHIMENG_KEY;
	}
	/**
	 * Unlike the other color getters, this one returns the raw string, not a parsed int.
	 */
	public String getTEXT_COLOR() {
		return TEXT_COLOR;
	}

	public void setTEXT_COLOR(String tEXT_COLOR) {
		TEXT_COLOR = tEXT_COLOR;
	}

    public String getJUYOU_ID() {
        return JUYOU_ID;
    }

    public void setJUYOU_ID(String JUYOU_ID) {
        this.JUYOU_ID = JUYOU_ID;
    }


}
