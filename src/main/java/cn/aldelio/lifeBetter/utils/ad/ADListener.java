/*
 * Callbacks the ad helpers use to report ad events, playback errors (passing the owning
 * AdDelegater) and earned rewards.
 */
package cn.aldelio.lifeBetter.utils.ad;

public interface ADListener {
    void onShow();
    void onClick();
    void onError(AdDelegater adDelegater);
    void onCache();
    void onAdReward();
    void onClose();
    void onSkip();
    void onComplete();
}
