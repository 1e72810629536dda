package com.callarex.ad.listener;

/**
 * Told when a configuration asked of ADtools (loadAppConfig, loadAdConfig) is ready. Called on the
 * main thread.
 */
public interface IRewardListener {
    void onAdLoad();
}
