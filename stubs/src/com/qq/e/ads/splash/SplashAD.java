// Stand-in for the Tencent GDT ad SDK (com.qq.e): shows a plain view with the word 广告 in the container,
// reports present and exposure, and dismissed after 5 s, on the main thread, while the activity is not finishing.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SplashAD {
    private final Activity activity;
    private final SplashADListener listener;

    public SplashAD(Activity activity, View skipContainer, String appId, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            if (activity.isFinishing()) return;
            TextView view = new TextView(activity);
            view.setText("广告");
            container.addView(view);
            listener.onADPresent();
            listener.onADExposure();
            handler.postDelayed(() -> { if (!activity.isFinishing()) listener.onADDismissed(); }, 5000);
        });
    }
}
