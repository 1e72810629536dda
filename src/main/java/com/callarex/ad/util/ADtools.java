package com.callarex.ad.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.callarex.ad.listener.IRewardListener;
import com.callarex.ad.listener.IRewardVideoAdListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Client of the FM ad broker. It fetches the networks' app ids (appConfig), picks the network and
 * position of each rewarded-video load (is_video_type, adConfig), reports shows, clicks,
 * completions and load results, and plays the broker's own ("fm") video. Requests run on their own
 * thread; listeners are called on the main thread.
 */
public class ADtools {
    private static final String TAG = "ADtools";
    private static final String BROKER_URL = "http://ad.broker.example/fm/";
    private static ADtools instance;

    public HashMap appConfig = new HashMap();
    public HashMap adConfig = new HashMap();
    public String is_video_type = "";
    public String failedType = "";

    private Context mContext;
    private String appkey = "";
    private String tid = "";
    private String pid = "";
    private String imei;
    private String androidId;
    private String oaid;
    private String showCloseWhenSlow = "no";
    private IRewardVideoAdListener callback;
    private Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized ADtools getInstance() {
        if (instance == null) {
            instance = new ADtools();
        }
        return instance;
    }

    public ADtools setContext(Context ctx) {
        mContext = ctx;
        return this;
    }

    public void init(String appkey, String tid, String pid) {
        this.appkey = appkey;
        this.tid = tid;
        this.pid = pid;
    }

    /**
     * Asks the broker for the app ids of the networks this app uses and puts them in appConfig.
     */
    public void loadAppConfig(final IRewardListener l) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject result = request("appConfig", "");
                if (result == null || result.optInt("code", -1) != 0) {
                    Log.e(TAG, "appConfig failed");
                    return;
                }
                final HashMap config = new HashMap();
                JSONObject data = result.optJSONObject("data");
                Iterator<String> keys = data.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    config.put(key, data.optString(key));
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        appConfig = config;
                        l.onAdLoad();
                    }
                });
            }
        }).start();
    }

    /**
     * Asks the broker for the positions it offers, in its order, and takes the first one whose
     * network is not failedType. cb keeps the events of this load, the "fm" video's among them.
     */
    public void loadAdConfig(final IRewardVideoAdListener cb, final IRewardListener l) {
        callback = cb;
        final String failed = failedType;
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject result = request("adConfig", "&failedType=" + encode(failed));
                JSONArray list = result == null ? null : result.optJSONArray("data");
                HashMap picked = null;
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject ad = list.optJSONObject(i);
                    if (!ad.optString("type").equals(failed)) {
                        picked = new HashMap();
                        Iterator<String> keys = ad.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            picked.put(key, ad.optString(key));
                        }
                        break;
                    }
                }
                final HashMap config = picked;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (config == null) {
                            cb.onAdFailed("no ad");
                            return;
                        }
                        adConfig = config;
                        is_video_type = config.get("type").toString();
                        l.onAdLoad();
                    }
                });
            }
        }).start();
    }

    public void report(final String event, final String detail) {
        final String type = is_video_type;
        final Object posid = adConfig.get("ad_posid");
        new Thread(new Runnable() {
            @Override
            public void run() {
                request("report", "&type=" + encode(type) + "&ad_posid=" + encode(posid == null ? "" : posid.toString())
                    + "&event=" + encode(event) + "&detail=" + encode(detail));
            }
        }).start();
    }

    public void afterShow() {
        report("afterShow", "");
    }

    public void onAdShow() {
        report("adShow", "");
    }

    public void onAdClick() {
        report("adClick", "");
    }

    public void onVideoComplete() {
        report("videoComplete", "");
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    /**
     * "yes" lets the user close the "fm" video screen before it ends.
     */
    public void setShowCloseWhenSlow(String s) {
        showCloseWhenSlow = s;
    }

    public void showFmAdOn(Context ctx) {
        setContext(ctx);
        showFmAd();
    }

    /**
     * Plays the broker's own video, here a plain placeholder screen, and tells the listener of the
     * last load: play start, complete, landing page open and close, reward.
     */
    public void showFmAd() {
        final IRewardVideoAdListener cb = callback;
        final HashMap reward = new HashMap(adConfig);
        handler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog screen = new AlertDialog.Builder(mContext).setMessage("广告")
                    .setCancelable("yes".equals(showCloseWhenSlow)).show();
                afterShow();
                cb.onVideoPlayStart();
                onAdShow();
                cb.onVideoPlayComplete();
                onVideoComplete();
                cb.onLandingPageOpen();
                screen.dismiss();
                cb.onLandingPageClose();
                cb.onReward(reward);
            }
        });
    }

    private String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * GET of BROKER_URL + path with the app's and the device's ids; null when it fails.
     */
    private JSONObject request(String path, String params) {
        try {
            String query = "appkey=" + encode(appkey) + "&tid=" + encode(tid) + "&pid=" + encode(pid) + "&imei=" + encode(imei)
                + "&androidId=" + encode(androidId) + "&oaid=" + encode(oaid) + params;
            HttpURLConnection conn = (HttpURLConnection) new URL(BROKER_URL + path + "?" + query).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            return new JSONObject(sb.toString());
        } catch (Exception e) {
            Log.e(TAG, path + ": " + e);
            return null;
        }
    }
}
