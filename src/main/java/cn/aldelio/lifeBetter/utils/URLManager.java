/*
 * Holds the server endpoint addresses and decorates a request URL with device and app details as
 * query parameters. Each endpoint is the host, the project name and a path ending in "?".
 * packageURL reads the manifest meta-data and the package version through the helper methods
 * below.
 */
package cn.aldelio.lifeBetter.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.torderia.utils.PhoneTool;

// 网址管理
public class URLManager {

    public static final boolean DEBUG = false;         // 是否为调试环境
    public static final boolean RELEASE = true;        // 是否打包

    //---------------------配置信息-----------------------------
    public static final String PROJECT_NAME = "KnowledgeKing"; // 项目名称

    //此目录名可以不用理解，使用默认的就行
    public static final String HOST_NAME = "http://www.appserver.example/";


    //---------------------接口方法--------------------------------
    public static final String LOCAL_AD = HOST_NAME + PROJECT_NAME + "/Ad?";
    /**
     * Every endpoint ends in "?", so packageURL appends its parameters directly with no separator.
     */
    public static final String LOCAL_PAY = HOST_NAME + PROJECT_NAME + "/Pay?";
    public static final String LOCAL_GET_CONFIG = HOST_NAME + PROJECT_NAME + "/GetConfig?";
    public static final String LOCAL_SIGN_IN = HOST_NAME + PROJECT_NAME + "/SignIn?";
    public static final String LOCAL_DRAW_MONEY = HOST_NAME + PROJECT_NAME + "/DrawMoney?";
    public static final String LOCAL_QUESTION = HOST_NAME + PROJECT_NAME + "/Question?";
    public static final String LOCAL_VIP = HOST_NAME + PROJECT_NAME + "/Vip?";
    public static final String LOCAL_CHAIN = HOST_NAME + PROJECT_NAME + "/Chain?";


    /**
     * 包装获取data接口方法
     */
    public static String packageURL(String url,Context context) {
        PhoneTool phoneTool = new PhoneTool(context);

        // 不以“?”结尾时，追加“&”
        if(!url.endsWith("?")) {
            url += "&";
        }

        // Values are joined as they are; a null version from the helpers below becomes the text
        // "null" through string concatenation.
        url = url + "udid=" + phoneTool.getIMEI() + "&platform=android" + "&mac=" + phoneTool.getMAC() +
                "&platformVersion=" + phoneTool.getSDKVersion() + "&channel=" + getMeta(context, "UMENG_CHANNEL") +
                "&versionName=" + getVersionName(context) + "&versionCode=" + getVersionCode(context);


        return url;
    }

    public static String getMeta(Context context, String name) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Reads a string from the application's manifest meta-data. "error" is returned only
            // when the package lookup fails.
            return appInfo.metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "error";
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null on any failure, as getVersionCode does.
        return null;
    }

    public static String getVersionCode(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int appVersionCode = pi.versionCode;
            // The integer version code is returned as text to match the other query values.
            return Integer.toString(appVersionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
