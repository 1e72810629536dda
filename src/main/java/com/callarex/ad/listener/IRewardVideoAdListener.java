package com.callarex.ad.listener;

import java.util.HashMap;

/**
 * Events of one rewarded video, from RewardVideoAd's SDK wrappers and from ADtools' own ("fm")
 * video. Called on the main thread.
 */
public interface IRewardVideoAdListener {
    void onAdSuccess();

    void onAdFailed(String msg);

    void onAdClick(long time);

    void onVideoPlayStart();

    void onVideoPlayComplete();

    void onVideoPlayError(String msg);

    void onVideoPlayClose(long time);

    void onAdPreSuccess();

    void onLandingPageOpen();

    void onLandingPageClose();

    void onReward(HashMap reward);
}
