/*
 * Keeps login state such as user ID and token in the private "user" SharedPreferences file, and
 * builds request data from it: query strings or parameter maps carrying device and app
 * identifiers, a two-round MD5 "sign" value and an Authorization header. It also opens web pages
 * inside or outside the app, picks a weighted WeChat share target, sizes views by screen width,
 * copies text and percent-escapes reserved URL characters. Several helpers reach the application
 * context through AppController.getInstance(), so they need that instance to exist.
 */
package com.torderia.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.torderia.app.AppController;
import com.torderia.commonUtils.activity.BaseActivity;
import com.torderia.commonUtils.activity.CallbackListener;
import com.torderia.commonUtils.activity.WebActivity;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import org.apache.commons.codec.binary.Base64;

public class MyUtils {

    /**
     * Keys into the "user" preferences file; of these, this class reads and writes only the user
     * ID and token keys.
     */
    public static final String LOCAL_KEY_AD_CONTROL_VERSION_CODE = "ad_control_version_code";
    public static final String LOCAL_KEY_AD_STATE = "adState";
    public static final String LOCAL_KEY_PAY_CONTROL_VERSION_CODE = "pay_control_version_code";
    public static final String LOCAL_KEY_USER_ID = "userID";
    public static final String LOCAL_KEY_TOKEN = "token";
    public static final String LOCAL_KEY_VIP_CONTROL_VERSION_CODE = "vip_control_version_code";
    public static final String LOCAL_KEY_VOICE_SWITCH = "voice_switch";

    public static final boolean RELEASE = true;

    public static void setLocalParam(String key, String value) {
        Context context = AppController.getInstance().getBaseContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // commit writes synchronously, so a getLocalParam right after this call sees the new
        // value.
        editor.commit();
    }

    public static String getLocalParam(String key) {
        Context context = AppController.getInstance().getBaseContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        // Returns null when the key was never set or was cleared by exit.
        return sharedPreferences.getString(key, null);
    }

    public static String getUserID() {
        return getLocalParam(LOCAL_KEY_USER_ID);
    }

    public static void setUserID(String userID) {
        setLocalParam(LOCAL_KEY_USER_ID, userID);
    }

    public static String getToken() {
        return getLocalParam(LOCAL_KEY_TOKEN);
    }

    public static void setToken(String token) {
        setLocalParam(LOCAL_KEY_TOKEN, token);
    }

