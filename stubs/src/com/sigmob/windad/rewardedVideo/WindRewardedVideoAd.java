// Stand-in for the Sigmob ad SDK (com.sigmob.windad): every load succeeds; a show puts up a plain dialog
// with the word 广告, then reports play start, play end and closed (with the reward info) on the main thread.
package com.sigmob.windad.rewardedVideo;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class WindRewardedVideoAd {
    private static final WindRewardedVideoAd INSTANCE = new WindRewardedVideoAd();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<String> loaded = new HashSet<>();
    private WindRewardedVideoAdListener listener;

    public static WindRewardedVideoAd sharedInstance() { return INSTANCE; }

    public void setWindRewardedVideoAdListener(WindRewardedVideoAdListener listener) { this.listener = listener; }

    public boolean loadAd(Activity activity, WindRewardAdRequest request) {
        handler.post(() -> { loaded.add(request.getPlacementId()); listener.onVideoAdLoadSuccess(request.getPlacementId()); });
        return true;
    }

    public boolean isReady(String placementId) { return loaded.contains(placementId); }

    public boolean show(Activity activity, WindRewardAdRequest request) {
        String id = request.getPlacementId();
        loaded.remove(id);
        AlertDialog screen = new AlertDialog.Builder(activity).setMessage("广告").show();
        handler.post(() -> { listener.onVideoAdPlayStart(id); listener.onVideoAdPlayEnd(id); screen.dismiss(); listener.onVideoAdClosed(new WindRewardInfo(), id); });
        return true;
    }
}
