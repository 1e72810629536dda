// Stand-in for the Tencent GDT ad SDK (com.qq.e): loads at once, shows a plain dialog with the word 广告,
// then reports opened, exposure and closed on the main thread.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.VideoOption;

public class UnifiedInterstitialAD {
    private final Activity activity;
    private final UnifiedInterstitialADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public UnifiedInterstitialAD(Activity activity, String appId, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setVideoOption(VideoOption option) {}

    public void setMinVideoDuration(int seconds) {}

    public void setMaxVideoDuration(int seconds) {}

    public void loadAD() {
        handler.post(() -> { listener.onADReceive(); listener.onVideoCached(); });
    }

    public void show() {
        AlertDialog screen = new AlertDialog.Builder(activity).setMessage("广告").show();
        handler.post(() -> { listener.onADOpened(); listener.onADExposure(); screen.dismiss(); listener.onADClosed(); });
    }

    public void close() {}

    public void destroy() {}
}