    /**
     * Writing null through putString removes the key, so afterwards getUserID and getToken return
     * null.
     */
    public static void exit(Context ctx) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("token", null);
        editor.putString("userID", null);
        editor.putString("nickname", null);
        editor.putString("headimgurl", null);
        editor.commit();
    }

    public static String packageURL(String url, Context ctx) {
        PhoneTool phoneTool = new PhoneTool(ctx);
        // Unless the URL ends with "?", an "&" is appended first, e.g. "a?x=1" becomes
        // "a?x=1&udid=…" while "a?" becomes "a?udid=…".
        if (!url.endsWith("?")) {
            url = url + "&";
        }
        // Values are joined without escaping, and a missing user ID or token appears as the text
        // "null".
        url = url + "udid=" + phoneTool.getIMEI() +
                "&platform=android" +
                "&mac=" + phoneTool.getMAC() +
                "&platformVersion=" + phoneTool.getSDKVersion() +
                "&channel=" + getMeta(ctx, "UMENG_CHANNEL") +
                "&versionName=" + getVersionName(ctx) +
                "&versionCode=" + getVersionCode(ctx) +
                "&pkg=" + ctx.getPackageName() +
                "&userID=" + getLocalParam(LOCAL_KEY_USER_ID) +
                "&token=" + getLocalParam(LOCAL_KEY_TOKEN);
        return url;
    }

    /**
     * 签名生在签名参数中"sign"，防止中途修改。
     */
    public static void packageURL(HashMap<String, String> param, Context ctx, String key) {
        // Adds device, app and login fields to param in place, then the "sign" entry; a null ctx
        // leaves param untouched.
        if (ctx == null)
            return;
        PhoneTool phoneTool = new PhoneTool(ctx);
        param.put("udid", phoneTool.getIMEI());
        param.put("appID","YOUR_APP_ID");
        param.put("platform", "android");
        param.put("mac", phoneTool.getMAC());
        param.put("platformVersion", phoneTool.getSDKVersion());
        param.put("channel", getMeta(ctx, "UMENG_CHANNEL"));
        param.put("versionName", getVersionName(ctx));
        param.put("versionCode", getVersionCode(ctx));
        param.put("pkg", ctx.getPackageName());
        // Stored login values are added only when the caller passed no "userID", and the user ID
        // then goes in under both "userID" and "userId".
        if (!param.containsKey("userID")) {
            param.put("userID", getUserID());
            param.put("userId", getUserID());
        }

        if (!param.containsKey("token")) {
            param.put("token", getToken());
            param.put("token", getToken());
        }

        // Each entry with a non-empty value becomes its key followed directly by its value, and
        // the TreeSet sorts these strings and drops repeats; entries with empty or null values
        // stay in param but are left out of the signature. E.g. {b:"2", a:"1"} gives "a1", "b2".
        TreeSet<String> sortParam = new TreeSet<>();
        Iterator iter = param.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            if (!TextUtils.isEmpty((String) entry.getValue())) {
                sortParam.add(entry.getKey() + (String) entry.getValue());
            }
        }

        // Round one hashes key, the sorted pairs, then key, e.g. key "k" gives "ka1b2k"; round two
        // hashes key, that hex digest, then key, and the result replaces any earlier "sign".
        StringBuilder plaintextSB = new StringBuilder(key);
        for (String s : sortParam) {
            plaintextSB.append(s);
        }
        plaintextSB.append(key);
        String sign = getMd5(plaintextSB.toString());
        plaintextSB = new StringBuilder(key);
        plaintextSB.append(sign);
        plaintextSB.append(key);
        sign = getMd5(plaintextSB.toString());

        param.put( "sign",sign);
        return;
    }

    /**
     * Returns the MD5 of the UTF-8 bytes as 32 lowercase hex digits, with %032x restoring leading
     * zeros that BigInteger drops; if hashing fails, the input string is returned unchanged.
     */
    public static String getMd5(String val) {
        String plaintext = val;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(plaintext.getBytes("UTF-8"));
            byte digest[] = md5.digest();
            BigInteger bi = new BigInteger(1, digest);
            val = String.format("%1$032x", bi);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }

    /**
     * 获取manifest 中 meta 值
     *
     * @param context 应用上下文
     * @param key     KEY
     */
    public static String getMeta(Context context, String key) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().
                    getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Only a failed package lookup yields "error".
            return "error";
        }
    }

    /**
     * 版本名
     */
    public static String getVersionName(Context context) {
        String versionName;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            // null is returned when the package lookup throws.
            return versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 版本号
     */
    public static String getVersionCode(Context context) {
        int versionCode;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            // The int code is returned as a decimal string, e.g. 12 becomes "12", or null when the
            // lookup throws.
            return versionCode + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void openWebOut(Context ctx, String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        ctx.startActivity(intent);
    }

    public static void openWebIn(Context ctx, String title, String url) {
        // Opens WebActivity with the URL in the "url" extra; "title" is added only when non-null.
        Intent intent = new Intent(ctx, WebActivity.class);
        intent.putExtra("url", url);
        if (title != null) {
            intent.putExtra("title", title);
        }
        ctx.startActivity(intent);
    }

    /**
     * 微信分享概率，总权重不为正时使用默认权重
     */
    public static void commonShare(Context ctx, int type, String title, String outlining, String pageUrl, String clipPrefix, String imgUrl, Bitmap thumb,
                                   int shareWeChatWebWeight, int shareWeChatFriendWeight, int shareWeChatFriendCircleWeight, int shareWeiboWeight, CallbackListener callbackListener) {
        // The draw is 1..totalWeight: the first friend-weight draws share to a friend, the next
        // circle-weight draws to the circle. The web and weibo draws share nothing, as there is
        // no such share here. With the defaults, 1..20 shares to a friend, 21..40 to the circle.
        int totalWeight = shareWeChatWebWeight + shareWeChatFriendWeight + shareWeiboWeight + shareWeChatFriendCircleWeight;

        // Only the total and the friend and circle weights are replaced. With caller weights
        // friend 3, circle 2, web 5 and weibo 0, the draw is 1..10: 1..3 shares to a friend, 4..5
        // to the circle, and 6..10 share nothing.
        if (totalWeight <= 0) {
            totalWeight = 100;
            shareWeChatFriendWeight = 20;
            shareWeChatFriendCircleWeight = 20;
        }

        int rand = MyRandom.getNumberBetween(1, totalWeight);

        if (rand <= shareWeChatFriendWeight) {           //微信好友

            // The cast requires ctx to be a BaseActivity, and the callback is set on it before the
            // share starts.
            BaseActivity baseActivity = (BaseActivity) ctx;
            baseActivity.setOnActivityBack(callbackListener);

            CommonShare commonShare = new CommonShare(ctx);
            // The friend share gets the page URL and clipPrefix followed by the outline, with no
            // thumbnail; the circle share below also passes thumb.
            commonShare.shareWeChatFriend(pageUrl, clipPrefix + outlining, CommonShare.TEXT,null);
        } else if (rand <= shareWeChatFriendWeight + shareWeChatFriendCircleWeight) {           //朋友圈

            BaseActivity baseActivity = (BaseActivity) ctx;
            baseActivity.setOnActivityBack(callbackListener);

            CommonShare commonShare = new CommonShare(ctx);
            commonShare.shareWeChatFriendCircle(pageUrl, clipPrefix + outlining, thumb);
        }
    }


    /**
     * Both sizes are fractions of the screen width in pixels, e.g. on a 1080 px screen scales 0.5
     * and 0.25 give 540 × 270. The layout params are changed in place, and neither setLayoutParams
     * nor requestLayout is called here.
     */
    public static void setViewWH(View v, float wScale, float hScale) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) AppController.getInstance().getBaseContext().getSystemService(
                Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        layoutParams.width = (int) (screenWidth * wScale);
        v.getLayoutParams().height = (int) (screenWidth * hScale);
    }

    public static void copyText(String str) {
        ClipboardManager cmb = (ClipboardManager) AppController.getInstance().getBaseContext().getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("text", str));
    }

    /**
     * Each map gets the current milliseconds as "time"; when a token is stored, "Authorization" is
     * "Basic " plus the Base64 of the token's bytes in the platform default charset.
     */
    public static HashMap<String, String> getLoginHeader() {
        HashMap<String, String> headers = new HashMap<>();
        Long time = System.currentTimeMillis();
        headers.put("time", time + "");
        if (getToken() != null) {
            String authorization = Base64.encodeBase64String(getToken().getBytes());
            authorization = "Basic " + authorization;
            headers.put("Authorization", authorization);
        }
        return headers;
    }

    public static String httpRequestCharReplace(String url) {
        // "%" must be escaped first, or the "%" in later escapes would be escaped again, turning
        // "+" into "%252B"; in this order "a b&c" becomes "a%20b%26c".
        url = url.replace("%", "%25");
        url = url.replace("+", "%2B");
        url = url.replace(" ", "%20");
        url = url.replace("/", "%2F");
        url = url.replace("?", "%3F");
        url = url.replace("#", "%23");
        url = url.replace("&", "%26");
        url = url.replace("=", "%3D");
        return url;
    }
}
