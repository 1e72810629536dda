package com.torderia.utils;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * 微信工具
 */
public class WXTools {

	/**
	 * 微信授权登录。transaction 以 "login" 开头，WXEntryActivity 按此分辨登录回复
	 */
	public static void weixinLogin(IWXAPI weixinAPI) {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "login";
		req.transaction = "login" + System.currentTimeMillis();
		weixinAPI.sendReq(req);
	}
}
