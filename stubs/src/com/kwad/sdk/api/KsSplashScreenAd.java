// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): a plain view with the word 广告; reports show start
// and show end on the main thread.
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class KsSplashScreenAd {
    public View getView(Context context, SplashScreenAdInteractionListener listener) {
        TextView view = new TextView(context);
        view.setText("广告");
        view.post(() -> { listener.onAdShowStart(); listener.onAdShowEnd(); });
        return view;
    }

    public interface SplashScreenAdInteractionListener {
        void onAdClicked();
        void onAdShowError(int code, String extra);
        void onAdShowEnd();
        void onAdShowStart();
        void onSkippedAd();
    }
}
