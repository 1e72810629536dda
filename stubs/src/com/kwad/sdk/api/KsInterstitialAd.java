// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): shows a plain dialog with the word 广告, then reports
// show, play end and close on the main thread.
package com.kwad.sdk.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

public class KsInterstitialAd {
    private AdInteractionListener listener;

    public void setAdInteractionListener(AdInteractionListener listener) { this.listener = listener; }

    public void showInterstitialAd(Activity activity, KsVideoPlayConfig config) {
        AlertDialog screen = new AlertDialog.Builder(activity).setMessage("广告").show();
        new Handler(Looper.getMainLooper()).post(() -> { listener.onAdShow(); listener.onVideoPlayEnd(); screen.dismiss(); listener.onAdClosed(); });
    }

    public interface AdInteractionListener {
        void onAdClicked();
        void onAdShow();
        void onAdClosed();
        void onPageDismiss();
        void onVideoPlayError(int code, int extra);
        void onVideoPlayEnd();
        void onVideoPlayStart();
        void onSkippedAd();
    }
}
