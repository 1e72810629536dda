// Stand-in for the Wannuosili ad SDK (com.wannuosili.sdk): shows a plain dialog with the word 广告, then reports
// show, reward, complete and close on the main thread.
package com.wannuosili.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

public class WNRewardVideoAd {
    private InteractionListener listener;

    public void setInteractionListener(InteractionListener listener) { this.listener = listener; }

    public void showRewardVideoAd(Activity activity) {
        AlertDialog screen = new AlertDialog.Builder(activity).setMessage("广告").show();
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onAdShow();
            listener.onRewardVerify(true, 1, "");
            listener.onVideoComplete();
            screen.dismiss();
            listener.onAdClose();
        });
    }

    public interface RewardVideoAdListener {
        void onError(int code, String msg);
        void onLoad(WNRewardVideoAd ad);
    }

    public interface InteractionListener {
        void onAdShow();
        void onAdClick();
        void onAdClose();
        void onVideoComplete();
        void onRewardVerify(boolean verify, int amount, String name);
    }
}
