/*
 * Receives WeChat open SDK responses for this app and provides static helpers that send share and
 * login requests. onCreate hands the launching intent to the shared API object in WXMain, which
 * calls back into onResp. onResp reads the transaction tag to tell shares (prefix "share", with
 * "shareF" for a friend chat and "shareC" for the timeline) from logins (prefix "login"). Share
 * results become analytics events, and a successful share also starts a background bonus request.
 * A successful login exchanges the auth code with the server on a worker thread, stores the
 * returned userID and token, and goes through msgHandler to MainActivity or LoginActivity.
 */
package cn.aldelio.KnowledKing.wxapi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import cn.aldelio.KnowledKing.R;
import cn.aldelio.lifeBetter.activity.LoginActivity;
import cn.aldelio.lifeBetter.activity.MainActivity;
import cn.aldelio.lifeBetter.utils.wx.WXMain;

import com.torderia.commonUtils.activity.BaseActivity;
import com.torderia.utils.MyHttpConnection;
import com.torderia.utils.MyUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    public static final String WEIXIN_ID = "YOUR_WEIXIN_APP_ID";

    /**
     * Message codes that the login worker thread posts to msgHandler.
     */
    protected static final int LOGIN_FAIL = 0;
    protected static final int LOGIN_SUCCESS = 1;

    LinearLayout mLinearLayout;

    /**
     * Created with the activity on the main thread, so the worker thread can change screens
     * through it. Each case finishes this activity before it starts the next one.
     */
    private final Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOGIN_FAIL:
                    finish();
                    Intent intent_fail = new Intent(WXEntryActivity.this, LoginActivity.class);
                    startActivity(intent_fail);
                    break;
                case LOGIN_SUCCESS:
                    finish();
                    Intent intent_suc = new Intent(WXEntryActivity.this, MainActivity.class);
                    startActivity(intent_suc);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx);

        // Runs after setContentView because onResp, which the SDK calls from here, looks up the
        // loading indicator by id.
        WXMain.weixinAPI.handleIntent(getIntent(), this);

        mLinearLayout = findViewById(R.id.fullscreen_loading_indicator);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Requests that start in the other app are ignored; only responses are handled.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Rebuilt from the intent extras as an auth response so that resp.code can be read in the
        // login branch. The share branch reads only transaction and errCode.
        final SendAuth.Resp resp = new SendAuth.Resp(getIntent().getExtras());
        Log.i("moneyshake", "wx response");
        // Share branch. Each outcome logs an event whose label tells friend chat from timeline and
        // shows a toast. The activity is then finished at the end, whatever errCode was.
        if (resp.transaction.startsWith("share")) {
            findViewById(R.id.fullscreen_loading_indicator).setVisibility(View.GONE);
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    if (resp.transaction.startsWith("shareF")) {
                        MobclickAgent.onEvent(this, "shareFail", "微信好友");
                    } else if (resp.transaction.startsWith("shareC")) {
                        MobclickAgent.onEvent(this, "shareFail", "微信朋友圈");
                    }
                    makeToast("授权失败！");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    if (resp.transaction.startsWith("shareF")) {
                        MobclickAgent.onEvent(this, "shareCancel", "微信好友");
                    } else if (resp.transaction.startsWith("shareC")) {
                        MobclickAgent.onEvent(this, "shareCancel", "微信朋友圈");
                    }
                    makeToast("分享取消！");
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    makeToast("分享成功！");
                    if (resp.transaction.startsWith("shareF")) {
                        MobclickAgent.onEvent(this, "shareSuccess", "微信好友");
                    } else if (resp.transaction.startsWith("shareC")) {
                        MobclickAgent.onEvent(this, "shareSuccess", "微信朋友圈");
                    }

                    // The bonus request runs off the main thread because it is a network call. A
                    // null result counts as a network failure and gets its own toast. A malformed
                    // JSON body is only printed; otherwise the server's "message" field is shown.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String result = MyHttpConnection.get("http://www.quizhost.example/KnowledgeKing/DrawMoney?requestType=" + "getShareBonus", WXEntryActivity.this, true);
                            if (result != null) {
                                JSONObject mainData;
                                try {
                                    mainData = new JSONObject(result);
                                    makeToast(mainData.getString("message"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                makeToast("网络异常！未能获取到分享奖励！");
                            }
                        }
                    }).start();

                    break;
                // Any errCode not matched above is counted as a failed share, the same as a denied
                // one.
                default:
                    makeToast("分享失败！");
                    if (resp.transaction.startsWith("shareF")) {
                        MobclickAgent.onEvent(this, "shareFail", "微信好友");
                    } else if (resp.transaction.startsWith("shareC")) {
                        MobclickAgent.onEvent(this, "shareFail", "微信朋友圈");
                    }
                    break;
            }

            finish();
        } else if (resp.transaction.startsWith("login")) {
            if (resp.errCode != 0) {
                makeToast("登录失败！请重试！");
                finish();
            } else if (resp.code == null || resp.code.length() <= 0) {
                makeToast("登录异常");
                Intent intent = new Intent(WXEntryActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            } else {
                // loadingOK sits in finally, so it is reached on success, on a null result and on
                // any exception.
                startLoading(new Thread() {
                    @Override
                    public void run() {
                        try {
                            // The stored userID and token are sent with the one-time code, and the
                            // values in the response replace them.
                            String param = "userID=" + MyUtils.getLocalParam("userID")
                                    + "&token=" + MyUtils.getLocalParam("token")
                                    + "&code=" + resp.code
                                    + "&requestType=WXLogin";
                            String result = MyHttpConnection.get("https://www.quizhost.example/KnowledgeKing/SignIn" + "?" + param, WXEntryActivity.this, true);

                            if (result != null) {
                                JSONObject jsonObject = new JSONObject(result);
                                // If the response has "userID" but no "token", userID is already
                                // saved when getString throws. The catch below then shows a toast
                                // and posts LOGIN_FAIL.
                                MyUtils.setLocalParam("userID", jsonObject.getString("userID"));
                                MyUtils.setLocalParam("token", jsonObject.getString("token"));
                                makeToast((String) jsonObject.get("message"));
                                msgHandler.sendEmptyMessage(LOGIN_SUCCESS);
                            } else {
                                makeToast("网络异常！");
                                msgHandler.sendEmptyMessage(LOGIN_FAIL);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            makeToast("登录异常");
                            msgHandler.sendEmptyMessage(LOGIN_FAIL);
                        } finally {
                            loadingOK();
                        }
                    }
                }, (LinearLayout) findViewById(R.id.fullscreen_loading_indicator));
            }
        } else {
            makeToast("发生错误，请重试！");
            finish();
        }
    }

    /*
    微信分享部分
    */
    public static boolean shareWeb(final IWXAPI weixinAPI, Context context, final int iconId,
                                   String url, final String title, final String content,
                                   final boolean isTimeline, final String tag, Bitmap bitmap) {
        // Sends a link with a thumbnail. The caller's bitmap is used if given, otherwise the icon
        // resource. It is always scaled to 99x99 and set both as PNG thumbData and through
        // setThumbImage. The method returns true no matter what sendReq does.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = content;
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), iconId);
        }
        bitmap = createBitmapThumbnail(bitmap);
        ByteArrayOutputStream bmpStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bmpStream);
        msg.thumbData = bmpStream.toByteArray();
        msg.setThumbImage(bitmap);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = tag;
        req.message = msg;
        // isTimeline picks between the timeline and a chat session. The tag becomes the
        // transaction that onResp branches on.
        req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        weixinAPI.sendReq(req);

        return true;
    }

    /**
     * Shares plain text. The icon thumbnail is PNG-encoded at full size, with no scaling, unlike
     * in shareWeb.
     */
    public static boolean shareText(IWXAPI weixinAPI, Context context, int iconId, final String text,
                                    final String title, final String content, final boolean isTimeline, final String tag) {
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;
        WXMediaMessage msg = new WXMediaMessage(textObj);
        msg.title = title;
        msg.description = content;
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), iconId);
        ByteArrayOutputStream bmpStream = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.PNG, 100, bmpStream);
        msg.thumbData = bmpStream.toByteArray();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = tag;
        req.message = msg;
        req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        weixinAPI.sendReq(req);

        return true;
    }

    /**
     * Shares image bytes as given. The message is built empty, then the image object is attached,
     * and the icon again serves as an unscaled thumbnail.
     */
    public static boolean shareImage(IWXAPI weixinAPI, Context context, int iconId, byte[] imageData,
                                     final String title, final String content, final boolean isTimeline,
                                     final String tag) {
        WXImageObject imgObj = new WXImageObject();
        imgObj.imageData = imageData;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        msg.title = title;
        msg.description = content;
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), iconId);
        ByteArrayOutputStream bmpStream = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.PNG, 100, bmpStream);
        msg.thumbData = bmpStream.toByteArray();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = tag;
        req.message = msg;
        req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        weixinAPI.sendReq(req);

        return true;
    }

    /**
     * Requests user-info authorization with state "login". No transaction is set here.
     */
    public static void weixinLogin(IWXAPI weixinAPI) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login";
        weixinAPI.sendReq(req);
    }

    /**
     * Scales each axis on its own to exactly 99 pixels, so the aspect ratio is not kept. For
     * example, 300x200 gives factors 0.33 and 0.495, and both sides become 99. The true argument
     * turns on filtering while scaling.
     */
    public static Bitmap createBitmapThumbnail(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth = 99;
        int newHeight = 99;

        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return bitmap;
    }
}
