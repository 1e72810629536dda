// Stand-in for the Wannuosili ad SDK (com.wannuosili.sdk): every load succeeds, reported on the main thread.
package com.wannuosili.sdk;

import android.os.Handler;
import android.os.Looper;

public class WNAdSdk {
    private static final AdManager AD_MANAGER = new AdManager();

    public static void initialize(WNAdConfig config) {}

    public static void setOaid(String oaid) {}

    public static AdManager getAdManager() { return AD_MANAGER; }

    public static class AdManager {
        public void loadRewardVideoAd(WNAdSlot slot, WNRewardVideoAd.RewardVideoAdListener listener) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onLoad(new WNRewardVideoAd()));
        }
    }
}
