/*
 * Holds the app's single WeChat API object; initWX must run before WXShare uses weixinAPI.
 */
package cn.aldelio.lifeBetter.utils.wx;

import android.content.Context;

import cn.aldelio.KnowledKing.wxapi.WXEntryActivity;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信接口对象
 */
public class WXMain {

    public static IWXAPI weixinAPI;

    /**
     * 创建并注册微信接口
     */
    public static void initWX(Context ctx) {
        // The true argument asks the SDK to check the app's signature.
        weixinAPI = WXAPIFactory.createWXAPI(ctx, WXEntryActivity.WEIXIN_ID, true);
        weixinAPI.registerApp(WXEntryActivity.WEIXIN_ID);
    }
}
