// Stand-in for the Quys ad SDK (com.quys.libs): only the members this app calls.
package com.quys.libs.open;

public interface QYRewardVideoListener {
    void onAdReady();
    void onAdClick();
    void onAdClose();
    void onAdVideoCompletion();
    void onAdReward();
    void onAdError(int code, String msg);
    void onAdSuccess();
}
