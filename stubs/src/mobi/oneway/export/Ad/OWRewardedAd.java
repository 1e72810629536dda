// Stand-in for the Oneway ad SDK (mobi.oneway.export): every load succeeds; a show puts up a plain dialog
// with the word 广告, then reports show, finish (reward and complete) and close on the main thread.
package mobi.oneway.export.Ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import mobi.oneway.export.AdListener.OWRewardedAdListener;
import mobi.oneway.export.enums.OnewayAdCloseType;

public class OWRewardedAd {
    private final String placementId;
    private final OWRewardedAdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    public OWRewardedAd(Activity activity, String placementId, OWRewardedAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(() -> { ready = true; listener.onAdReady(); });
    }

    public boolean isReady() { return ready; }

    public void show(Activity activity) {
        ready = false;
        AlertDialog screen = new AlertDialog.Builder(activity).setMessage("广告").show();
        handler.post(() -> {
            listener.onAdShow(placementId);
            listener.onAdFinish(placementId, OnewayAdCloseType.COMPLETED, "");
            screen.dismiss();
            listener.onAdClose(placementId, OnewayAdCloseType.COMPLETED);
        });
    }
}
