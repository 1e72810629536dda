// Stand-in for the Tencent GDT ad SDK (com.qq.e): loads at once, shows a plain dialog with the word 广告,
// then reports show, reward, complete and close on the main thread.
package com.qq.e.ads.rewardvideo;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardVideoAD {
    private final Context context;
    private final RewardVideoADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this(context, posId, listener, volumeOn);
    }

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.context = context;
        this.listener = listener;
    }

    public void loadAD() {
        handler.post(() -> { listener.onADLoad(); listener.onVideoCached(); });
    }

    public void showAD() {
        AlertDialog screen = new AlertDialog.Builder(context).setMessage("广告").show();
        handler.post(() -> {
            listener.onADShow();
            listener.onADExpose();
            listener.onReward();
            listener.onVideoComplete();
            screen.dismiss();
            listener.onADClose();
        });
    }

    public int getECPMLevel() { return 0; }
}
