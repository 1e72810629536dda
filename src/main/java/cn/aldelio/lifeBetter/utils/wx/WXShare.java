/*
 * Builds a mini-program card for a WeChat chat and sends it through WXMain.weixinAPI, which initWX
 * must have set.
 */
package cn.aldelio.lifeBetter.utils.wx;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;

/**
 * 微信小程序分享
 */
public class WXShare {

    // 小程序原始id
    public static final String MP_USER_NAME = "YOUR_MP_USER_NAME";

    // 低版本微信打开的网页
    public static final String MP_WEBPAGE_URL = "http://www.quizhost.example/";

    /**
     * 分享小程序给微信好友，路径带上邀请人userID；transaction 以 "shareF" 开头
     */
    public static boolean shareMP(String title, String description, byte[] thumbData, String userID) {
        WXMiniProgramObject miniProgram = new WXMiniProgramObject();
        miniProgram.webpageUrl = MP_WEBPAGE_URL;
        miniProgram.userName = MP_USER_NAME;
        // The inviter's id is carried in the page query; for example, userID 42 gives
        // pages/index/index?userID=42.
        miniProgram.path = "pages/index/index?userID=" + userID;
        WXMediaMessage msg = new WXMediaMessage(miniProgram);
        msg.title = title;
        msg.description = description;
        msg.thumbData = thumbData;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Appending the current millis gives each request its own transaction id.
        req.transaction = "shareF" + System.currentTimeMillis();
        req.message = msg;
        // WXSceneSession sends the card to a single chat rather than to Moments.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // Returns whether the SDK accepted the request, not whether the user went on to share it.
        return WXMain.weixinAPI.sendReq(req);
    }
}
