// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): shows a plain dialog with the word 广告, then reports
// play start, reward, play end and dismiss on the main thread.
package com.kwad.sdk.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

public class KsRewardVideoAd {
    private RewardAdInteractionListener listener;

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) { this.listener = listener; }

    public boolean isAdEnable() { return true; }

    public void showRewardVideoAd(Activity activity, KsVideoPlayConfig config) {
        AlertDialog screen = new AlertDialog.Builder(activity).setMessage("广告").show();
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onVideoPlayStart();
            listener.onRewardVerify();
            listener.onVideoPlayEnd();
            screen.dismiss();
            listener.onPageDismiss();
        });
    }

    public interface RewardAdInteractionListener {
        void onAdClicked();
        void onPageDismiss();
        void onVideoPlayError(int code, int extra);
        void onVideoPlayEnd();
        void onVideoPlayStart();
        void onRewardVerify();
    }
}
