/*
 * Reads device, SIM and network details through TelephonyManager, WifiManager and Build; MyUtils
 * puts the IMEI, MAC and SDK level into request parameters. Each telephony getter first checks
 * READ_PHONE_STATE and, when it is not granted, returns a fixed fallback ("", null or "N/A")
 * without touching TelephonyManager. The constructor caches a TelephonyManager, while
 * getPhoneInfo, getIMSI and getSerialNumber each fetch their own. A static helper tells whether a
 * package is installed.
 */
package com.torderia.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PhoneTool {
    private Context ctx;
    private String IMSI;
    private TelephonyManager telephonyManager;

    public PhoneTool(Context ctx) {
        this.ctx = ctx;
        // getNativePhoneNumber, getProvidersName and getIMEI use this cached handle.
        telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
    }

    //需要权限<uses-permission android:name="android.permission.READ_PHONE_STATE"/>
    public String getNativePhoneNumber() {
        if (checkReadPhoneStatePermission()) {
            return telephonyManager.getLine1Number();
        } else {
            // Without the permission the result is null, whereas getIMEI returns "".
            return null;
        }
    }

    public String getPhoneModel() {
        return Build.BRAND + " " + Build.MODEL;
    }

    public String getOS() {
        Log.i("moneyshake", "操作系统:Android" + Build.VERSION.RELEASE);
        return "Android" + Build.VERSION.RELEASE;
    }

    //需要权限<uses-permission android:name="android.permission.READ_PHONE_STATE"/>
    public String getProvidersName() {
        if (checkReadPhoneStatePermission()) {
            String ProvidersName = "N/A";
            try {
                // The subscriber ID is also stored in the IMSI field. Its leading digits select
                // one of three fixed provider names; any other prefix stays "N/A", and a null ID
                // throws inside the try and also yields "N/A".
                IMSI = telephonyManager.getSubscriberId();
                if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
                    ProvidersName = "中国移动";
                } else if (IMSI.startsWith("46001")) {
                    ProvidersName = "中国联通";
                } else if (IMSI.startsWith("46003")) {
                    ProvidersName = "中国电信";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ProvidersName;
        } else {
            return "N/A";
        }
    }

    public String getPhoneInfo() {
        StringBuilder sb = new StringBuilder();
        TelephonyManager mTelephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // Adds one "\nName = value" line per property; without the permission the result is "".
        if (checkReadPhoneStatePermission()) {
            sb.append("\nDeviceId(IMEI) = " + mTelephonyManager.getDeviceId());
            sb.append("\nDeviceSoftwareVersion = " + mTelephonyManager.getDeviceSoftwareVersion());
            sb.append("\nLine1Number = " + mTelephonyManager.getLine1Number());
            sb.append("\nNetworkCountryIso = " + mTelephonyManager.getNetworkCountryIso());
            sb.append("\nNetworkOperator = " + mTelephonyManager.getNetworkOperator());
            sb.append("\nNetworkOperatorName = " + mTelephonyManager.getNetworkOperatorName());
            sb.append("\nNetworkType = " + mTelephonyManager.getNetworkType());
            sb.append("\nPhoneType = " + mTelephonyManager.getPhoneType());
            sb.append("\nSimCountryIso = " + mTelephonyManager.getSimCountryIso());
            sb.append("\nSimOperator = " + mTelephonyManager.getSimOperator());
            sb.append("\nSimOperatorName = " + mTelephonyManager.getSimOperatorName());
            sb.append("\nSimSerialNumber = " + mTelephonyManager.getSimSerialNumber());
            sb.append("\nSimState = " + mTelephonyManager.getSimState());
            sb.append("\nSubscriberId(IMSI) = " + mTelephonyManager.getSubscriberId());
            sb.append("\nVoiceMailNumber = " + mTelephonyManager.getVoiceMailNumber());
        }
        return sb.toString();
    }

    public String getIMSI() {
        StringBuilder sb = new StringBuilder();
        TelephonyManager mTelephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (checkReadPhoneStatePermission()) {
            // StringBuilder.append(null) adds the text "null", so a missing ID comes back as
            // "null"; without the permission the result is "".
            sb.append(mTelephonyManager.getSubscriberId());
        }
        return sb.toString();
    }

    public String getSerialNumber() {
        StringBuilder sb = new StringBuilder();
        TelephonyManager mTelephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (checkReadPhoneStatePermission()) {
            // As in getIMSI, a missing serial becomes "null", and a missing permission gives "".
            sb.append(mTelephonyManager.getSimSerialNumber());
        }
        return sb.toString();
    }

    public String getIMEI() {
        String IMEI = "";
        if (checkReadPhoneStatePermission()) {
            IMEI = telephonyManager.getDeviceId();
        }
        return IMEI;
    }

    public String getMAC() {
        WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        // Returns the MAC string WifiManager reports for the current connection.
        return wm.getConnectionInfo().getMacAddress();
    }

    public String getSDKVersion() {
        // The API level as a string, e.g. "23".
        return Build.VERSION.SDK;
    }

    /**
     * Returns true only when READ_PHONE_STATE is granted; an IllegalArgumentException from the
     * check is swallowed and counts as not granted.
     */
    private boolean checkReadPhoneStatePermission() {
        boolean permissionBool = false;
        try {
            if (ContextCompat.checkSelfPermission(ctx,
                    Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {// 未授权
                return permissionBool;
            } else {// 已授权
                return !permissionBool;
            }

        } catch (IllegalArgumentException e) {

        }
        return permissionBool;
    }

    /**
     * 判断指定包名的应用是否已安装
     */
    public static boolean appIsAvilible(Context context, String packageName) {

        // Matches the exact package name against every installed package; a null list gives false.
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager

        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息

        List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名

        // 从pinfo中将包名字逐一取出，压入pName list中

        if (pinfo != null) {

            for (int i = 0; i < pinfo.size(); i++) {

                String pn = pinfo.get(i).packageName;

                pName.add(pn);

            }

        }

        return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE

    }

}
