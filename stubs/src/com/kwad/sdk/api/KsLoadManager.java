// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): every load succeeds with one ad, reported on the main thread.
package com.kwad.sdk.api;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

public class KsLoadManager {
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The scene is ignored and onError never fires, while the real SDK requests by the scene's
     * position id and can report errors.
     */
    public void loadRewardVideoAd(KsScene scene, RewardVideoAdListener listener) {
        handler.post(() -> { listener.onRequestResult(1); listener.onRewardVideoAdLoad(Collections.singletonList(new KsRewardVideoAd())); });
    }

    public void loadSplashScreenAd(KsScene scene, SplashScreenAdListener listener) {
        handler.post(() -> { listener.onRequestResult(1); listener.onSplashScreenAdLoad(new KsSplashScreenAd()); });
    }

    public void loadInterstitialAd(KsScene scene, InterstitialAdListener listener) {
        handler.post(() -> { listener.onRequestResult(1); listener.onInterstitialAdLoad(Collections.singletonList(new KsInterstitialAd())); });
    }

    public interface RewardVideoAdListener {
        void onError(int code, String msg);
        default void onRequestResult(int adNumber) {}
        void onRewardVideoAdLoad(List<KsRewardVideoAd> list);
    }

    public interface SplashScreenAdListener {
        void onError(int code, String msg);
        void onRequestResult(int adNumber);
        void onSplashScreenAdLoad(KsSplashScreenAd ad);
    }

    public interface InterstitialAdListener {
        void onError(int code, String msg);
        void onRequestResult(int adNumber);
        void onInterstitialAdLoad(List<KsInterstitialAd> list);
    }
}
