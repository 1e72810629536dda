// Stand-in for the Quys ad SDK (com.quys.libs): every load succeeds; a show puts up a plain dialog
// with the word 广告, then reports ready (play start), reward, completion and close on the main thread.
package com.quys.libs.open;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class QYRewardVideoAd {
    private final Context context;
    private final QYRewardVideoListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public QYRewardVideoAd(Context context, String posId, QYRewardVideoListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(listener::onAdSuccess);
    }

    public void showAd() {
        AlertDialog screen = new AlertDialog.Builder(context).setMessage("广告").show();
        handler.post(() -> {
            listener.onAdReady();
            listener.onAdReward();
            listener.onAdVideoCompletion();
            screen.dismiss();
            listener.onAdClose();
        });
    }
}
